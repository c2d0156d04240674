package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Lowers the quality of a fragment that keeps failing: from the configured number of failed
 * tries on, each further try is one quality level lower.
 */
public class RetryBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    public RetryBitrateSelectionComponent(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        // Nothing to prepare: the rule depends only on the selection state.
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        final int retriesBeforeDownshift = Math.max(1, mHeuristicConfig.getRetriesBeforeDownshift());
        if (proposedQualityLevel == null || state.getTryCount() < retriesBeforeDownshift) {
            return proposedQualityLevel;
        }
        final SmoothStreamingStreamIndex stream = state.getStream();
        SmoothStreamingQualityLevel level = proposedQualityLevel;
        for (int step = retriesBeforeDownshift; step <= state.getTryCount(); step++) {
            final SmoothStreamingQualityLevel lower = stream.getQualityLevelLessThanEqual(level.getBitrate() - 1);
            if (lower == null) {
                break;
            }
            level = lower;
        }
        return level;
    }
}
