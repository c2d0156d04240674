package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Server configured thresholds that cap the video bitrate by what the device's processor can
 * decode: devices without hardware decoding and with at most two cores get the bitrate for their
 * core count and clock speed.
 */
public class SmoothStreamingDeviceCapabilityConfig extends MediaConfigBase {
    public static final SmoothStreamingDeviceCapabilityConfig INSTANCE = new SmoothStreamingDeviceCapabilityConfig();

    private final ConfigurationValue<Integer> mLowestPlaybackBitrate =
            newIntConfigValue("deviceCapability_lowestPlaybackBitrate", 300000);
    private final ConfigurationValue<Integer> mLowEndDeviceStartingBitrate =
            newIntConfigValue("deviceCapability_lowEndDeviceStartingBitrate", 450000);
    private final ConfigurationValue<Integer> mSingleCoreNominalFrequencyThresholdInMHz =
            newIntConfigValue("deviceCapability_singleCoreFrequencyThresholdMHz", 1000);
    private final ConfigurationValue<Integer> mDualCoreNominalFrequencyThresholdInMHz =
            newIntConfigValue("deviceCapability_dualCoreFrequencyThresholdMHz", 1000);
    private final ConfigurationValue<Integer> mSingleCoreLowBitrate =
            newIntConfigValue("deviceCapability_singleCoreLowBitrate", 450000);
    private final ConfigurationValue<Integer> mSingleCoreHighBitrate =
            newIntConfigValue("deviceCapability_singleCoreHighBitrate", 900000);
    private final ConfigurationValue<Integer> mDualCoreLowBitrate =
            newIntConfigValue("deviceCapability_dualCoreLowBitrate", 900000);
    private final ConfigurationValue<Integer> mDualCoreHighBitrate =
            newIntConfigValue("deviceCapability_dualCoreHighBitrate", 1500000);

    private SmoothStreamingDeviceCapabilityConfig() {
    }

    /**
     * @return The lowest bitrate the player plays; the cap for devices without NEON support.
     */
    public int getLowestPlaybackBitrate() {
        return mLowestPlaybackBitrate.getValue();
    }

    /**
     * @return The bitrate non-streaming sessions start at on low end devices.
     */
    public int getLowEndDeviceStartingBitrate() {
        return mLowEndDeviceStartingBitrate.getValue();
    }

    public int getSingleCoreNominalFrequencyThresholdInMHz() {
        return mSingleCoreNominalFrequencyThresholdInMHz.getValue();
    }

    public int getDualCoreNominalFrequencyThresholdInMHz() {
        return mDualCoreNominalFrequencyThresholdInMHz.getValue();
    }

    public int getSingleCoreLowBitrate() {
        return mSingleCoreLowBitrate.getValue();
    }

    public int getSingleCoreHighBitrate() {
        return mSingleCoreHighBitrate.getValue();
    }

    public int getDualCoreLowBitrate() {
        return mDualCoreLowBitrate.getValue();
    }

    public int getDualCoreHighBitrate() {
        return mDualCoreHighBitrate.getValue();
    }
}
