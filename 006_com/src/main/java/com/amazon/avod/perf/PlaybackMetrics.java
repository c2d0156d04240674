package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The playback metrics to register with {@link Profiler#registerMetrics(List)}: ready-to-watch and
 * the player control metrics of {@link PlaybackClientMetrics}.
 */
public final class PlaybackMetrics {
    public static final List<MarkerMetric> METRICS = buildMetrics();

    private static List<MarkerMetric> buildMetrics() {
        final ImmutableList.Builder<MarkerMetric> builder = ImmutableList.builder();
        builder.add(new ReadyToWatchMetric());
        for (final Metric metric : PlaybackClientMetrics.METRICS) {
            builder.add((MarkerMetric) metric);
        }
        return builder.build();
    }

    private PlaybackMetrics() {
    }
}
