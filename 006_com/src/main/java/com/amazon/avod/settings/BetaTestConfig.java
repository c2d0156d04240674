package com.amazon.avod.settings;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Configurations for specific A/B tests.
 */
public class BetaTestConfig extends ConfigBase {
    private static final String NAMESPACE = "BetaTestConfig";

    private final ConfigurationValue<Boolean> mIsContinuousPlaybackEnabled;

    /**
     * @return The {@link BetaTestConfig} singleton instance.
     */
    public static BetaTestConfig getInstance() {
        return BetaTestConfig.SingletonHolder.INSTANCE;
    }

    private BetaTestConfig() {
        super(NAMESPACE);
        // Server-side value in the "BetaTestConfig" namespace. It reads false when no value is
        // set.
        mIsContinuousPlaybackEnabled = newBooleanConfigValue("enable_continuous_playback",
                false, ConfigType.SERVER);
    }

    /**
     * @return Whether the continuous playback feature should be enabled. Defaults to false.
     */
    public boolean isContinuousPlaybackTestEnabled() {
        return mIsContinuousPlaybackEnabled.getValue();
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the config is
     * created lazily and only once.
     */
    private static final class SingletonHolder {
        public static final BetaTestConfig INSTANCE = new BetaTestConfig();
    }
}
