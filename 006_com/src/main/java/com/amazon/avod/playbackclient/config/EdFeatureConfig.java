package com.amazon.avod.playbackclient.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Feature flags for ED specific services.
 */
public class EdFeatureConfig extends ConfigBase {

    private static final String LOCAL_NAMESPACE = "com.amazon.avod.edclient.features";

    /**
     * Both features stay off unless the server config turns them on.
     */
    private final ConfigurationValue<Boolean> mIsMoreWaysToWatchEnabled = newBooleanConfigValue(
            "isMoreWaysToWatchEnabled",
            false,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsNextEpisodeEnabled = newBooleanConfigValue(
            "isNextEpisodeEnabled",
            false,
            ConfigType.SERVER);

    /**
     * Default is 36 hours, i.e. 129,600,000 ms.
     */
    private final ConfigurationValue<Long> mExitPlaybackAfterPauseMillis = newLongConfigValue(
            "exitPlaybackAfterPauseMillis",
            TimeUnit.HOURS.toMillis(36),
            ConfigType.SERVER);

    /**
     * The holder class is loaded only on the first getInstance() call, so the instance is created
     * lazily and once, guarded by JVM class initialization.
     */
    private static final class SingletonHolder {
        private static final EdFeatureConfig INSTANCE = new EdFeatureConfig();
    }

    /**
     * Returns the singleton instance of this {@link EdFeatureConfig}.
     */
    public static final EdFeatureConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /* package-private */ EdFeatureConfig() {
        super(LOCAL_NAMESPACE);
    }

    /**
     * @return True if More Ways To Watch should be enabled; False otherwise.
     */
    public boolean isMoreWaysToWatchEnabled() {
        return mIsMoreWaysToWatchEnabled.getValue();
    }

    /**
     * @return True if Next Episode should be enabled; False otherwise.
     */
    public boolean isNextEpisodeEnabled() {
        return mIsNextEpisodeEnabled.getValue();
    }

    /**
     * Returns the time limit after which playback should be exited if it has been paused.
     */
    public long getExitPlaybackAfterPauseMillis() {
        return mExitPlaybackAfterPauseMillis.getValue();
    }
}
