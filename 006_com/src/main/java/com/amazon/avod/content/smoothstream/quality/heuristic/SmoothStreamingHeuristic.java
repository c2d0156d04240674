package com.amazon.avod.content.smoothstream.quality.heuristic;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;

import javax.annotation.Nonnull;

/**
 * An adaptive bitrate heuristic: picks the quality that the measured bandwidth and the buffer can
 * sustain.
 */
public interface SmoothStreamingHeuristic {
    /**
     * @param state What the selection is made from.
     * @param proposedQualityLevel The quality proposed so far.
     * @return The quality the heuristic selects.
     */
    SmoothStreamingQualityLevel selectQuality(@Nonnull StreamingBitrateSelectionState state,
            SmoothStreamingQualityLevel proposedQualityLevel);
}
