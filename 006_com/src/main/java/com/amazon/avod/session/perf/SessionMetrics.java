/*
 * Defines the four session retrieval metrics, one per retriever type (DCM or cookie) and per
 * outcome (success or failure), and exposes them only through METRICS. Each one is a
 * PrefixedMetric, which is a StateMachineMetric named by SessionTags.fullName. Its Conditional
 * comes from retrievalConditional, which chains the start marker, the retriever-type marker and
 * the outcome marker.
 */
package com.amazon.avod.session.perf;

import com.amazon.avod.perf.Conditional;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.MarkerMetric;
import com.amazon.avod.perf.StateMachineMetric;
import com.amazon.avod.session.SessionRetrieverType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Contains Performance metrics and definition for all session retrieval processes.
 */
public class SessionMetrics {
    /**
     * Metrics for measuring session retrievals. These are private and exposed only through
     * the {@link #METRICS} list below.
     */
    private static final MarkerMetric
        DCM_RETRIEVAL_SUCCESS = new PrefixedMetric("RetrievalSuccess", SessionRetrieverType.DCM,
            retrievalConditional(SessionTags.RETRIEVER_TYPE_DCM, SessionTags.RETRIEVAL_SUCCESS)),
        DCM_RETRIEVAL_FAILURE = new PrefixedMetric("RetrievalFailure", SessionRetrieverType.DCM,
            retrievalConditional(SessionTags.RETRIEVER_TYPE_DCM, SessionTags.RETRIEVAL_FAILURE)),
        COOKIE_RETRIEVAL_SUCCESS = new PrefixedMetric("RetrievalSuccess", SessionRetrieverType.COOKIE,
            retrievalConditional(SessionTags.RETRIEVER_TYPE_COOKIE, SessionTags.RETRIEVAL_SUCCESS)),
        COOKIE_RETRIEVAL_FAILURE = new PrefixedMetric("RetrievalFailure", SessionRetrieverType.COOKIE,
            retrievalConditional(SessionTags.RETRIEVER_TYPE_COOKIE, SessionTags.RETRIEVAL_FAILURE));

    /**
     * Holds all four private metrics, in this order, so a new metric must be added here as well or
     * no caller can reach it.
     */
    public static final List<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder()
            .add(DCM_RETRIEVAL_SUCCESS)
            .add(DCM_RETRIEVAL_FAILURE)
            .add(COOKIE_RETRIEVAL_SUCCESS)
            .add(COOKIE_RETRIEVAL_FAILURE)
            .build();


    /**
     * Subclasses StateMachineMetric only to build the qualified name from a simple name plus the
     * retriever type.
     */
    private static class PrefixedMetric extends StateMachineMetric {
        PrefixedMetric(@Nonnull final String metricName,
                       @Nonnull final SessionRetrieverType type,
                       @Nonnull final Conditional conditional) {
            // For example, "RetrievalFailure" with COOKIE becomes
            // "SessionMetric-RetrievalFailure-COOKIE", so each type and outcome pair gets its own
            // name.
            super(SessionTags.fullName(metricName, type), conditional);
        }
    }

    /**
     * Both metrics of one retriever type share the start and type markers and differ only in the
     * end marker, which keeps success and failure apart.
     */
    private static final Conditional retrievalConditional(
            @Nonnull final Marker retrieverTypeMarker, @Nonnull final Marker endTypeMarker) {
        // The start marker also serves as the reset condition, so the sequence is wrapped with the
        // same marker that opens it.
        return Conditional.reset(
                Conditional.sequence(
                        Conditional.is(SessionTags.RETRIEVAL_START),
                        Conditional.is(retrieverTypeMarker),
                        Conditional.is(endTypeMarker)),
                Conditional.is(SessionTags.RETRIEVAL_START));
    }
}
