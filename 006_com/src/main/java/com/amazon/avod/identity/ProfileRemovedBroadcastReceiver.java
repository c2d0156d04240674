package com.amazon.avod.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.util.DLog;

/**
 * A BroadcastReceiver for intents related to Profile changes.
 */
public class ProfileRemovedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Same value as Intent.ACTION_USER_REMOVED; the extra below is Intent.EXTRA_USER_HANDLE.
     */
    private static final String SYNC_INTENT = "android.intent.action.USER_REMOVED";
    private static final String USER_HANDLE_EXTRA = "android.intent.extra.user_handle";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DLog.logf("Received %s notification.", intent.getAction());
        // Calling equals on the constant keeps a null action from throwing.
        if (SYNC_INTENT.equals(intent.getAction())) {
            // -1 marks a missing extra; only IDs of 0 and up are forwarded.
            final int userIdRemoved = intent.getIntExtra(USER_HANDLE_EXTRA, -1);

            if (userIdRemoved >= 0) {
                // A user from the current list was removed.
                DLog.logf("Profile Removed %d", userIdRemoved);

                // Broadcast is received on the Main thread which should not do any blocking call.
                ProfileRemovedIntentService.startServiceToRemoveUserId(context, userIdRemoved);
            }
        }
    }
}
