package com.amazon.avod.perf;

/**
 * Markers triggered by the service clients.
 */
public final class ServiceClientMarkers {
    /** The cached server configuration had expired and was fetched again. */
    public static final Marker EXPIRED_SERVER_CONFIG = new Marker("EXPIRED_SERVER_CONFIG");

    private ServiceClientMarkers() {
    }
}
