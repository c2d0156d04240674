package com.amazon.avod.perf;

/**
 * Markers that start the measurement of a detail page launched from another application.
 */
public final class DetailPageExternalLaunchStartMarkers {
    /** The intent from the other application reached the app; its extra is a {@link DetailPageExternalLaunchExtra}. */
    public static final Marker EXTERNAL_DP_LAUNCH_INTENT_RECEIVED = new Marker("EXTERNAL_DP_LAUNCH_INTENT_RECEIVED");

    private DetailPageExternalLaunchStartMarkers() {
    }
}
