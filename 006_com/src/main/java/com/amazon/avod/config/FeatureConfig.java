package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Provides a centralized location to turn on/off new features using config.
 */
public class FeatureConfig extends ConfigBase {
    /**
     * A short namespace, unlike the fully qualified names used by the other configs. Changing it
     * changes where every value below is looked up.
     */
    public static final String NAMESPACE = "FeatureConfig";

    private final ConfigurationValue<Boolean> mIsHomeScreenMultiScrollEnabled =
            newBooleanConfigValue("isHomeScreenMultiScrollEnabled", false, ConfigType.SERVER);

    /**
     * The same key is declared in AudioTrackConfig under a different namespace, so the two values
     * are looked up separately.
     */
    private final ConfigurationValue<Boolean> mIsMultiTrackAudioEnabled =
            newBooleanConfigValue("isMultiTrackAudioEnabled", false, ConfigType.SERVER);

    /**
     * The server key is "isHomeScreenSwiftEnabled", not the field name. Keep the key when
     * renaming.
     */
    private final ConfigurationValue<Boolean> mIsSwiftCXEnabled =
            newBooleanConfigValue("isHomeScreenSwiftEnabled", false, ConfigType.SERVER);

    /**
     * Built on the first getInstance call. The JVM makes that initialization thread-safe.
     */
    private static final class SingletonHolder {
        public static final FeatureConfig INSTANCE = new FeatureConfig();
    }

    /**
     * @return This class's singleton instance.
     */
    public static FeatureConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FeatureConfig() {
        super(NAMESPACE);
    }

    /**
     * Defines whether the HomeScreen should support multi-scroll.
     *
     * @return whether or not multi-scroll is enabled, defaulting to false.
     */
    public boolean isHomeScreenMultiScrollEnabled() {
        return mIsHomeScreenMultiScrollEnabled.getValue();
    }

    /**
     * Defines whether the multi-track audio should be enabled.
     *
     * @return Whether or not multi-track audio is enabled, defaulting to false.
     */
    public boolean isMultiTrackAudioEnabled() {
        return mIsMultiTrackAudioEnabled.getValue();
    }

    /**
     * Defines whether the Swift CX experience should be used or not.
     *
     * @return Whether or not Swift CX is enabled, defaulting to false.
     */
    public boolean isSwiftCXEnabled() {
        return mIsSwiftCXEnabled.getValue();
    }
}
