package com.amazon.avod.playback.player;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Configuration of how renderer performance reports are weighed: the weight of each kind of
 * problem in a sample, the thresholds of the severities and the analysis window.
 */
public class PlaybackPerformanceConfig extends MediaConfigBase {
    public static final PlaybackPerformanceConfig INSTANCE = new PlaybackPerformanceConfig();

    private final ConfigurationValue<Float> mSourceDropCoefficient = newFloatConfigValue("playback_perfSourceDropCoefficient", 1.0f);
    private final ConfigurationValue<Float> mCodecDropCoefficient = newFloatConfigValue("playback_perfCodecDropCoefficient", 1.0f);
    private final ConfigurationValue<Float> mRenderDropCoefficient = newFloatConfigValue("playback_perfRenderDropCoefficient", 1.0f);
    private final ConfigurationValue<Float> mSourceTimeCoefficient = newFloatConfigValue("playback_perfSourceTimeCoefficient", 0.5f);
    private final ConfigurationValue<Float> mCodecTimeCoefficient = newFloatConfigValue("playback_perfCodecTimeCoefficient", 0.5f);
    private final ConfigurationValue<Float> mRenderTimeCoefficient = newFloatConfigValue("playback_perfRenderTimeCoefficient", 0.5f);
    private final ConfigurationValue<Float> mJitterNumCoefficient = newFloatConfigValue("playback_perfJitterCoefficient", 0.25f);

    private final ConfigurationValue<Float> mMinorPerfThreshold = newFloatConfigValue("playback_perfMinorThreshold", 50.0f);
    private final ConfigurationValue<Float> mMajorPerfThreshold = newFloatConfigValue("playback_perfMajorThreshold", 100.0f);
    private final ConfigurationValue<Float> mCriticalPerfThreshold = newFloatConfigValue("playback_perfCriticalThreshold", 200.0f);
    private final ConfigurationValue<Float> mSinglePerfSampleThreshold = newFloatConfigValue("playback_perfSingleSampleThreshold", 150.0f);

    private final TimeConfigurationValue mPerformanceAnalysisWindow = newTimeConfigurationValue(
            "playback_perfAnalysisWindowMS", TimeSpan.fromSeconds(10.0), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mPerformanceSamplingFrequency = newTimeConfigurationValue(
            "playback_perfSamplingFrequencyMS", TimeSpan.fromSeconds(1.0), TimeUnit.MILLISECONDS);

    private PlaybackPerformanceConfig() {
        // singleton
    }

    public float getSourceDropCoefficient() {
        return mSourceDropCoefficient.getValue();
    }

    public float getCodecDropCoefficient() {
        return mCodecDropCoefficient.getValue();
    }

    public float getRenderDropCoefficient() {
        return mRenderDropCoefficient.getValue();
    }

    public float getSourceTimeCoefficient() {
        return mSourceTimeCoefficient.getValue();
    }

    public float getCodecTimeCoefficient() {
        return mCodecTimeCoefficient.getValue();
    }

    public float getRenderTimeCoefficient() {
        return mRenderTimeCoefficient.getValue();
    }

    public float getJitterNumCoefficient() {
        return mJitterNumCoefficient.getValue();
    }

    public float getMinorPerfThreshold() {
        return mMinorPerfThreshold.getValue();
    }

    public float getMajorPerfThreshold() {
        return mMajorPerfThreshold.getValue();
    }

    public float getCriticalPerfThreshold() {
        return mCriticalPerfThreshold.getValue();
    }

    public float getSinglePerfSampleThreshold() {
        return mSinglePerfSampleThreshold.getValue();
    }

    public TimeSpan getPerformanceAnalysisWindow() {
        return mPerformanceAnalysisWindow.getValue();
    }

    public TimeSpan getPerformanceSamplingFrequency() {
        return mPerformanceSamplingFrequency.getValue();
    }
}
