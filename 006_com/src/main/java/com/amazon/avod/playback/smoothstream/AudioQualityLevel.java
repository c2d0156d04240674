package com.amazon.avod.playback.smoothstream;

import javax.annotation.Nullable;

/**
 * An audio quality level: a {@link QualityLevel} with its sample format.
 */
public class AudioQualityLevel extends QualityLevel {
    private final int mSamplingRate;
    private final int mChannels;
    private final int mBitsPerSample;
    private final int mPacketSize;
    private final int mAudioTag;

    public AudioQualityLevel(final int bitrate, @Nullable final String fourCC, @Nullable final String codecPrivateData,
            final int samplingRate, final int channels, final int bitsPerSample, final int packetSize, final int audioTag) {
        super(bitrate, fourCC, codecPrivateData);
        mSamplingRate = samplingRate;
        mChannels = channels;
        mBitsPerSample = bitsPerSample;
        mPacketSize = packetSize;
        mAudioTag = audioTag;
    }

    public int getSamplingRate() {
        return mSamplingRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public int getPacketSize() {
        return mPacketSize;
    }

    public int getAudioTag() {
        return mAudioTag;
    }
}
