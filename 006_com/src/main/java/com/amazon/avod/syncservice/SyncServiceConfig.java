package com.amazon.avod.syncservice;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * A typed configuration object for the {@link SyncService}.
 */
public class SyncServiceConfig extends ConfigBase {

    /**
     * Held only in memory, so it is false again in every new process until user activity is
     * recorded. Volatile, so a write from the receiver is seen by the service thread.
     */
    private volatile boolean mIsSessionActive = false;

    /**
     * Stored in minutes and converted on read: the default 5 becomes 300000 ms.
     */
    private final ConfigurationValue<Long> mSyncServiceTimerMins = newLongConfigValue("syncServiceTimerMinutes", 5, ConfigType.SERVER);

    /**
     * Default 15 s, which is 15000 ms.
     */
    private final ConfigurationValue<Long> mSyncServiceDelayStartMillis = 
            newLongConfigValue("syncServiceDelayStartMillis", TimeUnit.SECONDS.toMillis(15), ConfigType.SERVER);

    /**
     * Default 24 h, which is 86400000 ms. The wifi-connect value below defaults to 2 h, which is
     * 7200000 ms.
     */
    private final ConfigurationValue<Long> mDownloadedLicenseSyncTTLMillis = newLongConfigValue("subscriptionDownloadLicenseSyncTTLMs", TimeUnit.HOURS.toMillis(24), ConfigType.SERVER);

    private final ConfigurationValue<Long> mDownloadedLicenseWifiConnectSyncTTLMillis = newLongConfigValue("subscriptionDownloadLicenseWifiConnectSyncTTLMs", TimeUnit.HOURS.toMillis(2), ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mAllowBackgroundWANSync = newBooleanConfigValue("allowBackgroundWANSync", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mAllowBackgroundWifiSync = newBooleanConfigValue("allowBackgroundWifiSync", true, ConfigType.SERVER);
    
    /**
     * INTERNAL rather than SERVER, so this value is written locally. The default -1 is read by
     * SyncComponent as meaning no activity has been recorded.
     */
    private final ConfigurationValue<Long> mLastUserActivityTimeMillis =
            newLongConfigValue("syncServiceLastUserActivityTimeMillis", -1, ConfigType.INTERNAL);
    
    /**
     * Default 30 days, which is 2592000000 ms. It is compared with the time elapsed since the last
     * recorded activity.
     */
    private final ConfigurationValue<Long> mSyncServiceInactivityThreshold =
            newLongConfigValue("syncServiceInactivityThresholdMillis", TimeUnit.DAYS.toMillis(30), ConfigType.SERVER);

    @VisibleForTesting
    SyncServiceConfig() {
        super("aiv.syncServiceConfig");
    }
    
    public static SyncServiceConfig getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return The interval in millis between runs of the SyncService.
     */
    public long getSyncServiceTimerMillis() {
        // Multiplication by 60000 can overflow for extremely large minute values.
        return TimeUnit.MINUTES.toMillis(mSyncServiceTimerMins.getValue());
    }

    /**
     * @return The time in millis to wait before the first run of the SyncService.
     */
    public long getSyncServiceDelayStartMillis() {
        return mSyncServiceDelayStartMillis.getValue();
    }

    /**
     * @return The time in millis to wait before you can start
     * running requests for downloaded licenses in the background.
     */
    public long getSubscriptionDownloadLicenseSyncTTL() {
        return mDownloadedLicenseSyncTTLMillis.getValue();
    }

    /**
     * @return The time in millis to wait before you can start
     *         running requests for downloaded licenses in the
     *         background when wifi is connected.
     */
    public long getSubscriptionDownloadLicenseSyncWifiConnectTTL() {
        return mDownloadedLicenseWifiConnectSyncTTLMillis.getValue();
    }

    /**
     * @return {@code true} if background syncing over WAN is allowed; {@code false} otherwise.
     */
    public boolean shouldAllowBackgroundWANSync() {
        return mAllowBackgroundWANSync.getValue();
    }

    /**
     * @return {@code true} if background syncing over wifi is allowed; {@code false} otherwise.
     */
    public boolean shouldAllowBackgroundWifiSync() {
        return mAllowBackgroundWifiSync.getValue();
    }
    
    /**
     * Records the current time as the last time the user was active
     * and marks the current session as active.
     */
    public void updateLastUserActivityTimeMillis()
    {
        // The stored value is wall-clock time, so a change to the device clock shifts the computed
        // inactivity.
        mLastUserActivityTimeMillis.updateValue(System.currentTimeMillis());
        
        // The user performed some action against the app so the current
        // session should be considered active.
        mIsSessionActive = true;
    }

    /**
     * @return The last system time in millis that the user was active.
     */
    public long getLastUserActivityTimeMillis()
    {
        return mLastUserActivityTimeMillis.getValue();
    }
    
    /**
     * @return The time in millis after the last user activity beyond which the user is considered inactive.
     */
    public long getInactivityThresholdMillis()
    {
        return mSyncServiceInactivityThreshold.getValue();
    }

    /**
     * @return {@code true} if the current session is active.
     *         This session flag is reset to {@code false} whenever the app
     *         is restarted and is set to {@code true} only by performing user action.
     */
    public boolean isActiveSession()
    {
        return mIsSessionActive;
    }

    private static class SingletonHolder {
        /**
         * The instance is created lazily on first getInstance() call, and class loading makes that
         * creation thread-safe.
         */
        private static final SyncServiceConfig INSTANCE = new SyncServiceConfig();

        private SingletonHolder() {
        }
    }
}
