package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Ints;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Adapts audio samples. The samples are passed on as the fragment holds them (raw AAC or Dolby
 * frames); the codec data is the manifest's, or for AAC without codec data in the manifest, an
 * AAC-LC AudioSpecificConfig built from the quality level's sampling rate and channel count.
 */
class SmoothStreamingAudioTrackAdapter implements SmoothStreamingTrackAdapter {
    /** The AudioSpecificConfig audio object type of AAC-LC. */
    private static final int AAC_LC_OBJECT_TYPE = 2;
    /** The sampling rates an AudioSpecificConfig can name by index (ISO/IEC 14496-3). */
    private static final int[] AAC_SAMPLING_RATES = {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    @Override
    @Nonnull
    public SampleType getSampleType() {
        return SampleType.AUDIO_SAMPLE;
    }

    @Override
    @Nonnull
    public SampleCodecData getSampleCodecData(@Nonnull final SmoothStreamingQualityLevel qualityLevel) throws ContentException {
        final String codecPrivateData = qualityLevel.getCodecPrivateData();
        if (!Strings.isNullOrEmpty(codecPrivateData)) {
            try {
                return new SampleCodecData(BaseEncoding.base16().decode(codecPrivateData.toUpperCase(Locale.US)));
            } catch (final IllegalArgumentException e) {
                throw new ContentException(ContentException.ContentError.CDN_ERROR,
                        String.format("Audio quality level %s has codec data that is not hex", qualityLevel), e);
            }
        }
        if (!(qualityLevel instanceof SmoothStreamingAudioQualityLevel)
                || AudioStreamType.valueOf(qualityLevel.getFourCC()) != AudioStreamType.AAC) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    String.format("Audio quality level %s has no codec data", qualityLevel));
        }
        final SmoothStreamingAudioQualityLevel audioLevel = (SmoothStreamingAudioQualityLevel) qualityLevel;
        final int samplingRateIndex = Ints.indexOf(AAC_SAMPLING_RATES, audioLevel.getSampleRate());
        if (samplingRateIndex < 0 || audioLevel.getNumChannels() <= 0 || audioLevel.getNumChannels() > 7) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    String.format("Audio quality level %s has an unsupported sampling rate or channel count", qualityLevel));
        }
        final int audioSpecificConfig = (AAC_LC_OBJECT_TYPE << 11) | (samplingRateIndex << 7) | (audioLevel.getNumChannels() << 3);
        return new SampleCodecData(new byte[] {(byte) (audioSpecificConfig >> 8), (byte) audioSpecificConfig});
    }

    @Override
    public void writeAdaptedSample(@Nonnull final SmoothStreamingQualityLevel qualityLevel, @Nonnull final Fragment fragment,
            final int sampleIndex, @Nonnull final ByteBuffer destination) {
        destination.put(fragment.getSampleData(sampleIndex));
    }
}
