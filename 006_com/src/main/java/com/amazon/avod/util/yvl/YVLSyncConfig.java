package com.amazon.avod.util.yvl;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import java.util.concurrent.TimeUnit;

/**
 * How long a synced copy of the user's video library stays fresh before a passive sync renews
 * it, per situation and connection type (the WAN values apply on mobile data).
 */
public class YVLSyncConfig extends ServerConfigBase {
    private static class SingletonHolder {
        private static final YVLSyncConfig INSTANCE = new YVLSyncConfig();
    }

    public static YVLSyncConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    YVLSyncConfig() {
    }

    private final ConfigurationValue<Long> mYVLSyncTTLMillis =
            newLongConfigValue("yvlSyncTTLMillis", TimeUnit.HOURS.toMillis(4));
    private final ConfigurationValue<Long> mYVLSyncTTLMillisWAN =
            newLongConfigValue("yvlSyncTTLMillisWAN", TimeUnit.HOURS.toMillis(12));
    private final ConfigurationValue<Long> mYVLSyncInYVLTTLMillis =
            newLongConfigValue("yvlSyncInYVLTTLMillis", TimeUnit.MINUTES.toMillis(15));
    private final ConfigurationValue<Long> mYVLSyncInYVLTTLMillisWAN =
            newLongConfigValue("yvlSyncInYVLTTLMillisWAN", TimeUnit.HOURS.toMillis(1));
    private final ConfigurationValue<Long> mYVLSyncNoLibraryTTLMillis =
            newLongConfigValue("yvlSyncNoLibraryTTLMillis", TimeUnit.MINUTES.toMillis(30));
    private final ConfigurationValue<Long> mYVLSyncNoLibraryTTLMillisWAN =
            newLongConfigValue("yvlSyncNoLibraryTTLMillisWAN", TimeUnit.HOURS.toMillis(2));

    /** @return the time to live outside the library screen, on Wi-Fi or Ethernet */
    public long getYVLSyncTTLMillis() {
        return mYVLSyncTTLMillis.getValue();
    }

    /** @return the time to live outside the library screen, on mobile data */
    public long getYVLSyncTTLMillisWAN() {
        return mYVLSyncTTLMillisWAN.getValue();
    }

    /** @return the time to live while the library screen is shown, on Wi-Fi or Ethernet */
    public long getYVLSyncInYVLTTLMillis() {
        return mYVLSyncInYVLTTLMillis.getValue();
    }

    /** @return the time to live while the library screen is shown, on mobile data */
    public long getYVLSyncInYVLTTLMillisWAN() {
        return mYVLSyncInYVLTTLMillisWAN.getValue();
    }

    /** @return the time to live of an empty local library, on Wi-Fi or Ethernet */
    public long getYVLSyncNoLibraryTTLMillis() {
        return mYVLSyncNoLibraryTTLMillis.getValue();
    }

    /** @return the time to live of an empty local library, on mobile data */
    public long getYVLSyncNoLibraryTTLMillisWAN() {
        return mYVLSyncNoLibraryTTLMillisWAN.getValue();
    }
}
