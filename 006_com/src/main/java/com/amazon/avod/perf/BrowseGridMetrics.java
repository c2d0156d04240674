package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * This static class contains all the metrics surrounding {@link ActivityExtras#BROWSE grid changes}.
 *
 */
public final class BrowseGridMetrics {
    /**
     * All four metrics share this prefix and the BROWSE extra, so the same activity markers start
     * them. Names become "BrowsePage-ScreenChange", "BrowsePage-CriticalFeature" and so on, and
     * each ends at its Type's marker. METRICS must stay below these fields, because static
     * initializers run in source order and the builder rejects nulls.
     */
    private static final String BROWSE_GRID_PAGE = "BrowsePage";

    /** BrowsePage.ScreenChange triggered when the ActivityExtras.BROWSE is resumed. */
    private static final MarkerMetric BROWSE_GRID_PAGE_SC = new ActivityMetric(
                                                                           BROWSE_GRID_PAGE,
                                                                           ActivityExtras.BROWSE,
                                                                           ActivityMetric.Type.SCREEN_CHANGE);

    /** BrowsePage.CriticalFeature triggered when the ActivityExtras.BROWSE CriticalFeature marker is set. */
    private static final MarkerMetric BROWSE_GRID_PAGE_CF = new ActivityMetric(
                                                                   BROWSE_GRID_PAGE,
                                                                   ActivityExtras.BROWSE,
                                                                   ActivityMetric.Type.CRITICAL_FEATURE);

    /** BrowsePage.AboveTheFold triggered when the ActivityExtras.BROWSE AboveTheFold marker is set. */
    private static final MarkerMetric BROWSE_GRID_PAGE_ATF = new ActivityMetric(
                                                                   BROWSE_GRID_PAGE,
                                                                   ActivityExtras.BROWSE,
                                                                   ActivityMetric.Type.ABOVE_THE_FOLD);

    /** BrowsePage.PageLoad triggered when the ActivityExtras.BROWSE PageLoad marker is set. */
    private static final MarkerMetric BROWSE_GRID_PAGE_PL = new ActivityMetric(
                                                                   BROWSE_GRID_PAGE,
                                                                   ActivityExtras.BROWSE,
                                                                   ActivityMetric.Type.PAGE_LOAD);

    /** The collection of all the Browse Page metrics. */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric> builder()
            .add(BROWSE_GRID_PAGE_SC)
            .add(BROWSE_GRID_PAGE_CF)
            .add(BROWSE_GRID_PAGE_ATF)
            .add(BROWSE_GRID_PAGE_PL)
            .build();
}
