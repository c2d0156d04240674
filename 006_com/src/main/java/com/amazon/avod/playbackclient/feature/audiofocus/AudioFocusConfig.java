package com.amazon.avod.playbackclient.feature.audiofocus;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Configuration class for run time configuration of audio focus related items.
 */
class AudioFocusConfig extends ServerConfigBase {
    /**
     * Created eagerly when the class loads, so every caller shares one set of server-backed
     * values.
     */
    private static final AudioFocusConfig INSTANCE = new AudioFocusConfig();

    /**
     * Fraction of the maximum volume (not 0 to 100) to duck to; the lookup key must stay exactly
     * as spelled here.
     */
    private final ConfigurationValue<Float> mTransientLossPercentage = newFloatConfigValue(
            "AudioDuckingVolumePercenage", 0.20f);

    /**
     * Gets the singleton instance to AudioFocusConfig.
     * @return The singleton instance to AudioFocusConfig.
     */
    public static final AudioFocusConfig getInstance() {
        return INSTANCE;
    }

    private AudioFocusConfig() { }

    /**
     * Gets the ducking volume percentage.
     * @return The ducking volume percentage.
     */
    public Float getDuckingVolumePercentage() {
        return mTransientLossPercentage.getValue();
    }
}
