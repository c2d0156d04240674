package com.amazon.avod.syncservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver which records the current time as the last
 * user activity time.
 */
public class SyncServiceBroadcastReceiver extends BroadcastReceiver {
    
    private final SyncServiceConfig mSyncServiceConfig;
    
    public SyncServiceBroadcastReceiver() {
        mSyncServiceConfig = SyncServiceConfig.getInstance();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Besides storing the time, this sets the in-memory active-session flag used by
        // ACTIVE_APPLICATION_INSTANCE_ONLY.
        mSyncServiceConfig.updateLastUserActivityTimeMillis();
    }

}
