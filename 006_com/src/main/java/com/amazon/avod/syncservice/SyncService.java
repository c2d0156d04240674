package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

/**
 * <p>Service that runs the registered sync components through the {@link SyncDispatcher}
 * each time it handles an {@link Intent}.
 * <p>{@link #startService(Context)} and {@link #stopService(Context)} schedule and unschedule
 * this service through the {@link ServiceScheduler}.
 */
public class SyncService extends AsyncDependencyInjectingService {
    /**
     * Passed to the superclass and also returned by toString().
     */
    private static final String SERVICE_NAME = "AIV.SyncService";

    private final SyncDispatcher mSyncDispatcher;
    private final ServiceScheduler mServiceScheduler;
    private final NetworkConnectionManager mConnectionManager;
    private final SyncServiceConfig mSyncServiceConfig;

    /**
     * No-arg constructor used by Android.
     */
    public SyncService() {
        this(SyncDispatcher.getInstance(),
             ServiceScheduler.getInstance(),
             NetworkConnectionManager.getInstance(),
             SyncServiceConfig.getInstance());
    }
    
    @VisibleForTesting
    SyncService(final SyncDispatcher syncDispatcher,
                final ServiceScheduler serviceScheduler,
                final NetworkConnectionManager connectionManager,
                final SyncServiceConfig syncServiceConfig) {
        super(SERVICE_NAME);
        
        mSyncDispatcher = syncDispatcher;
        mServiceScheduler = serviceScheduler;
        mConnectionManager = connectionManager;
        mSyncServiceConfig = syncServiceConfig;
    }

    /**
     * Starts this service in the system.
     */
    public static void startService(final Context context) {
        final SyncServiceConfig config = SyncServiceConfig.getInstance();
        ServiceScheduler.getInstance().startService(context,
                                                    SyncService.class,
                                                    config.getSyncServiceDelayStartMillis(),
                                                    config.getSyncServiceTimerMillis());
    }

    /**
     * Stops this service from running in the system.
     */
    public static void stopService(final Context context) {
        ServiceScheduler.getInstance().stopService(context, SyncService.class);
    }

    @Override
    public void onHandleIntentAfterInject(final Intent intent) {
        // Stop the schedule when connectivity or background restrictions forbid syncing. If only
        // the screen is off, skip this run and keep the schedule so a later run can sync.
        if (canServiceKeepRunning()) {
        	if (canServiceRunNow()) {
        		mSyncDispatcher.sync();
        		
        		// If background syncing is enabled the service keeps running,
                // otherwise it is stopped after this sync.
        		if (!mConnectionManager.isBackgroundSyncEnabled()) {
        		    // Without background sync, the schedule stops after one successful pass and
        		    // needs another startService() to run again.
        		    mServiceScheduler.stopService(this, this.getClass());
        		}
        	}
        } else {
            mServiceScheduler.stopService(this, this.getClass());
        }
    }

    @Override
    public void onLowMemory() {
        // Unschedule before the superclass handles low memory, so no further runs are queued.
        mServiceScheduler.stopService(this, this.getClass());
        super.onLowMemory();
    }

    /**
     * Verify if we have data connectivity and if background transfers are available on the data network.
     */
    protected boolean canServiceKeepRunning() {
        boolean canKeepSyncServiceRunning = false;

        // With no data connection, this returns false and the caller stops the service.
        if (mConnectionManager.hasDataConnection()) {
            final boolean isWanSyncRestricted = !mSyncServiceConfig.shouldAllowBackgroundWANSync() && mConnectionManager.hasWANConnection();
            final boolean isWifiSyncRestricted = !mSyncServiceConfig.shouldAllowBackgroundWifiSync() && mConnectionManager.hasWifiConnection();
            // Restrictions apply only in the background. Example with the defaults (WAN off, wifi
            // on): on WAN in the background the service stops, while in the foreground it keeps
            // running.
            final boolean isBackgroundDataTransferRestricted = (isWanSyncRestricted || isWifiSyncRestricted) && isAppBackground();
            canKeepSyncServiceRunning = (!isBackgroundDataTransferRestricted);
        }
        return canKeepSyncServiceRunning;
    }

    /**
     * Verify if the device screen is on.
     */
    protected boolean canServiceRunNow() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Check if the app is running in the background.
     */
    private boolean isAppBackground() {
        // If no process with this app's uid is listed, the app is treated as being in the
        // background.
        boolean isInBackground = true;
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
            = activityManager.getRunningAppProcesses();

        for (final ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.uid == getApplicationInfo().uid) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; every other importance level
                // counts as background.
                isInBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }
        return isInBackground;
    }
    
    @Override
    public String toString(){
    	return SERVICE_NAME;
    }
}
