package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Allows an HD quality only once enough content is buffered to absorb its larger fragments;
 * until then the best quality below HD is selected instead.
 */
public class ControlledHDBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    public ControlledHDBitrateSelectionComponent(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        // Nothing to prepare: the rule depends only on the selection state.
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        if (!isHd(proposedQualityLevel)
                || state.getBufferedContent().greaterThanEquals(mHeuristicConfig.getHdMinimumBuffer())) {
            return proposedQualityLevel;
        }
        SmoothStreamingQualityLevel bestBelowHd = null;
        for (final SmoothStreamingQualityLevel level : state.getStream().getSortedQualityLevels()) {
            if (!isHd(level) && level.getBitrate() <= proposedQualityLevel.getBitrate()) {
                bestBelowHd = level;
            }
        }
        // A stream that only has HD qualities keeps the proposal.
        return bestBelowHd != null ? bestBelowHd : proposedQualityLevel;
    }

    private boolean isHd(final SmoothStreamingQualityLevel level) {
        return level instanceof SmoothStreamingVideoQualityLevel
                && ((SmoothStreamingVideoQualityLevel) level).getMaxHeight() >= mHeuristicConfig.getHdMinimumHeight();
    }
}
