package com.amazon.avod.content.smoothstream.quality.heuristic.adroit;

import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.quality.heuristic.SmoothStreamingHeuristic;
import com.amazon.avod.content.smoothstream.quality.heuristic.SmoothStreamingHeuristicFactory;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates {@link SmoothStreamingHeuristicAdroit}s with the given config.
 */
public class SmoothStreamingHeuristicAdroitFactory implements SmoothStreamingHeuristicFactory {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    public SmoothStreamingHeuristicAdroitFactory(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    @Override
    @Nonnull
    public SmoothStreamingHeuristic newHeuristic() {
        return new SmoothStreamingHeuristicAdroit(mHeuristicConfig);
    }
}
