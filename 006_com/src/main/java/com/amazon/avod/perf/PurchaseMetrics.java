package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A static class to hold all of the purchase-related metrics.
 */
public class PurchaseMetrics {

    //
    // Metric names w/ constants
    //

    /**
     * A metric that reports when a purchase was successful. The timer is started on
     * START_PURCHASE and finishes with the final marker of a successful purchase.
     */
    private static final String PURCHASE_SUCCESS = "PurchaseSuccess";
    /**
     * START_PURCHASE is both the first step and the reset condition, so a second start before an
     * outcome restarts timing from the latest start. The three purchase metrics share this shape
     * and differ only in the ending marker.
     */
    private static final MarkerMetric PURCHASE_SUCCESS_METRIC =
        new StateMachineMetric(
            PURCHASE_SUCCESS,
            // When we see START marker start the timer and don't reset until seeing SUCCESS marker
            Conditional.reset(
                Conditional.sequence(
                    Conditional.is(PurchaseMarkers.START_PURCHASE),
                    Conditional.is(PurchaseMarkers.SUCCESSFUL_PURCHASE)
                ),
                // Reset at the start
                Conditional.is(PurchaseMarkers.START_PURCHASE)
        ));

    /**
     * A metric that reports when a purchase failed due to failure on submission. The timer is
     * started on START_PURCHASE and finishes with the final marker of a purchase failed on
     * submission.
     */
    private static final String PURCHASE_SUBMIT_FAILED = "PurchaseSubmitFailed";
    private static final MarkerMetric PURCHASE_SUBMIT_FAILED_METRIC =
        new StateMachineMetric(
            PURCHASE_SUBMIT_FAILED,
            // When we see START marker start the timer and don't reset until seeing FAILED marker
            Conditional.reset(
                Conditional.sequence(
                    Conditional.is(PurchaseMarkers.START_PURCHASE),
                    Conditional.is(PurchaseMarkers.FAILED_SUBMIT)
                ),
                // Reset at the start
                Conditional.is(PurchaseMarkers.START_PURCHASE)
        ));

    /**
     * A metric that reports when a purchase failed due to failure on response resolution. The timer is
     * started on START_PURCHASE and finishes with the final marker of a purchase failed after passing
     * submission but failing in any way during response resolution.
     */
    private static final String PURCHASE_RESOLUTION_FAILED = "PurchaseResolutionFailed";
    private static final MarkerMetric PURCHASE_RESOLUTION_FAILED_METRIC =
        new StateMachineMetric(
            PURCHASE_RESOLUTION_FAILED,
            // When we see START marker start the timer and don't reset until seeing FAILED marker
            Conditional.reset(
                Conditional.sequence(
                    Conditional.is(PurchaseMarkers.START_PURCHASE),
                    Conditional.is(PurchaseMarkers.FAILED_RESOLUTION)
                ),
                // Reset at the start
                Conditional.is(PurchaseMarkers.START_PURCHASE)
        ));

    /**
     * These are single stateful instances. Passing METRICS to Profiler.registerMetrics twice
     * stores each one twice, so each is notified twice per trigger.
     */
    public static final List<MarkerMetric> METRICS = new ImmutableList.Builder<MarkerMetric>()
            .add(PURCHASE_SUCCESS_METRIC)
            .add(PURCHASE_SUBMIT_FAILED_METRIC)
            .add(PURCHASE_RESOLUTION_FAILED_METRIC)
            .build();
}
