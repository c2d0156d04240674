package com.amazon.avod.media.playback.support;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.smoothstream.quality.capability.RuntimeDeviceCapabilityBasedBitrateResolver;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.capability.DeviceCapabilityReader;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Judges playback support from the processor alone, for renderers that decode in software: video
 * plays when the processor can sustain at least the lowest playable bitrate, and neither Dolby
 * Digital Plus nor ultra HD is offered.
 */
@Singleton
public class DefaultPlaybackSupportEvaluator implements PlaybackSupportEvaluator {
    private final DeviceCapability mDeviceCapability;
    private final RuntimeDeviceCapabilityBasedBitrateResolver mBitrateResolver;
    private final SmoothStreamingDeviceCapabilityConfig mConfig;

    @Inject
    public DefaultPlaybackSupportEvaluator() {
        this(DeviceCapabilityReader.read(false), SmoothStreamingDeviceCapabilityConfig.INSTANCE);
    }

    @VisibleForTesting
    DefaultPlaybackSupportEvaluator(@Nonnull final DeviceCapability deviceCapability,
            @Nonnull final SmoothStreamingDeviceCapabilityConfig config) {
        mDeviceCapability = Preconditions.checkNotNull(deviceCapability, "deviceCapability");
        mConfig = Preconditions.checkNotNull(config, "config");
        mBitrateResolver = new RuntimeDeviceCapabilityBasedBitrateResolver(config);
    }

    @Override
    @Nonnull
    public DeviceCapability getDeviceCapability() {
        return mDeviceCapability;
    }

    @Override
    public int getHighestSustainableBitrate() {
        try {
            return mBitrateResolver.getHighestSustainableBitrate(mDeviceCapability);
        } catch (final ContentException e) {
            DLog.exception(e, "Bitrate cap could not be computed; using the lowest playable bitrate");
            return mConfig.getLowestPlaybackBitrate();
        }
    }

    @Override
    @Nonnull
    public PlaybackSupportInfo getPlaybackSupportInfo() {
        if (mDeviceCapability.getNumberOfCores() < 1) {
            return PlaybackSupportInfo.NOT_SUPPORTED;
        }
        return getHighestSustainableBitrate() > mConfig.getLowestPlaybackBitrate()
                ? PlaybackSupportInfo.SUPPORTED_AND_SUSTAINABLE
                : PlaybackSupportInfo.SUPPORTED_NOT_SUSTAINABLE;
    }

    @Override
    public boolean isDolbyDigitalPlusSupported() {
        return false;
    }

    @Override
    public boolean isUhdSupported() {
        return false;
    }
}
