/*
 * Starts GlobalSyncService when a broadcast with the SYNC action arrives. Every received action is
 * logged, and any other action is ignored.
 */
package com.amazon.avod.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.syncservice.GlobalSyncService;
import com.amazon.avod.util.DLog;

public class GlobalSyncReceiver extends BroadcastReceiver {

    private static final String SYNC_INTENT = "com.amazon.intent.SYNC";

    @Override
    public void onReceive(final Context context, final Intent pseudoIntent) {
        DLog.logf("Received %s notification.", pseudoIntent.getAction());
        // Calling equals on the constant means a null action simply fails the test instead of
        // throwing.
        if (SYNC_INTENT.equals(pseudoIntent.getAction())) {
            // Firing off an intent to start the service, not an update request intent.
            final Intent serviceIntent = new Intent(context, GlobalSyncService.class);
            context.startService(serviceIntent);
        }
    }
}
