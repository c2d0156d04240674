package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Metrics associated with the Watchlist Grid page.
 */
public final class WatchlistGridMetrics {
    /** Page name shared by the watchlist grid metrics. */
    private static final String WATCHLIST_GRID_PAGE = "WatchlistPage";

    /** Screen change marker for watchlist grid page. */
    private static final MarkerMetric WATCHLIST_GRID_PAGE_SC =
            new ActivityMetric(WATCHLIST_GRID_PAGE, ActivityExtras.WATCHLIST,
                               ActivityMetric.Type.SCREEN_CHANGE);

    /** Critical Feature (populated data) for watchlist grid page. */
    private static final MarkerMetric WATCHLIST_GRID_PAGE_CF =
            new ActivityMetric(WATCHLIST_GRID_PAGE, ActivityExtras.WATCHLIST,
                              ActivityMetric.Type.CRITICAL_FEATURE);

    /** Above the fold. */
    private static final MarkerMetric WATCHLIST_GRID_PAGE_ATF =
            new ActivityMetric(WATCHLIST_GRID_PAGE, ActivityExtras.WATCHLIST,
                              ActivityMetric.Type.ABOVE_THE_FOLD);

    /** Page load (entire page, including below the fold). */
    private static final MarkerMetric WATCHLIST_GRID_PAGE_PL =
            new ActivityMetric(WATCHLIST_GRID_PAGE, ActivityExtras.WATCHLIST,
                              ActivityMetric.Type.PAGE_LOAD);

    /** Complete list of activity metrics associated with watchlist grid page. */
    public static final ImmutableList<MarkerMetric> METRICS =
            ImmutableList.<MarkerMetric>builder()
                    .add(WATCHLIST_GRID_PAGE_SC)
                    .add(WATCHLIST_GRID_PAGE_CF)
                    .add(WATCHLIST_GRID_PAGE_ATF)
                    .add(WATCHLIST_GRID_PAGE_PL)
                    .build();
}
