package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * A set of metrics for recording data about Search Result Queries.
 */
public final class SearchMetrics {

    /** The Constant SEARCH_RESULT_PAGE */
    private static final String SEARCH_RESULT_PAGE = "SearchPage";

    /** The Constant SEARCH_SUGGESTION */
    private static final String SEARCH_SUGGESTION = "SearchSuggestion-";

    /**
     * Tracks the time taken to display the search page.
     */
    private static final MarkerMetric SEARCH_RESULT_PAGE_SC = new ActivityMetric(
            SEARCH_RESULT_PAGE, 
            ActivityExtras.SEARCH, 
            ActivityMetric.Type.SCREEN_CHANGE);

    /**
     * Tracks the time taken to display the first CF.
     */
    private static final MarkerMetric SEARCH_RESULT_PAGE_CF = new ActivityMetric(
            SEARCH_RESULT_PAGE, 
            ActivityExtras.SEARCH, 
            ActivityMetric.Type.CRITICAL_FEATURE);

    /**
     * Tracks the time taken to display the first ATF.
     */
    private static final MarkerMetric SEARCH_RESULT_PAGE_ATF = new ActivityMetric(
            SEARCH_RESULT_PAGE, 
            ActivityExtras.SEARCH, 
            ActivityMetric.Type.ABOVE_THE_FOLD);

    /**
     * Tracks the time taken to fully load the page.
     */
    private static final MarkerMetric SEARCH_RESULT_PAGE_PL = new ActivityMetric(
            SEARCH_RESULT_PAGE,
            ActivityExtras.SEARCH,
            ActivityMetric.Type.PAGE_LOAD);

    /**
     * Tracks the time taken to fetch search suggestions
     */
    private static final MarkerMetric SEARCH_SUGGESTION_CF = new StateMachineMetric(
            SEARCH_SUGGESTION + ActivityMetric.Type.CRITICAL_FEATURE.toString(),
            Conditional.reset(
                    Conditional.sequence(
                        Conditional.is(ActivityMarkers.SEARCHSUGGESTION_ONREQUEST),
                        Conditional.is(ActivityMarkers.SEARCHSUGGESTION_ONLOADED)
                    ), 
                    Conditional.is(ActivityMarkers.SEARCHSUGGESTION_ONREQUEST)));

    /**
     * List of all available metrics to this part of the application.
     */
    public static final ImmutableList<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder()
            .add(SEARCH_RESULT_PAGE_SC)
            .add(SEARCH_RESULT_PAGE_CF)
            .add(SEARCH_RESULT_PAGE_ATF)
            .add(SEARCH_RESULT_PAGE_PL)
            .add(SEARCH_SUGGESTION_CF)
            .build();
}
