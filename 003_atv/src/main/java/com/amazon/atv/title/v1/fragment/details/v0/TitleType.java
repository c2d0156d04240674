package com.amazon.atv.title.v1.fragment.details.v0;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each constant carries the lowercase string that stands for it in parsed JSON, and getValue
 * returns that string.
 */
public enum TitleType {
    SEASON("season"),
    EPISODE("episode"),
    MOVIE("movie"),
    SHOW("show"),
    ;

    private final String strValue;

    TitleType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Try to find an instance of the enumeration type based on a string value.
     *
     * @param strValue The string value corresponding to an instance of the enumeration type.
     * @return The instance of the enumeration type, or null if no match was found.
     */
    @Nullable
    public static TitleType forValue(@Nonnull final String strValue) {
        Preconditions.checkNotNull(strValue);
        // The match is exact and case-sensitive: "movie" yields MOVIE, "Movie" yields null.
        for (TitleType t : TitleType.values()) {
            if (t.strValue.equals(strValue)) {
                return t;
            }
        }
        return null;
    }
}
