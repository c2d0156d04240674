package com.amazon.avod.media.framework.util;

import java.net.URL;

import javax.annotation.Nullable;

/**
 * Helpers for the URLs the media framework plays from.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * @return true if the URL names a file on this device rather than a remote resource.
     */
    public static boolean isLocal(@Nullable final URL url) {
        return url != null && "file".equalsIgnoreCase(url.getProtocol());
    }
}
