package com.amazon.avod.media.ads.internal.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Limits on the ad renditions the device plays: resolution (by default up to the device's
 * screen, but at least 720p) and bitrate (in bits per second), and the share of the measured
 * bandwidth kept free when a rendition is chosen by bandwidth.
 */
public class AdQualityConfig extends ServerConfigBase {
    private static AdQualityConfig sInstance;

    /**
     * @param deviceConfiguration The device, whose screen gives the default maximum resolution;
     *        only the first call's device is used.
     */
    @Nonnull
    public static synchronized AdQualityConfig getInstance(@Nonnull final DeviceConfiguration deviceConfiguration) {
        if (sInstance == null) {
            sInstance = new AdQualityConfig(Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration"));
        }
        return sInstance;
    }

    private final ConfigurationValue<Integer> mMinimumHorizontalResolution;
    private final ConfigurationValue<Integer> mMaximumHorizontalResolution;
    private final ConfigurationValue<Integer> mMinimumVerticalResolution;
    private final ConfigurationValue<Integer> mMaximumVerticalResolution;
    private final ConfigurationValue<Integer> mLowestBitrate;
    private final ConfigurationValue<Integer> mHighestBitrate;
    private final ConfigurationValue<Float> mBitratePaddingPercentage;

    private AdQualityConfig(@Nonnull final DeviceConfiguration deviceConfiguration) {
        final int longSide = Math.max(deviceConfiguration.getScreenWidth(), deviceConfiguration.getScreenHeight());
        final int shortSide = Math.min(deviceConfiguration.getScreenWidth(), deviceConfiguration.getScreenHeight());
        mMinimumHorizontalResolution = newIntConfigValue("ads_minimumHorizontalResolution", 0);
        mMaximumHorizontalResolution = newIntConfigValue("ads_maximumHorizontalResolution", Math.max(1280, longSide));
        mMinimumVerticalResolution = newIntConfigValue("ads_minimumVerticalResolution", 0);
        mMaximumVerticalResolution = newIntConfigValue("ads_maximumVerticalResolution", Math.max(720, shortSide));
        mLowestBitrate = newIntConfigValue("ads_lowestPlayableBitrate", 0);
        mHighestBitrate = newIntConfigValue("ads_highestPlayableBitrate", 8000000);
        mBitratePaddingPercentage = newFloatConfigValue("ads_bitratePaddingPercentage", 0.25f);
    }

    public int getMinimumPlayableHorizontalResolution() {
        return mMinimumHorizontalResolution.getValue();
    }

    public int getMaximumPlayableHorizontalResolution() {
        return mMaximumHorizontalResolution.getValue();
    }

    public int getMinimumPlayableVerticalResolution() {
        return mMinimumVerticalResolution.getValue();
    }

    public int getMaximumPlayableVerticalResolution() {
        return mMaximumVerticalResolution.getValue();
    }

    /** @return the lowest playable bitrate, in bits per second. */
    public int getLowestPlayableBitrate() {
        return mLowestBitrate.getValue();
    }

    /** @return the highest playable bitrate, in bits per second. */
    public int getHighestPlayableBitrate() {
        return mHighestBitrate.getValue();
    }

    /** @return the share (0 to 1) of the measured bandwidth kept free. */
    public float getBitratePaddingPercentage() {
        return mBitratePaddingPercentage.getValue();
    }
}
