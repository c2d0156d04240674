/*
 * Records how long CMS work takes as timer metrics, all under domain "AIV", component "ATVAndroid"
 * and metric "Runtime". The public methods only differ in how they build the event name before
 * calling recordRuntime. Action timings use the action's class name, dispatch timings use the
 * DispatchType name, and connection timing uses one fixed event.
 */
package com.amazon.avod.cms;

import com.amazon.avod.metrics.MetricsCollector;

/**
 * A wrapper class for collecting CMS specific metrics data.
 */
public final class CMSMetricsCollector {
    private static final String DOMAIN = "AIV";
    private static final String COMPONENT = "ATVAndroid";
    private static final String EVENT_NAME_FORMAT = "CMS-%s";
    private static final String RUNTIME_METRIC = "Runtime";
    /**
     * The outer format is applied once when the class loads, giving "CMS-Dispatch-%s".
     * recordDispatchTime fills that second placeholder.
     */
    private static final String DISPATCH_EVENT_NAME_FORMAT = String.format(EVENT_NAME_FORMAT, "Dispatch-%s");
    /**
     * Fixed event name "CMS-ObtainConnection".
     */
    private static final String CONNECTION_EVENT = String.format(EVENT_NAME_FORMAT, "ObtainConnection");

    private final MetricsCollector mMetricsCollector;

    /**
     * Dispatch types to collect metrics for.
     */
    public enum DispatchType {
        /**
         * Each constant's string becomes the suffix of its dispatch event name, so renaming one
         * changes the reported metric name.
         */
        OPEN_MOVIE_DP("OpenMovieDetailPage"),
        OPEN_SEASON_DP("OpenSeasonDetailPage"),
        START_PLAYBACK("StartPlayback"),
        SHOW_NO_CONNECTIVITY("ShowNoConnectivity"),
        SHOW_CONFIRM_ARCHIVE("ShowConfirmArchive");

        private final String mName;

        DispatchType(final String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The constructor for creating this instance of the metrics collector.
     * @param metricsCollector The shared metrics collector for metrics collections.
     */
    public CMSMetricsCollector(final MetricsCollector metricsCollector) {
        mMetricsCollector = metricsCollector;
    }

    /**
     * Called to record the run time of the given {@link CMSAction}.
     * @param cmsAction The action to record timing for.
     * @param durationMillis Amount of time for executing the given cmsAction.
     */
    public void recordActionRuntime(final CMSAction cmsAction, final long durationMillis) {
        // The event is named after the runtime class of the action. For example, a CMSPurger is
        // recorded as "CMS-CMSPurger", so renaming an action class renames its metric.
        final String eventName = String.format(EVENT_NAME_FORMAT, cmsAction.getClass().getSimpleName());
        recordRuntime(eventName, durationMillis);
    }

    /**
     * Called to record the time necessary to obtain a {@code CMSServer} connection.
     * @param durationMillis Amount of time for obtaining the connection.
     */
    public void recordConnectionTime(final long durationMillis) {
        recordRuntime(CONNECTION_EVENT, durationMillis);
    }

    /**
     * Called to record the amount of time to process a given dispatch action.
     * @param dispatchType The type of dispatch to record.
     * @param durationMillis Amount of time for processing the given dispatch event.
     */
    public void recordDispatchTime(final DispatchType dispatchType, final long durationMillis) {
        // For example, START_PLAYBACK is recorded as "CMS-Dispatch-StartPlayback".
        final String eventName = String.format(DISPATCH_EVENT_NAME_FORMAT, dispatchType.getName());
        recordRuntime(eventName, durationMillis);
    }

    private void recordRuntime(final String eventName, final long durationMillis) {
        // The duration is passed on unchanged as a timer in milliseconds.
        mMetricsCollector.recordTimer(DOMAIN, COMPONENT, eventName, RUNTIME_METRIC, durationMillis);
    }
}
