package com.amazon.avod.media.playback;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Classifies the MIME types of decoded media formats.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    /**
     * @return true for audio formats (audio/...)
     */
    public static boolean isAudio(@Nullable final String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("audio/");
    }

    /**
     * @return true for video formats (video/...)
     */
    public static boolean isVideo(@Nullable final String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("video/");
    }
}
