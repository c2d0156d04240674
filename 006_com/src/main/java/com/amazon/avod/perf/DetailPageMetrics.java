package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Aggregates the set of {@link MarkerMetric}s related to the Detail Page event. Currently, all these metrics have a {@link ActivityMetric} type attached to them, but they do not all necessarily have to be {@link ActivityMetric}s, if needed later.
 *
 */
public final class DetailPageMetrics {
    /**
     * DetailPageActivityMetric ignores the name and extra passed in and uses its own. This
     * constant is only passed through. The four metrics differ only in Type, which decides each
     * one's stop point. The list holds them in the order screen change, critical feature, above
     * the fold, page load.
     */
    public static final String DETAIL_PAGE = "DetailPage";

    /**
     * Screen change metric tracking the Detail Page ATF.
     */
    private static final MarkerMetric DETAIL_PAGE_SC = new DetailPageActivityMetric(DETAIL_PAGE, ActivityExtras.DETAIL,
            ActivityMetric.Type.SCREEN_CHANGE);

    /**
     * Critical feature metric tracking the Detail Page ATF.
     */
    private static final MarkerMetric DETAIL_PAGE_CF = new DetailPageActivityMetric(DETAIL_PAGE, ActivityExtras.DETAIL,
            ActivityMetric.Type.CRITICAL_FEATURE);

    /**
     * Above the fold metric tracking the Detail Page ATF.
     */
    private static final MarkerMetric DETAIL_PAGE_ATF = new DetailPageActivityMetric(DETAIL_PAGE, ActivityExtras.DETAIL,
            ActivityMetric.Type.ABOVE_THE_FOLD);

    /**
     * Page load metric tracking the Detail Page ATF event.
     */
    private static final MarkerMetric DETAIL_PAGE_PL = new DetailPageActivityMetric(DETAIL_PAGE, ActivityExtras.DETAIL,
            ActivityMetric.Type.PAGE_LOAD);

    /**
     * List of metrics related to the Detail Page activity.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder().add(DETAIL_PAGE_SC)
            .add(DETAIL_PAGE_CF).add(DETAIL_PAGE_ATF).add(DETAIL_PAGE_PL).build();
}
