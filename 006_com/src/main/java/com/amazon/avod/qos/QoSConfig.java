package com.amazon.avod.qos;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Settings of QoS reporting.
 */
public class QoSConfig extends ServerConfigBase {
    public static final QoSConfig INSTANCE = new QoSConfig();

    private final ConfigurationValue<Integer> mPlaybackSessionUploadIntervalMinutes =
            newIntConfigValue("qos_playbackSessionUploadIntervalMinutes", 10);
    private final ConfigurationValue<Boolean> mMultiSessionReportingEnabled =
            newBooleanConfigValue("qos_multiSessionReportingEnabled", true);
    private final ConfigurationValue<String> mReportingConfigVersion =
            newStringConfigValue("qos_reportingConfigVersion", "1");
    private final ConfigurationValue<Boolean> mThrottlePerformanceEvents =
            newBooleanConfigValue("qos_throttlePerformanceEvents", true);
    private final ConfigurationValue<Long> mFragmentDownloadTimeThresholdMillis =
            newLongConfigValue("qos_fragmentDownloadTimeThresholdMillis", 10000L);
    private final ConfigurationValue<Integer> mEventMaxRetries =
            newIntConfigValue("qos_eventMaxRetries", 3);
    private final ConfigurationValue<Integer> mSmoothStreamingReportFragmentCount =
            newIntConfigValue("qos_smoothStreamingReportFragmentCount", 10);

    QoSConfig() {
    }

    /**
     * @return the time between two periodic playback session reports.
     */
    @Nonnull
    public TimeSpan getIntervalBetweenPlaybackSessionUploads() {
        return TimeSpan.fromMinutes(mPlaybackSessionUploadIntervalMinutes.getValue());
    }

    /**
     * @return true if a CDN change starts a new primitive session.
     */
    public boolean getMultiSessionReportingEnabled() {
        return mMultiSessionReportingEnabled.getValue();
    }

    /**
     * @return the version of the reporting settings, sent with session reports.
     */
    @Nonnull
    public String getReportingConfigVersion() {
        return mReportingConfigVersion.getValue();
    }

    /**
     * @return true if low performance reports are throttled.
     */
    public boolean shouldThrottlePerformanceEvents() {
        return mThrottlePerformanceEvents.getValue();
    }

    /**
     * @return fragments that take at least this long to download are reported as slow.
     */
    @Nonnull
    public TimeSpan getFragmentDownloadTimeThreshold() {
        return TimeSpan.fromMilliseconds(mFragmentDownloadTimeThresholdMillis.getValue());
    }

    /**
     * @return how often a QoS event that failed to send is retried before it is dropped.
     */
    public int getEventMaxRetries() {
        return mEventMaxRetries.getValue();
    }

    /**
     * @return how many downloaded fragments one smooth streaming report covers.
     */
    public int getSmoothStreamingReportFragmentCount() {
        return mSmoothStreamingReportFragmentCount.getValue();
    }
}
