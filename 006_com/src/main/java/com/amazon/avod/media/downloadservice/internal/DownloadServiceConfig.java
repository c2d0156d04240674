package com.amazon.avod.media.downloadservice.internal;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;

/**
 * Configuration of the {@link PrioritizingDownloadService}.
 */
class DownloadServiceConfig extends ConfigBase {
    static final DownloadServiceConfig INSTANCE = new DownloadServiceConfig();

    private final ConfigurationValue<Integer> mThreadPoolSize =
            newIntConfigValue("downloadServiceThreadPoolSize", 2, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mHttpConnectionTimeoutMillis =
            newIntConfigValue("downloadServiceHttpConnectionTimeoutMillis", 30000, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mHttpSocketTimeoutMillis =
            newIntConfigValue("downloadServiceHttpSocketTimeoutMillis", 30000, ConfigType.SERVER);
    private final ConfigurationValue<String> mHttpUserAgent =
            newStringConfigValue("downloadServiceHttpUserAgent", "AIV/DownloadService", ConfigType.SERVER);
    private final ConfigurationValue<Integer> mBandwidthAverageCount =
            newIntConfigValue("downloadServiceBandwidthAverageCount", 10, ConfigType.SERVER);
    private final ConfigurationValue<Long> mMaxBackgroundThrottleDelayMillis =
            newLongConfigValue("downloadServiceMaxBackgroundThrottleDelayMillis", 10000, ConfigType.SERVER);
    private final ConfigurationValue<Float> mBackgroundThrottleFactor =
            newFloatConfigValue("downloadServiceBackgroundThrottleFactor", 1.0f, ConfigType.SERVER);
    private final ConfigurationValue<Long> mPrimaryBufferBeforeSecondaryDownloadsMillis =
            newLongConfigValue("downloadServicePrimaryBufferBeforeSecondaryDownloadsMillis", 20000, ConfigType.SERVER);
    /**
     * The ping after a failed download is a diagnostic; it is off unless a ping URL is configured
     * and this is turned on.
     */
    private final ConfigurationValue<Boolean> mShouldPingServerAfterDownloadFailure =
            newBooleanConfigValue("downloadServiceShouldPingAfterFailure", false, ConfigType.SERVER);
    private final ConfigurationValue<String> mPingUrl =
            newStringConfigValue("downloadServicePingUrl", "", ConfigType.SERVER);

    private DownloadServiceConfig() {
        super("aiv.downloadServiceConfig");
    }

    /**
     * @return the number of downloads run at the same time.
     */
    public int getDownloadServiceTheadPoolSize() {
        return mThreadPoolSize.getValue();
    }

    public int getHttpConnectionTimeoutMilliseconds() {
        return mHttpConnectionTimeoutMillis.getValue();
    }

    public int getHttpSocketTimeoutMilliseconds() {
        return mHttpSocketTimeoutMillis.getValue();
    }

    public String getHttpUserAgent() {
        return mHttpUserAgent.getValue();
    }

    /**
     * @return how many recent downloads the bandwidth average is taken over.
     */
    public int getBandwidthAverageCount() {
        return mBandwidthAverageCount.getValue();
    }

    /**
     * @return the longest delay put before a download while throttling.
     */
    public TimeSpan getMaxBackgroundThrottleDelay() {
        return TimeSpan.fromMilliseconds(mMaxBackgroundThrottleDelayMillis.getValue());
    }

    /**
     * @return the delay put before a download while throttling, as a multiple of its estimated
     *         download time.
     */
    public float getBackgroundThrottleFactor() {
        return mBackgroundThrottleFactor.getValue();
    }

    /**
     * @return the primary buffer that must be exceeded before restricted requests may start.
     */
    public TimeSpan getPrimaryBufferBeforeSecondaryDownloads() {
        return TimeSpan.fromMilliseconds(mPrimaryBufferBeforeSecondaryDownloadsMillis.getValue());
    }

    public boolean shouldPingServerAfterDownloadFailure() {
        return mShouldPingServerAfterDownloadFailure.getValue();
    }

    public String getPingUrl() {
        return mPingUrl.getValue();
    }
}
