package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One parsed movie fragment (moof + mdat) of a smooth streaming track: its samples' sizes, timing,
 * flags, encryption and data. Times are in ticks of the stream's time scale, relative to the start
 * of the fragment.
 */
public final class Fragment {
    /**
     * sample_is_non_sync_sample in the ISO/IEC 14496-12 sample flags.
     */
    private static final int SAMPLE_FLAG_IS_NON_SYNC = 0x10000;

    private final long[] mSampleSizes;
    private final long[] mSampleDurations;
    private final long[] mCompositionOffsets;
    private final int[] mSampleFlags;
    private final int[] mSampleDataOffsets;
    private final SampleEncryptionInfo[] mEncryptionInfo;
    private final long mAbsoluteTime;
    private final long mDuration;
    private byte[] mData;

    /**
     * @param sampleSizes the size of each sample in bytes
     * @param sampleDurations the duration of each sample in ticks
     * @param compositionOffsets the offset of each sample's presentation time from its decode time
     * @param sampleFlags the ISO sample flags of each sample
     * @param sampleDataOffsets where each sample starts in {@code data}
     * @param encryptionInfo the encryption of each sample; null when the fragment is clear
     * @param absoluteTime the fragment's start in ticks as the fragment states it, -1 if unknown
     * @param data the bytes that hold the samples
     */
    Fragment(@Nonnull final long[] sampleSizes, @Nonnull final long[] sampleDurations,
            @Nonnull final long[] compositionOffsets, @Nonnull final int[] sampleFlags,
            @Nonnull final int[] sampleDataOffsets, @Nullable final SampleEncryptionInfo[] encryptionInfo,
            final long absoluteTime, @Nonnull final byte[] data) {
        final int count = sampleSizes.length;
        Preconditions.checkArgument(sampleDurations.length == count && compositionOffsets.length == count
                && sampleFlags.length == count && sampleDataOffsets.length == count
                && (encryptionInfo == null || encryptionInfo.length == count), "per-sample tables differ in length");
        mSampleSizes = sampleSizes;
        mSampleDurations = sampleDurations;
        mCompositionOffsets = compositionOffsets;
        mSampleFlags = sampleFlags;
        mSampleDataOffsets = sampleDataOffsets;
        mEncryptionInfo = encryptionInfo;
        mAbsoluteTime = absoluteTime;
        long duration = 0;
        for (final long sampleDuration : sampleDurations) {
            duration += sampleDuration;
        }
        mDuration = duration;
        mData = data;
    }

    public int getSampleCount() {
        return mSampleSizes.length;
    }

    public long getSampleSize(@Nonnegative final int sampleIndex) {
        return mSampleSizes[checkIndex(sampleIndex)];
    }

    public long getSampleDuration(@Nonnegative final int sampleIndex) {
        return mSampleDurations[checkIndex(sampleIndex)];
    }

    /**
     * @return the decode time of the sample, in ticks from the start of the fragment
     */
    public long getDecodeTime(@Nonnegative final int sampleIndex) {
        checkIndex(sampleIndex);
        long decodeTime = 0;
        for (int i = 0; i < sampleIndex; i++) {
            decodeTime += mSampleDurations[i];
        }
        return decodeTime;
    }

    /**
     * @return the presentation time of the sample, in ticks from the start of the fragment
     */
    public long getPresentationTime(@Nonnegative final int sampleIndex) {
        return getDecodeTime(sampleIndex) + mCompositionOffsets[sampleIndex];
    }

    /**
     * @return whether decoding can start at this sample (a key frame)
     */
    public boolean isSyncSample(@Nonnegative final int sampleIndex) {
        return (mSampleFlags[checkIndex(sampleIndex)] & SAMPLE_FLAG_IS_NON_SYNC) == 0;
    }

    /**
     * @return the duration of all samples, in ticks
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * @return the fragment's start in ticks as the fragment itself states it, or -1 if it does not
     */
    public long getAbsoluteTime() {
        return mAbsoluteTime;
    }

    /**
     * @return how the sample is encrypted, null if the fragment carries no sample encryption
     */
    @Nullable
    public SampleEncryptionInfo getEncryptionInfo(@Nonnegative final int sampleIndex) {
        checkIndex(sampleIndex);
        return mEncryptionInfo == null ? null : mEncryptionInfo[sampleIndex];
    }

    /**
     * @return a read-only view of the sample's bytes, positioned at 0 with the sample size as limit
     */
    @Nonnull
    public ByteBuffer getSampleData(@Nonnegative final int sampleIndex) {
        checkIndex(sampleIndex);
        final byte[] data = mData;
        Preconditions.checkState(data != null, "Fragment was released");
        return ByteBuffer.wrap(data, mSampleDataOffsets[sampleIndex], (int) mSampleSizes[sampleIndex])
                .slice().asReadOnlyBuffer();
    }

    /**
     * Releases the sample data. Sizes and times stay readable; the data does not.
     */
    public void release() {
        mData = null;
    }

    private int checkIndex(final int sampleIndex) {
        return Preconditions.checkElementIndex(sampleIndex, mSampleSizes.length, "sampleIndex");
    }
}
