package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Estimates how much of a stream is stored and how large it is, from its stream state, its
 * duration and chunk count, the bitrate it is fetched at and the overhead of each fragment.
 */
public class ContentSizeEstimator implements LocalContentState {
    private static final int BITS_PER_BYTE = 8;

    private final StreamReaderState mStreamState;
    private final TimeSpan mStreamDuration;
    private final int mBitrate;
    private final int mNumChunks;
    private final int mOverheadBytesPerFragment;

    /**
     * @param streamState The stream's state.
     * @param streamDuration The duration of the stream.
     * @param bitrate The bitrate the stream is fetched at, in bits per second.
     * @param numChunks The number of chunks in the stream.
     * @param overheadBytesPerFragment The bytes each fragment adds beyond its media.
     */
    public ContentSizeEstimator(@Nonnull final StreamReaderState streamState, @Nonnull final TimeSpan streamDuration,
            final int bitrate, final int numChunks, final int overheadBytesPerFragment) {
        mStreamState = Preconditions.checkNotNull(streamState, "streamState");
        mStreamDuration = Preconditions.checkNotNull(streamDuration, "streamDuration");
        mBitrate = bitrate;
        mNumChunks = numChunks;
        mOverheadBytesPerFragment = overheadBytesPerFragment;
    }

    @Override
    public TimeSpan getDownloadedTimeAfterPosition(@Nonnull final TimeSpan position) {
        return mStreamState.getDurationAfterPosition(position);
    }

    @Override
    public boolean isFullyDownloadedFrom(@Nonnull final TimeSpan position) {
        if (position.greaterThanEquals(mStreamDuration)) {
            return true;
        }
        final TimeSpan end = TimeSpan.add(position, mStreamState.getDurationAfterPosition(position));
        return end.greaterThanEquals(mStreamDuration);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        final TimeSpan stored = getStoredDuration();
        final TimeSpan remaining = stored.greaterThanEquals(mStreamDuration)
                ? TimeSpan.ZERO : TimeSpan.difference(mStreamDuration, stored);
        final long remainingChunks = mStreamDuration.isZero() ? 0
                : (long) Math.ceil(mNumChunks * (double) remaining.getTotalMilliseconds() / mStreamDuration.getTotalMilliseconds());
        return estimateBytes(remaining, remainingChunks);
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        return estimateBytes(mStreamDuration, mNumChunks);
    }

    /**
     * @return The end of the stored content that follows on, without a gap, from the first stored
     *         chunk; zero if nothing is stored.
     */
    @Override
    public TimeSpan getLastAvailableTime() {
        final SmoothStreamingURI earliest = mStreamState.getEarliestExistingUri();
        if (earliest == null) {
            return TimeSpan.ZERO;
        }
        final TimeSpan start = earliest.getPresentationTime();
        return TimeSpan.add(start, mStreamState.getDurationAfterPosition(start));
    }

    /**
     * The stored content that follows on from the first stored chunk.
     */
    private TimeSpan getStoredDuration() {
        final SmoothStreamingURI earliest = mStreamState.getEarliestExistingUri();
        return earliest == null ? TimeSpan.ZERO : mStreamState.getDurationAfterPosition(earliest.getPresentationTime());
    }

    private long estimateBytes(final TimeSpan duration, final long chunks) {
        return duration.getTotalMilliseconds() * mBitrate / (BITS_PER_BYTE * 1000L) + chunks * mOverheadBytesPerFragment;
    }
}
