package com.amazon.avod.media.framework.util;

import android.net.Uri;

import com.google.common.base.Strings;

import javax.annotation.Nullable;

/**
 * Helpers for the URLs the media framework plays from.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * @return true if the URL names something on this device (a file or content URI, or a plain
     *         path) rather than a remote resource.
     */
    public static boolean isLocal(@Nullable final String url) {
        if (Strings.isNullOrEmpty(url)) {
            return false;
        }
        final String scheme = Uri.parse(url).getScheme();
        return scheme == null || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
    }
}
