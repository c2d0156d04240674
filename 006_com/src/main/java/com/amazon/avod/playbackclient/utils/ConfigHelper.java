package com.amazon.avod.playbackclient.utils;

import com.amazon.avod.config.UserConfig;
import com.amazon.avod.media.AudioFormat;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Reads playback settings out of the user's configuration.
 */
public final class ConfigHelper {
    private ConfigHelper() {
    }

    /**
     * @param userConfig The user's configuration.
     * @return Surround (5.1) audio if the user turned surround sound on, stereo otherwise.
     */
    @Nonnull
    public static AudioFormat getAudioFormat(@Nonnull final UserConfig userConfig) {
        Preconditions.checkNotNull(userConfig, "userConfig");
        return userConfig.isSurroundSoundEnabled() ? AudioFormat.AC_3_5_1 : AudioFormat.STEREO;
    }
}
