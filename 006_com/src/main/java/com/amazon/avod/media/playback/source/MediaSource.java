package com.amazon.avod.media.playback.source;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The encoded samples of one track, read one at a time, like {@link android.media.MediaExtractor}.
 */
public interface MediaSource {
    /**
     * @return whether a sample is available to read now
     */
    boolean hasNext();

    /**
     * Copies the current sample into the buffer.
     *
     * @return the sample's size in bytes
     */
    int readSampleData(@Nonnull ByteBuffer buffer);

    /**
     * @return the current sample's presentation time in microseconds
     */
    long getSampleTimeUs();

    /**
     * @return the current sample's {@link MediaCodec} buffer flags
     */
    int getSampleFlags();

    /**
     * @return how the current sample is encrypted, null if it is clear
     */
    @Nullable
    MediaCodec.CryptoInfo getSampleCryptoInfo();

    /**
     * Moves to the next sample.
     */
    void advance();

    /**
     * @return whether the end of the track has been read
     */
    boolean hasReadEndOfStream();
}
