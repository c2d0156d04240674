package com.amazon.avod.media;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The audio formats a title can be played or downloaded in.
 */
public enum AudioFormat {
    /** Two channel audio. */
    STEREO,
    /** Dolby Digital (Plus) 5.1 surround audio. */
    AC_3_5_1;

    /**
     * Parses a stored format name, as written by {@link #name()}. Rows stored before the format was
     * recorded hold no name, and are stereo.
     *
     * @param formatName the stored name, possibly null or empty
     * @return the matching format
     * @throws IllegalArgumentException if the name is not empty and names no format
     */
    @Nonnull
    public static AudioFormat fromString(@Nullable final String formatName) {
        if (formatName == null || formatName.trim().isEmpty()) {
            return STEREO;
        }
        return valueOf(formatName.trim());
    }
}
