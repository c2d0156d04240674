package com.amazon.avod.media;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Classifies the MIME types of media files (for example the files an ad offers).
 */
public final class MimeTypes {
    private static final String IMAGE_PREFIX = "image/";
    private static final String VIDEO_PREFIX = "video/";

    private MimeTypes() {
        // static helpers only
    }

    /**
     * @return true if the MIME type names an image (e.g. image/jpeg)
     */
    public static boolean isImageType(@Nullable final String mimeType) {
        return hasPrefix(mimeType, IMAGE_PREFIX);
    }

    /**
     * @return true if the MIME type names a video (e.g. video/mp4)
     */
    public static boolean isVideoType(@Nullable final String mimeType) {
        return hasPrefix(mimeType, VIDEO_PREFIX);
    }

    private static boolean hasPrefix(@Nullable final String mimeType, final String prefix) {
        return mimeType != null && mimeType.trim().toLowerCase(Locale.US).startsWith(prefix);
    }
}
