package com.amazon.avod.perf;

/**
 * Activity metric type for the {@link DetailPageMetrics#DETAIL_PAGE} activity, to handle metric naming differences between different page types.
 */
final class DetailPageActivityMetric extends ActivityMetric {
    private static final String DETAIL_PAGE = "DetailPage";
    private static final String DETAIL_PAGE_MOVIE = "DetailPageMovie";
    private static final String DETAIL_PAGE_SEASON = "DetailPageSeason";

    
    /**
     * Delegates to the {@link ActivityMetric#ActivityMetric(String, Extra, Type)} constructor to create an ActivityMetric object
     * for the Detail Page activity with the given type.
     *
     * @param activityName        Not used; the activity name is always the Detail Page name.
     * @param activityExtra        Not used; the extra is always the Detail Page extra.
     * @param type                The type of this metric. Affects what the stopPoint of this metric is.
     */
    DetailPageActivityMetric(final String activityName, final Extra activityExtra, final Type type) {
        // The constructor arguments are ignored. The name and the extra are always the generic
        // Detail Page ones.
        super(DETAIL_PAGE, ActivityExtras.DETAIL, type);
    }

    @Override
    public final boolean onMarker() {
        // The name is chosen before super.onMarker() evaluates, so a movie or season marker is
        // reported under its specific name.
        if (Profiler.mCurrentMarker == ActivityMarkers.DETAILPAGE_MOVIE) {
            setActivityName(DETAIL_PAGE_MOVIE);
        } else if (Profiler.mCurrentMarker == ActivityMarkers.DETAILPAGE_SEASON) {
            setActivityName(DETAIL_PAGE_SEASON);
        }
        return super.onMarker();
    }
    
    @Override
    public void reset() {
        super.reset();
        // Restores the generic name, so the next page is not reported under the previous page's
        // type.
        setActivityName(DETAIL_PAGE);
    }
}
