package com.amazon.avod.session.perf;

import com.amazon.avod.perf.Marker;
import com.amazon.avod.session.SessionRetrieverType;

import javax.annotation.Nonnull;

/**
 * Contains markers and tags for all session retrieval processes.
 */
public class SessionTags {
    /**
     * Same text as the metric names SessionMetrics passes to fullName.
     */
    static final String
        METRIC_RETRIEVAL_FAILURE = "RetrievalFailure",
        METRIC_RETRIEVAL_SUCCESS = "RetrievalSuccess";

    private static final String PREFIX = "SessionMetric-";

    /**
     * Evaluates to "SessionMetric-Initialization". PREFIX is a compile-time constant, so
     * declaration order does not matter here.
     */
    public static final String TRACE_INITIALIZATION = fullName("Initialization");

    public static final Marker RETRIEVAL_START = new Marker("SESSION_RETRIEVAL_START"),
        RETRIEVAL_SUCCESS = new Marker("SESSION_RETRIEVAL_SUCCESS"),
        RETRIEVAL_FAILURE = new Marker("SESSION_RETRIEVAL_FAILURE"),

        RETRIEVER_TYPE_DCM = new Marker("SESSION_RETRIEVER_TYPE_DCM"),
        RETRIEVER_TYPE_COOKIE = new Marker("SESSION_RETRIEVER_TYPE_COOKIE");

    /**
     * Get the full name of a specific metric name so that the correct combination of tags
     * and marker references can be collected for a metric
     *
     * @param metricName the simple name of the metric
     * @param type the specific {@link SessionRetrieverType} that was used when getting the session
     * @return the fully qualified metric name.
     */
    static String fullName(@Nonnull final String metricName, @Nonnull final SessionRetrieverType type) {
        // For example, ("RetrievalFailure", COOKIE) gives "SessionMetric-RetrievalFailure-COOKIE".
        // SessionMetrics builds its metric names through this.
        return fullName(metricName) + '-' + type.name();
    }

    static String fullName(@Nonnull final String metricName) {
        return PREFIX + metricName;
    }
}
