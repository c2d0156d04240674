package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * What a bitrate selection is made from: the stream, the content buffered ahead of the play
 * position, the measured bandwidth, the quality in use, and the fragment about to be fetched.
 */
@Immutable
public class StreamingBitrateSelectionState {
    private final SmoothStreamingStreamIndex mStream;
    private final TimeSpan mBufferedContent;
    private final int mAverageBandwidthBps;
    private final SmoothStreamingQualityLevel mCurrentQualityLevel;
    private final int mChunkIndex;
    private final int mTryCount;

    /**
     * @param stream The stream the selection is for.
     * @param bufferedContent The content time buffered ahead of the play position.
     * @param averageBandwidthBps The average bandwidth of the recent downloads, in bits per second.
     * @param currentQualityLevel The quality in use, or null before the first selection.
     * @param chunkIndex The chunk about to be fetched, or -1 before the first.
     * @param tryCount The tries already made for that chunk.
     */
    public StreamingBitrateSelectionState(@Nonnull final SmoothStreamingStreamIndex stream,
            @Nonnull final TimeSpan bufferedContent, final int averageBandwidthBps,
            @Nullable final SmoothStreamingQualityLevel currentQualityLevel, final int chunkIndex, final int tryCount) {
        mStream = Preconditions.checkNotNull(stream, "stream");
        mBufferedContent = Preconditions.checkNotNull(bufferedContent, "bufferedContent");
        mAverageBandwidthBps = averageBandwidthBps;
        mCurrentQualityLevel = currentQualityLevel;
        mChunkIndex = chunkIndex;
        mTryCount = tryCount;
    }

    @Nonnull
    public SmoothStreamingStreamIndex getStream() {
        return mStream;
    }

    @Nonnull
    public TimeSpan getBufferedContent() {
        return mBufferedContent;
    }

    public int getAverageBandwidthBps() {
        return mAverageBandwidthBps;
    }

    @Nullable
    public SmoothStreamingQualityLevel getCurrentQualityLevel() {
        return mCurrentQualityLevel;
    }

    public int getChunkIndex() {
        return mChunkIndex;
    }

    public int getTryCount() {
        return mTryCount;
    }

    @Override
    public String toString() {
        return String.format("chunk %d (try %d) of %s: buffer %s, bandwidth %d bps, quality %s", mChunkIndex, mTryCount,
                mStream, mBufferedContent, mAverageBandwidthBps, mCurrentQualityLevel);
    }
}
