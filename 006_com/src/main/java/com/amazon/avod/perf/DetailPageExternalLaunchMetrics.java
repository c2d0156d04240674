package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Aggregates the set of {@link MarkerMetric}s related to external launchpoints.
 * */
public class DetailPageExternalLaunchMetrics {
    /** Name of the category of metrics returned by {@link #METRICS}. */
    public static final String NAME = "DetailPageExternalLaunch";

    /** Above the fold metric tracking the Detail Page external launch. Its start time is the start time
     *  of the received external launch intent.
     *   */
    private static final MarkerMetric DetailPageExternalLaunchATF = new DetailPageExternalLaunchMetric();

    /**
     * List of {@link MarkerMetric}s corresponding to this category.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList
            .<MarkerMetric>builder()
            .add(DetailPageExternalLaunchATF)
            .build();
}
