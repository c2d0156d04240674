package com.amazon.avod.playbackclient.presenters.impl;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Configs that control the behaviors of the video quality indicator <br/>
 */
public class VideoQualityConfig extends ConfigBase {

    /**
     * The holder creates the instance on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final VideoQualityConfig INSTANCE = new VideoQualityConfig();
    }

    public static final VideoQualityConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Server-side value that defaults to false, so the indicator stays off until the server
     * enables it.
     */
    private final ConfigurationValue<Boolean> mShouldShowVideoQuality =
            newBooleanConfigValue("VideoQuality_shouldShowQuality", false, ConfigType.SERVER);

    VideoQualityConfig() {
        super("com.amazon.avod.config.VideoQualityConfig");
    }

    /**
     * Whether video quality indicator is available for a device
     */
    public boolean shouldShowVideoQuality() {
        return mShouldShowVideoQuality.getValue();
    }
}
