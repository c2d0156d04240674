/*
 * Keeps SyncService in step with the background-sync setting: every broadcast re-reads that
 * setting from the shared NetworkConnectionManager and then starts or stops the service.
 */
package com.amazon.avod.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.syncservice.SyncService;
import com.amazon.avod.util.DLog;

/**
 * This broadcast receiver receives intents regarding the "background data" setting change and
 * starts or stops the sync service accordingly.
 */
public class BackgroundDataChangedReceiver extends BroadcastReceiver {
    private final NetworkConnectionManager mConnection;

    public BackgroundDataChangedReceiver() {
        // The manager is fetched once, when the receiver is created; the setting itself is read
        // fresh on each broadcast.
        mConnection = NetworkConnectionManager.getInstance();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent is never inspected, so any action delivered here gets the same result, based
        // only on the setting at that moment.
        if (mConnection.isBackgroundSyncEnabled()) {
            DLog.dev("Background data turned on");
            SyncService.startService(context);
        } else {
            DLog.dev("Background data turned off");
            SyncService.stopService(context);
        }
    }
}
