package com.amazon.avod.perf;

/**
 * A metric that observes every {@link Marker} triggered through the {@link Profiler} and decides
 * itself when an observation is complete. The marker and extra being triggered are read from
 * {@code Profiler.mCurrentMarker} and {@code Profiler.mCurrentExtra}.
 */
public interface MarkerMetric extends Metric {
    /**
     * Called for every triggered marker.
     *
     * @return true if this marker completed an observation that should be reported now.
     */
    boolean onMarker();

    /**
     * Clears the observation, so that the metric can record again.
     */
    void reset();
}
