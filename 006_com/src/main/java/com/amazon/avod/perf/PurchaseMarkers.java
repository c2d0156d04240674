/*
 * Holds the purchase-flow markers that PurchaseMetrics matches, timing from START_PURCHASE until
 * one success or failure outcome marker.
 */
package com.amazon.avod.perf;

public class PurchaseMarkers {
    /**
     * PurchaseMetrics uses this marker both to begin each purchase sequence and as its reset
     * condition.
     */
    public static final Marker START_PURCHASE = new Marker("PURCHASE_START_PURCHASE");
    public static final Marker FAILED_SUBMIT = new Marker("PURCHASE_FAILED_SUBMIT");
    public static final Marker FAILED_RESOLUTION = new Marker("PURCHASE_FAILED_RESOLUTION");
    public static final Marker SUCCESSFUL_PURCHASE = new Marker("PURCHASE_SUCCESSFUL_PURCHASE");
}
