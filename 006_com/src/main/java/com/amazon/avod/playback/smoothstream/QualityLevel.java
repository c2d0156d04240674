package com.amazon.avod.playback.smoothstream;

import javax.annotation.Nullable;

/**
 * One quality level of a smooth streaming stream, as the manifest lists it.
 */
public class QualityLevel {
    private final int mBitrate;
    private final String mFourCC;
    private final String mCodecPrivateData;

    /**
     * @param bitrate the bitrate in bits per second
     * @param fourCC the codec's FourCC
     * @param codecPrivateData the codec configuration as hexadecimal text, null if none
     */
    public QualityLevel(final int bitrate, @Nullable final String fourCC, @Nullable final String codecPrivateData) {
        mBitrate = bitrate;
        mFourCC = fourCC;
        mCodecPrivateData = codecPrivateData;
    }

    public int getBitrate() {
        return mBitrate;
    }

    @Nullable
    public String getFourCC() {
        return mFourCC;
    }

    @Nullable
    public String getCodecPrivateData() {
        return mCodecPrivateData;
    }

    @Override
    public String toString() {
        return String.format("%s[%s @ %d]", getClass().getSimpleName(), mFourCC, mBitrate);
    }
}
