/*
 * Handles intents that come from MAP broadcasts on the IntentService worker thread, one at a time.
 * Each intent waits for the shared Identity to finish initializing and then runs a blocking
 * network refresh. Afterwards, if the broadcast logic says the intent forces cleanup, listeners
 * are told the old user was invalidated.
 */
package com.amazon.avod.identity;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.avod.identity.internal.AVODMAPBroadcastLogic;
import com.amazon.avod.identity.internal.IdentityChangeEvent;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This IntentService refreshes the identity and processes intents resulting from MAP broadcasts.
 */
public class AVODMAPBroadcastProcessingService extends IntentService {

    private final IdentityChangeBroadcaster mIdentityChangeBroadcaster;
    private final Identity mIdentity;

    /**
     * Create the service
     */
    public AVODMAPBroadcastProcessingService() {
        this(Identity.getInstance());
    }

    @VisibleForTesting
    AVODMAPBroadcastProcessingService(@Nonnull final Identity identity) {
        // The worker thread name comes from the class simple name.
        super(AVODMAPBroadcastProcessingService.class.getSimpleName());
        mIdentity = Preconditions.checkNotNull(identity);
        mIdentityChangeBroadcaster = identity.getIdentityChangeBroadcaster();
        // With redelivery on, an intent whose handling is cut short by process death is delivered
        // again instead of dropped.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        // Refreshing before initialization completes would act on an unready Identity, so this
        // blocks first.
        mIdentity.waitOnInitialized();

        mIdentity.refreshIdentitySync(Identity.RefreshSource.NETWORK);

        // The cleanup check runs only after the refresh, so listeners see refreshed state.
        if (AVODMAPBroadcastLogic.shouldForceAppCleanUpForIntent(intent)) {
            DLog.log("Invalidating the old user based on a MAP broadcast even though our persistence does not reflect any changes (likely "
                        + "following an OTA where a new element was cached in our persistence store)");
            mIdentityChangeBroadcaster.notifyIdentityChange(IdentityChangeEvent.OLD_USER_INVALIDATED);
        }
    }
}
