package com.amazon.avod.content.smoothstream.quality.heuristic;

import javax.annotation.Nonnull;

/**
 * Creates a heuristic for each stream that adapts its bitrate.
 */
public interface SmoothStreamingHeuristicFactory {
    /**
     * @return A new heuristic, holding no state of any other stream.
     */
    @Nonnull
    SmoothStreamingHeuristic newHeuristic();
}
