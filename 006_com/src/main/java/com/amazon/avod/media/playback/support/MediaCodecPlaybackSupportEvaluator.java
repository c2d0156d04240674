package com.amazon.avod.media.playback.support;

import android.media.MediaCodecInfo;

import com.amazon.avod.media.playback.MediaCodecEnumerator;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.capability.DeviceCapabilityReader;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Judges playback support from the device's {@link android.media.MediaCodec} decoders: video plays
 * when there is an AVC decoder, Dolby Digital Plus when there is an E-AC-3 decoder, and ultra HD
 * when a video decoder handles 3840x2160.
 */
@Singleton
public class MediaCodecPlaybackSupportEvaluator implements PlaybackSupportEvaluator {
    private static final String AVC_MIME_TYPE = "video/avc";
    private static final String HEVC_MIME_TYPE = "video/hevc";
    private static final String EAC3_MIME_TYPE = "audio/eac3";
    private static final int UHD_WIDTH = 3840;
    private static final int UHD_HEIGHT = 2160;

    private final DeviceCapability mDeviceCapability;

    @Inject
    public MediaCodecPlaybackSupportEvaluator() {
        this(DeviceCapabilityReader.read(true));
    }

    @VisibleForTesting
    MediaCodecPlaybackSupportEvaluator(@Nonnull final DeviceCapability deviceCapability) {
        mDeviceCapability = Preconditions.checkNotNull(deviceCapability, "deviceCapability");
    }

    @Override
    @Nonnull
    public DeviceCapability getDeviceCapability() {
        return mDeviceCapability;
    }

    /**
     * Hardware decoders are not limited by the processor, so no bitrate cap applies.
     */
    @Override
    public int getHighestSustainableBitrate() {
        return Integer.MAX_VALUE;
    }

    @Override
    @Nonnull
    public PlaybackSupportInfo getPlaybackSupportInfo() {
        return MediaCodecEnumerator.getSupportedCodec(AVC_MIME_TYPE) != null
                ? PlaybackSupportInfo.SUPPORTED_AND_SUSTAINABLE
                : PlaybackSupportInfo.NOT_SUPPORTED;
    }

    @Override
    public boolean isDolbyDigitalPlusSupported() {
        return MediaCodecEnumerator.getSupportedCodec(EAC3_MIME_TYPE) != null;
    }

    @Override
    public boolean isUhdSupported() {
        return supportsUhd(HEVC_MIME_TYPE) || supportsUhd(AVC_MIME_TYPE);
    }

    private static boolean supportsUhd(@Nonnull final String mimeType) {
        final MediaCodecInfo codecInfo = MediaCodecEnumerator.getSupportedCodec(mimeType);
        if (codecInfo == null) {
            return false;
        }
        final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        final MediaCodecInfo.VideoCapabilities videoCapabilities =
                capabilities == null ? null : capabilities.getVideoCapabilities();
        return videoCapabilities != null && videoCapabilities.isSizeSupported(UHD_WIDTH, UHD_HEIGHT);
    }
}
