package com.amazon.avod.identity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;

/**
 * Background service that handles User Profile Removed events.
 */
public class ProfileRemovedIntentService extends IntentService {

    private static final String USER_ID = "removed_user_id";

    private final Identity mIdentity;

    /**
     * Android builds services through a public no-argument constructor; the other one takes the
     * Identity to use.
     */
    public ProfileRemovedIntentService() {
        this(Identity.getInstance());
    }

    public ProfileRemovedIntentService(final Identity identity) {
        // The name labels the worker thread; intents are handled one at a time on it.
        super(ProfileRemovedIntentService.class.getSimpleName());
        mIdentity = identity;
    }

    /**
     * Send intent to start the ProfileRemovedIntentService service with the user ID removed.
     * @param context Android context used to start the service
     * @param userId ID of the removed user
     */
    static void startServiceToRemoveUserId(final Context context, final int userId) {
        Preconditions.checkArgument(userId >= 0, "userId should be greater or equal to 0");
        Preconditions.checkNotNull(context, "context should be non null");

        final Intent intent = new Intent(context, ProfileRemovedIntentService.class);
        intent.putExtra(USER_ID, userId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        mIdentity.waitOnInitialized();
        // The local refresh finishes before any listener is notified.
        mIdentity.refreshIdentitySync(Identity.RefreshSource.LOCAL);
        final ProfileChangeBroadcaster profileChangeBroadcaster = mIdentity.getProfileChangeBroadcaster();
        // -1 means the extra was missing, and nothing is broadcast.
        final int userId = intent.getIntExtra(USER_ID, -1);
        if (userId >= 0) {
            profileChangeBroadcaster.notifyProfileRemoved(userId);
        }
    }
}
