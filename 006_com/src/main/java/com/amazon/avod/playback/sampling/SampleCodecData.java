package com.amazon.avod.playback.sampling;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The codec configuration that samples of one quality level need to be decoded (for example the
 * AVC sequence and picture parameter sets, or the AAC audio specific config).
 */
public class SampleCodecData {
    private final byte[] mRawBytes;

    public SampleCodecData(@Nonnull final byte[] rawBytes) {
        mRawBytes = Preconditions.checkNotNull(rawBytes, "rawBytes").clone();
    }

    @Nonnull
    public byte[] getRawBytes() {
        return mRawBytes;
    }
}
