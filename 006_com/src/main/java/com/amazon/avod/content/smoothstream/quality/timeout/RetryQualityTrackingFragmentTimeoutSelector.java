package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Counts a fragment's failed tries per quality: when a retry is made at another quality than the
 * try before it, the wrapped selector sees the tries at the new quality only, so a fragment that
 * was lowered in quality starts again with a timeout.
 */
public class RetryQualityTrackingFragmentTimeoutSelector implements FragmentTimeoutSelector {
    private final FragmentTimeoutSelector mTimeoutSelector;
    /**
     * For each chunk being retried: the bitrate of its last try and the try count at which that
     * bitrate was first used.
     */
    private final Map<Integer, int[]> mQualityStartByChunk = Maps.newHashMap();

    public RetryQualityTrackingFragmentTimeoutSelector(@Nonnull final FragmentTimeoutSelector timeoutSelector) {
        mTimeoutSelector = Preconditions.checkNotNull(timeoutSelector, "timeoutSelector");
    }

    @Override
    @Nonnull
    public TimeSpan getFragmentTimeoutDuration(@Nonnull final StreamingBitrateSelectionState state,
            @Nonnull final SmoothStreamingQualityLevel currentLevel) {
        final int triesAtQuality;
        synchronized (mQualityStartByChunk) {
            final int chunkIndex = state.getChunkIndex();
            int[] qualityStart = mQualityStartByChunk.get(chunkIndex);
            if (state.getTryCount() == 0 || qualityStart == null || qualityStart[0] != currentLevel.getBitrate()) {
                qualityStart = new int[] {currentLevel.getBitrate(), state.getTryCount()};
                if (state.getTryCount() == 0) {
                    mQualityStartByChunk.remove(chunkIndex);
                } else {
                    mQualityStartByChunk.put(chunkIndex, qualityStart);
                }
            }
            triesAtQuality = state.getTryCount() - qualityStart[1];
        }

        final StreamingBitrateSelectionState stateAtQuality = new StreamingBitrateSelectionState(state.getStream(),
                state.getBufferedContent(), state.getAverageBandwidthBps(), state.getCurrentQualityLevel(),
                state.getChunkIndex(), triesAtQuality);
        return mTimeoutSelector.getFragmentTimeoutDuration(stateAtQuality, currentLevel);
    }
}
