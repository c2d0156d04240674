package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Server configured values of the adaptive bitrate heuristics: how much of the measured
 * bandwidth may be used, the buffer levels at which the quality may rise or must fall, how retries
 * lower the quality, and the range of video qualities the device plays. One instance exists per
 * {@link DeviceConfiguration}; a device whose screen is larger than 1920x1080 has its own size as
 * the default resolution limit.
 */
public class SmoothStreamingHeuristicConfig extends MediaConfigBase {
    private static final int DEFAULT_MAXIMUM_WIDTH = 1920;
    private static final int DEFAULT_MAXIMUM_HEIGHT = 1080;

    private static final Map<DeviceConfiguration, SmoothStreamingHeuristicConfig> INSTANCES = Maps.newHashMap();

    private final ConfigurationValue<Float> mLookupFactor =
            newFloatConfigValue("heuristic_bandwidthLookupFactor", 0.8f);
    private final ConfigurationValue<Set<String>> mBlacklistedComponentClassNames =
            newSemicolonDelimitedStringSetConfigurationValue("heuristic_blacklistedComponents", "");
    private final TimeConfigurationValue mUpshiftMinimumBuffer =
            newTimeConfigurationValue("heuristic_upshiftMinimumBufferSeconds", TimeSpan.fromSeconds(8), TimeUnit.SECONDS);
    private final TimeConfigurationValue mLowBufferThreshold =
            newTimeConfigurationValue("heuristic_lowBufferThresholdSeconds", TimeSpan.fromSeconds(6), TimeUnit.SECONDS);
    private final ConfigurationValue<Integer> mMinimumChunksBetweenUpshifts =
            newIntConfigValue("heuristic_minimumChunksBetweenUpshifts", 2);
    private final TimeConfigurationValue mHdMinimumBuffer =
            newTimeConfigurationValue("heuristic_hdMinimumBufferSeconds", TimeSpan.fromSeconds(20), TimeUnit.SECONDS);
    private final ConfigurationValue<Integer> mHdMinimumHeight =
            newIntConfigValue("heuristic_hdMinimumHeight", 720);
    private final ConfigurationValue<Integer> mRetriesBeforeDownshift =
            newIntConfigValue("heuristic_retriesBeforeDownshift", 1);
    private final ConfigurationValue<Integer> mTriesBeforeLowestQuality =
            newIntConfigValue("heuristic_triesBeforeLowestQuality", 3);
    private final ConfigurationValue<Integer> mMinimumPlayableHorizontalResolution =
            newIntConfigValue("heuristic_minimumPlayableWidth", 0);
    private final ConfigurationValue<Integer> mMaximumPlayableHorizontalResolution;
    private final ConfigurationValue<Integer> mMinimumPlayableVerticalResolution =
            newIntConfigValue("heuristic_minimumPlayableHeight", 0);
    private final ConfigurationValue<Integer> mMaximumPlayableVerticalResolution;
    private final ConfigurationValue<Integer> mLowestPlayableBitrate =
            newIntConfigValue("heuristic_lowestPlayableBitrate", 0);
    private final ConfigurationValue<Integer> mHighestPlayableBitrate =
            newIntConfigValue("heuristic_highestPlayableBitrate", Integer.MAX_VALUE);

    /**
     * @return The config for the given device.
     */
    @Nonnull
    public static SmoothStreamingHeuristicConfig getInstance(@Nonnull final DeviceConfiguration deviceConfiguration) {
        Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
        synchronized (INSTANCES) {
            SmoothStreamingHeuristicConfig config = INSTANCES.get(deviceConfiguration);
            if (config == null) {
                config = new SmoothStreamingHeuristicConfig(deviceConfiguration);
                INSTANCES.put(deviceConfiguration, config);
            }
            return config;
        }
    }

    private SmoothStreamingHeuristicConfig(final DeviceConfiguration deviceConfiguration) {
        final int longSide = Math.max(deviceConfiguration.getScreenWidth(), deviceConfiguration.getScreenHeight());
        final int shortSide = Math.min(deviceConfiguration.getScreenWidth(), deviceConfiguration.getScreenHeight());
        mMaximumPlayableHorizontalResolution =
                newIntConfigValue("heuristic_maximumPlayableWidth", Math.max(DEFAULT_MAXIMUM_WIDTH, longSide));
        mMaximumPlayableVerticalResolution =
                newIntConfigValue("heuristic_maximumPlayableHeight", Math.max(DEFAULT_MAXIMUM_HEIGHT, shortSide));
    }

    /**
     * @return The share of the measured bandwidth a quality's bitrate may use, e.g. 0.8.
     */
    public float getLookupFactor() {
        return mLookupFactor.getValue();
    }

    /**
     * @return Simple class names of the bitrate selection components not to use.
     */
    @Nonnull
    public Set<String> getBlacklistedComponentClassNames() {
        return mBlacklistedComponentClassNames.getValue();
    }

    /**
     * @return The buffer needed before the quality may rise.
     */
    public TimeSpan getUpshiftMinimumBuffer() {
        return mUpshiftMinimumBuffer.getValue();
    }

    /**
     * @return The buffer below which the quality is held at the low buffer cap.
     */
    public TimeSpan getLowBufferThreshold() {
        return mLowBufferThreshold.getValue();
    }

    /**
     * @return How many chunks must pass after a quality change before the quality may rise again.
     */
    public int getMinimumChunksBetweenUpshifts() {
        return mMinimumChunksBetweenUpshifts.getValue();
    }

    /**
     * @return The buffer needed before an HD quality may be chosen.
     */
    public TimeSpan getHdMinimumBuffer() {
        return mHdMinimumBuffer.getValue();
    }

    /**
     * @return The picture height from which a quality counts as HD.
     */
    public int getHdMinimumHeight() {
        return mHdMinimumHeight.getValue();
    }

    /**
     * @return The failed tries of a fragment after which each retry lowers the quality by one level.
     */
    public int getRetriesBeforeDownshift() {
        return mRetriesBeforeDownshift.getValue();
    }

    /**
     * @return The failed tries of a fragment after which it is fetched at the lowest quality.
     */
    public int getTriesBeforeLowestQuality() {
        return mTriesBeforeLowestQuality.getValue();
    }

    public int getMinimumPlayableHorizontalResolution() {
        return mMinimumPlayableHorizontalResolution.getValue();
    }

    public int getMaximumPlayableHorizontalResolution() {
        return mMaximumPlayableHorizontalResolution.getValue();
    }

    public int getMinimumPlayableVerticalResolution() {
        return mMinimumPlayableVerticalResolution.getValue();
    }

    public int getMaximumPlayableVerticalResolution() {
        return mMaximumPlayableVerticalResolution.getValue();
    }

    public int getLowestPlayableBitrate() {
        return mLowestPlayableBitrate.getValue();
    }

    public int getHighestPlayableBitrate() {
        return mHighestPlayableBitrate.getValue();
    }
}
