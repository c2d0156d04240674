package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Server configured values for lowering the video quality when playback performance degrades
 * (dropped frames, stalls) and raising it again once performance has recovered.
 */
public class SmoothStreamingPlaybackPerformanceConfig extends MediaConfigBase {
    public static final SmoothStreamingPlaybackPerformanceConfig INSTANCE = new SmoothStreamingPlaybackPerformanceConfig();

    private final ConfigurationValue<Integer> mCriticalPerfDownshiftCount =
            newIntConfigValue("playbackPerformance_criticalDownshiftCount", 3);
    private final ConfigurationValue<Integer> mMajorPerfDownshiftCount =
            newIntConfigValue("playbackPerformance_majorDownshiftCount", 1);
    private final ConfigurationValue<Integer> mPerfUpshiftCount =
            newIntConfigValue("playbackPerformance_upshiftCount", 1);
    private final ConfigurationValue<Integer> mLowEndPerfPenalty =
            newIntConfigValue("playbackPerformance_lowEndDevicePenalty", 2);
    private final TimeConfigurationValue mSustainablePerfUpshift =
            newTimeConfigurationValue("playbackPerformance_sustainedTimeBeforeUpshiftSeconds", TimeSpan.fromSeconds(60), TimeUnit.SECONDS);
    private final TimeConfigurationValue mTrimBufferOnPerf =
            newTimeConfigurationValue("playbackPerformance_bufferKeptOnDownshiftSeconds", TimeSpan.fromSeconds(10), TimeUnit.SECONDS);

    private SmoothStreamingPlaybackPerformanceConfig() {
    }

    /**
     * @return How many quality levels a critical performance report lowers the quality by.
     */
    public int getCriticalPerfDownshiftCount() {
        return mCriticalPerfDownshiftCount.getValue();
    }

    /**
     * @return How many quality levels a major performance report lowers the quality by.
     */
    public int getMajorPerfDownshiftCount() {
        return mMajorPerfDownshiftCount.getValue();
    }

    /**
     * @return How many quality levels each period of sustained performance raises the quality by.
     */
    public int getPerfUpshiftCount() {
        return mPerfUpshiftCount.getValue();
    }

    /**
     * @return How many quality levels below the cap a low end device starts at.
     */
    public int getLowEndPerfPenalty() {
        return mLowEndPerfPenalty.getValue();
    }

    /**
     * @return How long performance must hold before the quality is raised.
     */
    public TimeSpan getSustainablePerfUpshift() {
        return mSustainablePerfUpshift.getValue();
    }

    /**
     * @return How much of the buffer ahead of the play position is kept when the quality drops.
     */
    public TimeSpan getTrimBufferOnPerf() {
        return mTrimBufferOnPerf.getValue();
    }
}
