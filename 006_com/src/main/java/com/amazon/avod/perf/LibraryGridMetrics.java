package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Aggregates the set of {@link MarkerMetric}s related to the Library Grid event. Currently, all these metrics have a {@link ActivityMetric} type attached to them, but they do not all necessarily have to be {@link ActivityMetric}s, if needed later.
 *
 */
public final class LibraryGridMetrics {
    /**
     * Shared activity name for all four Library Grid metrics, each paired with
     * ActivityExtras.LIBRARY. They differ only in Type, which decides where each metric stops. The
     * list holds them in the order screen change, critical feature, above the fold, then page
     * load.
     */
    private static final String LIBRARY_GRID_PAGE = "LibraryPage";

    /**
     * Screen change metric tracking the LibraryGrid ATF.
     */
    private static final MarkerMetric LIBRARY_GRID_PAGE_SC = new ActivityMetric(LIBRARY_GRID_PAGE, ActivityExtras.LIBRARY,
            ActivityMetric.Type.SCREEN_CHANGE);

    /**
     * Critical feature metric tracking the LibraryGrid ATF.
     */
    private static final MarkerMetric LIBRARY_GRID_PAGE_CF = new ActivityMetric(LIBRARY_GRID_PAGE, ActivityExtras.LIBRARY,
            ActivityMetric.Type.CRITICAL_FEATURE);

    /**
     * Above the fold metric tracking the LibraryGrid ATF.
     */
    private static final MarkerMetric LIBRARY_GRID_PAGE_ATF = new ActivityMetric(LIBRARY_GRID_PAGE, ActivityExtras.LIBRARY,
            ActivityMetric.Type.ABOVE_THE_FOLD);

    /**
     * Page load metric tracking the LibraryGrid ATF event.
     */
    private static final MarkerMetric LIBRARY_GRID_PAGE_PL = new ActivityMetric(LIBRARY_GRID_PAGE, ActivityExtras.LIBRARY,
            ActivityMetric.Type.PAGE_LOAD);

    /**
     * List of metrics related to the LibraryGrid activity.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder().add(LIBRARY_GRID_PAGE_SC)
            .add(LIBRARY_GRID_PAGE_CF).add(LIBRARY_GRID_PAGE_ATF).add(LIBRARY_GRID_PAGE_PL).build();
}
