package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A chain of {@link StreamingBitrateSelectionComponent}s that acts as one: each component gets the
 * quality the one before it selected, and the last one's choice is the selection.
 */
public class StreamingBitrateSelectionComponentSet implements StreamingBitrateSelectionComponent {
    private final ImmutableList<StreamingBitrateSelectionComponent> mComponents;

    public StreamingBitrateSelectionComponentSet(@Nonnull final List<StreamingBitrateSelectionComponent> components) {
        mComponents = ImmutableList.copyOf(Preconditions.checkNotNull(components, "components"));
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        for (final StreamingBitrateSelectionComponent component : mComponents) {
            component.initialize(context);
        }
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        SmoothStreamingQualityLevel qualityLevel = proposedQualityLevel;
        for (final StreamingBitrateSelectionComponent component : mComponents) {
            qualityLevel = component.selectQuality(state, qualityLevel);
        }
        return qualityLevel;
    }
}
