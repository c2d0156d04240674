package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.playback.capability.DeviceCapability;

import javax.annotation.Nonnull;

/**
 * Tells what the device and the renderer in use can play.
 */
@MediaApi
public interface PlaybackSupportEvaluator {
    @Nonnull
    DeviceCapability getDeviceCapability();

    /**
     * @return the highest video bitrate, in bits per second, the device plays without stalling
     */
    int getHighestSustainableBitrate();

    @Nonnull
    PlaybackSupportInfo getPlaybackSupportInfo();

    /**
     * @return whether Dolby Digital Plus (5.1) audio can be played
     */
    boolean isDolbyDigitalPlusSupported();

    /**
     * @return whether ultra HD video can be played
     */
    boolean isUhdSupported();
}
