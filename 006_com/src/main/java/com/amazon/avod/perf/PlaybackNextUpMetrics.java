/*
 * Defines three next-up timing metrics. Each is a NextUpMetric named "NextUp-" plus a subname,
 * with a Conditional.reset over a two-marker sequence. The cache metric spans the begin and end
 * fetch markers declared here. The two launch metrics run from a click (next-up or Prime free
 * trial) to a launch marker and share launchNextEpisodeResetConditional. Static fields initialize
 * in source order, so the markers must stay above the metrics that read them, and LOADTIME_METRICS
 * must stay last.
 */
package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * Contains Markers (represent discrete points in time) and MarkerMetrics (represent a duration of
 * time between markers) related to the next-up behavior during playback on Amazon Video.
 */
public class PlaybackNextUpMetrics {

    /**
     * The marker labels are camelCase strings, unlike the field names.
     */
    public static final Marker BEGIN_NEXTUP_FETCH_DATA_TASK
            = new Marker("startFetchNextEpisode");

    public static final Marker END_NEXTUP_FETCH_DATA_TASK
            = new Marker("endFetchNextEpisode");

    /**
     * The cancel marker appears in no sequence. Within these files, its only use is in
     * fetchDataResetConditional.
     */
    public static final Marker CANCEL_NEXTUP_FETCH_DATA_TASK
            = new Marker("cancelFetchNextEpisode");

    /**
     * Lists the begin marker itself alongside cancel, and CACHE_NEXTUP passes this set to reset.
     */
    private static Conditional fetchDataResetConditional() {
        return Conditional.or(
                Conditional.is(BEGIN_NEXTUP_FETCH_DATA_TASK),
                Conditional.is(CANCEL_NEXTUP_FETCH_DATA_TASK));
    }

    private static final MarkerMetric CACHE_NEXTUP =
            new NextUpMetric("cacheNextEpisode",
                Conditional.reset(
                    Conditional.sequence(
                        Conditional.is(BEGIN_NEXTUP_FETCH_DATA_TASK),
                        Conditional.is(END_NEXTUP_FETCH_DATA_TASK)),
                    fetchDataResetConditional()));

    /**
     * Shared by both launch metrics. It lists both starting clicks plus playback termination.
     */
    private static Conditional launchNextEpisodeResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_NEXTUP_BUTTON_CLICK),
                Conditional.is(PlaybackPrimeMarkers.PRIME_FREE_TRIAL_SIGNUP_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    private static final MarkerMetric TAP_TO_NEXTUP_LOADTIME =
            new NextUpMetric("tapToNextup",
                Conditional.reset(
                    Conditional.sequence(
                        Conditional.is(Marker.PLAYBACK_NEXTUP_BUTTON_CLICK),
                        Conditional.is(Marker.PLAYSTATE_CHANGED_TO_LAUNCH_NEXT_TITLE)),
                    launchNextEpisodeResetConditional()));

    /**
     * Starts on a marker from PlaybackPrimeMarkers and ends on Marker.PRIME_SIGNUP_LAUNCH_TITLE.
     * Its name is "NextUp-PrimeFreeTrial".
     */
    private static final MarkerMetric PRIME_FREE_TRIAL_LOADTIME =
            new NextUpMetric("PrimeFreeTrial",
                Conditional.reset(
                    Conditional.sequence(
                        Conditional.is(PlaybackPrimeMarkers.PRIME_FREE_TRIAL_SIGNUP_BUTTON_CLICK),
                        Conditional.is(Marker.PRIME_SIGNUP_LAUNCH_TITLE)),
                    launchNextEpisodeResetConditional()));

    private static class NextUpMetric extends StateMachineMetric {
        private static final String PLAYBACK_NEXT_UP = "NextUp-";

        /**
         * Prepends "NextUp-", so "cacheNextEpisode" becomes "NextUp-cacheNextEpisode".
         */
        NextUpMetric(final String subname, final Conditional conditional) {
            super(PLAYBACK_NEXT_UP + subname, conditional);
        }
    }

    /**
     * Placed after the three metrics so they are already assigned. An earlier placement would hand
     * null to the Guava builder, which throws.
     */
    public static final ImmutableList<MarkerMetric> LOADTIME_METRICS = new ImmutableList.Builder<MarkerMetric>()
        .add(CACHE_NEXTUP)
        .add(TAP_TO_NEXTUP_LOADTIME)
        .add(PRIME_FREE_TRIAL_LOADTIME)
        .build();
}
