package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import java.util.Set;

/**
 * Simple accessor class to access audio track related configs.
 */
public class AudioTrackConfig extends ConfigBase {
    /**
     * Used when the server supplies no value, which gives a set holding only "en-US".
     */
    private static String DEFAULT_LANGUAGES = "en-US";
    private static String SPLITTER = ",";

    /**
     * The server value is a comma-separated list split on SPLITTER, so "en-US,de-DE" becomes a set
     * of two locales.
     */
    private final ConfigurationValue<Set<String>> mAudioLanguagesAvailable =
            newStringSetConfigValue("audioLanguagesAvailable", DEFAULT_LANGUAGES, SPLITTER, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsMultiTrackAudioEnabled =
            newBooleanConfigValue("isMultiTrackAudioEnabled", false, ConfigType.SERVER);

    /**
     * The holder class defers building the instance until the first getInstance call. The JVM
     * makes that initialization thread-safe.
     */
    private static class SingletonHolder {
        private static final AudioTrackConfig INSTANCE = new AudioTrackConfig();
    }

    /**
     * Get a singleton instance of the configuration.
     * @return the AudioTrackConfig instance.
     */
    public static final AudioTrackConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    AudioTrackConfig() {
        super("com.amazon.avod.config.AudioTrackConfig");
    }

    /**
     * Indicates if Multi-Track Audio experience is enabled.
     * @return true if enabled, false otherwise.
     */
    public boolean isMultiTrackAudioEnabled() {
        return mIsMultiTrackAudioEnabled.getValue();
    }

    /**
     * Returns a set of audio tracks that are supported in the current region.
     * @return A set of regionally available audio track locales.
     */
    public Set<String> getAvailableLanguagesForRegion() {
        return mAudioLanguagesAvailable.getValue();
    }
}
