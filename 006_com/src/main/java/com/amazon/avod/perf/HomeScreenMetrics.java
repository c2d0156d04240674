package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Aggregates the set of {@link MarkerMetric}s related to the Home Screen event. Currently, all these metrics have a {@link ActivityMetric} type attached to them, but they do not all necessarily have to be {@link ActivityMetric}s, if needed later.
 */
public final class HomeScreenMetrics {
    /**
     * Shared activity name for all four Home Screen metrics, each paired with
     * ActivityExtras.HOMESCREEN. They differ only in Type, which sets each metric's stop point.
     * The list holds them in the order screen change, critical feature, above the fold, page load.
     */
    private static final String STORE_PAGE = "StorePage";

    /**
     * Screen change metric tracking the HomeScreen ATF.
     */
    private static final MarkerMetric STORE_PAGE_SC = new ActivityMetric(STORE_PAGE, ActivityExtras.HOMESCREEN,
            ActivityMetric.Type.SCREEN_CHANGE);

    /**
     * Critical feature metric tracking the HomeScreen ATF.
     */
    private static final MarkerMetric STORE_PAGE_CF = new ActivityMetric(STORE_PAGE, ActivityExtras.HOMESCREEN,
            ActivityMetric.Type.CRITICAL_FEATURE);

    /**
     * Above the fold metric tracking the HomeScreen ATF.
     */
    private static final MarkerMetric STORE_PAGE_ATF = new ActivityMetric(STORE_PAGE, ActivityExtras.HOMESCREEN,
            ActivityMetric.Type.ABOVE_THE_FOLD);

    /**
     * Page load metric tracking the HomeScreen ATF event.
     */
    private static final MarkerMetric STORE_PAGE_PL = new ActivityMetric(STORE_PAGE, ActivityExtras.HOMESCREEN,
            ActivityMetric.Type.PAGE_LOAD);

    /**
     * List of metrics related to the HomeScreen activity.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder().add(STORE_PAGE_SC)
            .add(STORE_PAGE_CF).add(STORE_PAGE_ATF).add(STORE_PAGE_PL).build();
}
