package com.amazon.avod.media.error;

/**
 * Errors returned by the playback resource and URL vending services.
 */
public enum ServiceErrorCode implements MediaErrorCode {
    SERVICE_ERROR,
    TEMPORARILY_UNAVAILABLE,
    INVALID_GEO_IP,
    NO_AVAILABLE_ONLINE_STREAMS,
    NO_AVAILABLE_DOWNLOAD_RIGHTS;

    @Override
    public String getName() {
        return name();
    }
}
