package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Keeps the quality from swinging: the quality rises one level at a time, and only after the
 * configured number of chunks has passed since it last changed. Drops are taken at once.
 */
public class StabilizingBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;
    private SmoothStreamingQualityLevel mLastQualityLevel;
    private int mLastChangeChunkIndex;

    public StabilizingBitrateSelectionComponent(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mLastQualityLevel = null;
    }

    @Override
    public synchronized SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        if (proposedQualityLevel == null) {
            return null;
        }
        if (mLastQualityLevel == null) {
            return recordChange(proposedQualityLevel, state.getChunkIndex());
        }

        final int lastBitrate = mLastQualityLevel.getBitrate();
        if (proposedQualityLevel.getBitrate() < lastBitrate) {
            return recordChange(proposedQualityLevel, state.getChunkIndex());
        }
        if (proposedQualityLevel.getBitrate() == lastBitrate) {
            return mLastQualityLevel;
        }

        final int chunksSinceChange = Math.abs(state.getChunkIndex() - mLastChangeChunkIndex);
        if (chunksSinceChange < mHeuristicConfig.getMinimumChunksBetweenUpshifts()) {
            return mLastQualityLevel;
        }
        // Rise to the next level only, even if a higher one was proposed.
        final SmoothStreamingQualityLevel nextLevel = state.getStream().getQualityLevelGreaterThanEqual(lastBitrate + 1);
        final SmoothStreamingQualityLevel selected =
                nextLevel == null || nextLevel.getBitrate() > proposedQualityLevel.getBitrate() ? proposedQualityLevel : nextLevel;
        return recordChange(selected, state.getChunkIndex());
    }

    private SmoothStreamingQualityLevel recordChange(final SmoothStreamingQualityLevel qualityLevel, final int chunkIndex) {
        if (mLastQualityLevel == null || mLastQualityLevel.getBitrate() != qualityLevel.getBitrate()) {
            mLastChangeChunkIndex = chunkIndex;
        }
        mLastQualityLevel = qualityLevel;
        return qualityLevel;
    }
}
