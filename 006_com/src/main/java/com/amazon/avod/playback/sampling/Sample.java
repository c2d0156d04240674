package com.amazon.avod.playback.sampling;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One encoded audio or video sample read from a stream. The sample refers to the caller's buffer,
 * which is reused for the next sample: whoever keeps the sample must copy its data first.
 */
public class Sample {
    private final byte[] mData;
    private final int mSize;
    private final TimeSpan mDecodeTime;
    private final TimeSpan mPresentationTime;
    private final TimeSpan mDuration;
    private final boolean mIsEndOfStream;
    private final SampleCodecData mCodecData;
    private final int mBitrate;
    private final SampleType mType;
    private final SampleEncryptionInfo mEncryptionInfo;

    /**
     * @param data the buffer whose first {@code size} bytes are the sample
     * @param size the size of the sample in bytes
     * @param decodeTime the time at which the sample is decoded
     * @param presentationTime the time at which the sample is presented
     * @param duration the duration of the sample
     * @param isEndOfStream whether this is the last sample of its stream
     * @param codecData the codec configuration of the sample's quality level
     * @param bitrate the bitrate of the sample's quality level in bits per second
     * @param type the track of the sample
     * @param encryptionInfo how the sample is encrypted, null if it is clear
     */
    public Sample(@Nonnull final byte[] data, final int size, @Nonnull final TimeSpan decodeTime,
            @Nonnull final TimeSpan presentationTime, @Nonnull final TimeSpan duration, final boolean isEndOfStream,
            @Nullable final SampleCodecData codecData, final int bitrate, @Nonnull final SampleType type,
            @Nullable final SampleEncryptionInfo encryptionInfo) {
        mData = Preconditions.checkNotNull(data, "data");
        Preconditions.checkArgument(size >= 0 && size <= data.length, "size %s out of range", size);
        mSize = size;
        mDecodeTime = Preconditions.checkNotNull(decodeTime, "decodeTime");
        mPresentationTime = Preconditions.checkNotNull(presentationTime, "presentationTime");
        mDuration = Preconditions.checkNotNull(duration, "duration");
        mIsEndOfStream = isEndOfStream;
        mCodecData = codecData;
        mBitrate = bitrate;
        mType = Preconditions.checkNotNull(type, "type");
        mEncryptionInfo = encryptionInfo;
    }

    @Nonnull
    public byte[] getData() {
        return mData;
    }

    public int getSize() {
        return mSize;
    }

    @Nonnull
    public TimeSpan getDecodeTime() {
        return mDecodeTime;
    }

    @Nonnull
    public TimeSpan getPresentationTime() {
        return mPresentationTime;
    }

    @Nonnull
    public TimeSpan getDuration() {
        return mDuration;
    }

    public boolean isEndOfStream() {
        return mIsEndOfStream;
    }

    @Nullable
    public SampleCodecData getCodecData() {
        return mCodecData;
    }

    public int getBitrate() {
        return mBitrate;
    }

    @Nonnull
    public SampleType getType() {
        return mType;
    }

    @Nullable
    public SampleEncryptionInfo getEncryptionInfo() {
        return mEncryptionInfo;
    }

    @Override
    public String toString() {
        return String.format("Sample[%s, pts=%s, size=%d%s]", mType, mPresentationTime, mSize,
                mIsEndOfStream ? ", end of stream" : "");
    }
}
