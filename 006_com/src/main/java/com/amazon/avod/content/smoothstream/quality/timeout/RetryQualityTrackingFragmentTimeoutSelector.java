package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.LinkedHashMap;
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
     * The most chunks whose quality history is kept; only the few downloads in flight need one.
     */
    private static final int MAX_TRACKED_CHUNKS = 32;

    /**
     * For each recent chunk: the bitrate of its last try and the try count at which that bitrate
     * was first used.
     */
    private final Map<Integer, int[]> mQualityStartByChunk = new LinkedHashMap<Integer, int[]>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<Integer, int[]> eldest) {
            return size() > MAX_TRACKED_CHUNKS;
        }
    };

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
                mQualityStartByChunk.put(chunkIndex, qualityStart);
            }
            triesAtQuality = state.getTryCount() - qualityStart[1];
        }

        final StreamingBitrateSelectionState stateAtQuality = new StreamingBitrateSelectionState(state.getStream(),
                state.getBufferedContent(), state.getAverageBandwidthBps(), state.getCurrentQualityLevel(),
                state.getChunkIndex(), triesAtQuality);
        return mTimeoutSelector.getFragmentTimeoutDuration(stateAtQuality, currentLevel);
    }
}
