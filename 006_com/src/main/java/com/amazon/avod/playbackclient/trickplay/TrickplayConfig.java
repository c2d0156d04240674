package com.amazon.avod.playbackclient.trickplay;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Server settings of trickplay (the frame images shown while seeking).
 */
public class TrickplayConfig extends ServerConfigBase {
    private final ConfigurationValue<Boolean> mIsTrickplayEnabled =
            newBooleanConfigValue("trickplay_isEnabled", true);
    private final ConfigurationValue<Boolean> mIsTrickplayEnabledOverWAN =
            newBooleanConfigValue("trickplay_isEnabledOverWAN", false);
    /**
     * The width in pixels of the frame images asked for.
     */
    private final ConfigurationValue<Integer> mDesiredTrickplayResolution =
            newIntConfigValue("trickplay_desiredResolution", 320);
    /**
     * How far back from the chosen frame a seek lands, so the user sees the moment of the frame.
     */
    private final ConfigurationValue<Long> mSeekToSkipBackTimeMillis =
            newLongConfigValue("trickplay_seekToSkipBackTimeMillis", 0L);
    /**
     * The folder, under the shared file folder, of the image of the last frame played.
     */
    private final ConfigurationValue<String> mLastPlayedFrameImageRelativePath =
            newStringConfigValue("trickplay_lastPlayedFrameImageRelativePath", "lastPlayedFrame");

    private static final class SingletonHolder {
        private static final TrickplayConfig INSTANCE = new TrickplayConfig();
    }

    public static TrickplayConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TrickplayConfig() {
        super();
    }

    public boolean isTrickplayEnabled() {
        return mIsTrickplayEnabled.getValue();
    }

    public boolean isTrickplayEnabledOverWAN() {
        return mIsTrickplayEnabledOverWAN.getValue();
    }

    public int getDesiredTrickplayResolution() {
        return mDesiredTrickplayResolution.getValue();
    }

    public long getSeekToSkipBackTimeMillis() {
        return mSeekToSkipBackTimeMillis.getValue();
    }

    public String getLastPlayedFrameImageRelativePath() {
        return mLastPlayedFrameImageRelativePath.getValue();
    }
}
