package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Adapts H.264 video samples. A smooth streaming fragment holds each picture as NAL units that
 * each start with their 4-byte length; the renderer takes them with start codes (00 00 00 01)
 * instead, as the manifest's codec data (the SPS and PPS) already has them.
 */
class SmoothStreamingVideoTrackAdapter implements SmoothStreamingTrackAdapter {
    private static final int NAL_LENGTH_SIZE = 4;
    private static final byte[] START_CODE = {0, 0, 0, 1};

    @Override
    @Nonnull
    public SampleType getSampleType() {
        return SampleType.VIDEO_SAMPLE;
    }

    @Override
    @Nonnull
    public SampleCodecData getSampleCodecData(@Nonnull final SmoothStreamingQualityLevel qualityLevel) throws ContentException {
        final String codecPrivateData = qualityLevel.getCodecPrivateData();
        if (Strings.isNullOrEmpty(codecPrivateData)) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    String.format("Video quality level %s has no codec data", qualityLevel));
        }
        try {
            return new SampleCodecData(BaseEncoding.base16().decode(codecPrivateData.toUpperCase(Locale.US)));
        } catch (final IllegalArgumentException e) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    String.format("Video quality level %s has codec data that is not hex", qualityLevel), e);
        }
    }

    @Override
    public void writeAdaptedSample(@Nonnull final SmoothStreamingQualityLevel qualityLevel, @Nonnull final Fragment fragment,
            final int sampleIndex, @Nonnull final ByteBuffer destination) throws ContentException {
        final ByteBuffer sample = fragment.getSampleData(sampleIndex);
        final int sampleStart = destination.position();
        final int sampleSize = sample.remaining();
        destination.put(sample);

        if (isLengthPrefixed(destination, sampleStart, sampleSize)) {
            int position = sampleStart;
            final int end = sampleStart + sampleSize;
            while (position < end) {
                final int nalLength = destination.getInt(position);
                for (int i = 0; i < NAL_LENGTH_SIZE; i++) {
                    destination.put(position + i, START_CODE[i]);
                }
                position += NAL_LENGTH_SIZE + nalLength;
            }
        } else if (!startsWithStartCode(destination, sampleStart, sampleSize)) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    String.format("Video sample %d at %s is not made of NAL units", sampleIndex, qualityLevel));
        }
    }

    /**
     * @return true if the sample is a run of NAL units, each preceded by its length, that ends
     *         exactly at the end of the sample.
     */
    private static boolean isLengthPrefixed(final ByteBuffer buffer, final int start, final int size) {
        int position = start;
        final int end = start + size;
        while (position < end) {
            if (end - position < NAL_LENGTH_SIZE) {
                return false;
            }
            final long nalLength = buffer.getInt(position) & 0xFFFFFFFFL;
            if (nalLength == 0 || position + NAL_LENGTH_SIZE + nalLength > end) {
                return false;
            }
            position += NAL_LENGTH_SIZE + (int) nalLength;
        }
        return size > 0;
    }

    private static boolean startsWithStartCode(final ByteBuffer buffer, final int start, final int size) {
        if (size < START_CODE.length) {
            return false;
        }
        for (int i = 0; i < START_CODE.length; i++) {
            if (buffer.get(start + i) != START_CODE[i]) {
                return false;
            }
        }
        return true;
    }
}
