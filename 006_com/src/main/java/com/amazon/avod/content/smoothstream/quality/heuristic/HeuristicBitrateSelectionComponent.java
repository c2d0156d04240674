package com.amazon.avod.content.smoothstream.quality.heuristic;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Puts an adaptive bitrate {@link SmoothStreamingHeuristic} into a chain of bitrate selection
 * components.
 */
public class HeuristicBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingHeuristic mHeuristic;

    public HeuristicBitrateSelectionComponent(@Nonnull final SmoothStreamingHeuristic heuristic) {
        mHeuristic = Preconditions.checkNotNull(heuristic, "heuristic");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        // The heuristic works from the selection state alone.
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        return mHeuristic.selectQuality(state, proposedQualityLevel);
    }
}
