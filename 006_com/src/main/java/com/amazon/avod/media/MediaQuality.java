package com.amazon.avod.media;

import javax.annotation.Nonnull;

/**
 * The quality levels a title can be streamed, cached or downloaded at, from the lowest to the
 * highest.
 */
public enum MediaQuality {
    LOW(0),
    MEDIUM(1),
    HIGH(2),
    HIGHEST(3);

    /**
     * The code that is persisted for this quality (for example the requested download quality).
     */
    private final int mIntValue;

    MediaQuality(final int intValue) {
        mIntValue = intValue;
    }

    /**
     * @param quality the quality
     * @return the persisted code of the given quality
     */
    public static int getIntValue(@Nonnull final MediaQuality quality) {
        return quality.mIntValue;
    }

    /**
     * @param intValue a code returned by {@link #getIntValue(MediaQuality)}
     * @return the quality stored under that code
     * @throws IllegalArgumentException if no quality has that code
     */
    @Nonnull
    public static MediaQuality getOptionFromInt(final int intValue) {
        for (final MediaQuality quality : values()) {
            if (quality.mIntValue == intValue) {
                return quality;
            }
        }
        throw new IllegalArgumentException("Unknown media quality code " + intValue);
    }
}
