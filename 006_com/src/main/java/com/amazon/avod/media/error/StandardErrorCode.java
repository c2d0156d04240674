package com.amazon.avod.media.error;

/**
 * Errors that are not specific to a service or to DRM.
 */
public enum StandardErrorCode implements MediaErrorCode {
    UNKNOWN_ERROR,
    NETWORK_ERROR,
    DATA_CONNECTION_UNAVAILABLE,
    CDN_ERROR,
    DISK_FULL,
    DISK_IO_ERROR,
    FILE_MISSING,
    MEDIA_EJECTED,
    ANDROID_MEDIAPLAYER_ERROR;

    @Override
    public String getName() {
        return name();
    }
}
