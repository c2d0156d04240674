package com.amazon.avod.playback.sampling;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The outcome of reading the next sample of a stream.
 */
public final class SampleReadResult {
    /**
     * What a read found.
     */
    public enum Status {
        /** A sample was read. */
        READY,
        /** The stream has no more samples. */
        NO_MORE_DATA,
        /** The next sample is not downloaded yet. */
        WAITING_FOR_IO,
        /** The next sample does not fit into the destination buffer. */
        SAMPLE_LARGER_THAN_DESTINATION
    }

    private static final SampleReadResult NO_MORE_DATA = new SampleReadResult(Status.NO_MORE_DATA, null);
    private static final SampleReadResult WAITING_FOR_IO = new SampleReadResult(Status.WAITING_FOR_IO, null);
    private static final SampleReadResult SAMPLE_LARGER_THAN_DESTINATION =
            new SampleReadResult(Status.SAMPLE_LARGER_THAN_DESTINATION, null);

    private final Status mStatus;
    private final Sample mSample;

    private SampleReadResult(@Nonnull final Status status, @Nullable final Sample sample) {
        mStatus = status;
        mSample = sample;
    }

    @Nonnull
    public static SampleReadResult getReadyResult(@Nonnull final Sample sample) {
        return new SampleReadResult(Status.READY, Preconditions.checkNotNull(sample, "sample"));
    }

    @Nonnull
    public static SampleReadResult getNoMoreDataResult() {
        return NO_MORE_DATA;
    }

    @Nonnull
    public static SampleReadResult getWaitingForIOResult() {
        return WAITING_FOR_IO;
    }

    @Nonnull
    public static SampleReadResult getSampleLargerThanDestResult() {
        return SAMPLE_LARGER_THAN_DESTINATION;
    }

    @Nonnull
    public Status getStatus() {
        return mStatus;
    }

    /**
     * @return the sample read, null unless the status is {@link Status#READY}
     */
    @Nullable
    public Sample getSample() {
        return mSample;
    }

    @Override
    public String toString() {
        return mSample == null ? mStatus.name() : mStatus + "(" + mSample + ")";
    }
}
