package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;

import javax.annotation.Nonnull;

/**
 * One rule of bitrate selection. Components are chained: each takes the quality the rules before
 * it proposed and returns the quality it proposes in turn.
 */
public interface StreamingBitrateSelectionComponent {
    /**
     * Called once, before any selection, with the session the component selects for.
     */
    void initialize(@Nonnull ContentSessionContext context);

    /**
     * @param state What the selection is made from.
     * @param proposedQualityLevel The quality proposed so far.
     * @return The quality this rule proposes.
     */
    SmoothStreamingQualityLevel selectQuality(@Nonnull StreamingBitrateSelectionState state,
            SmoothStreamingQualityLevel proposedQualityLevel);
}
