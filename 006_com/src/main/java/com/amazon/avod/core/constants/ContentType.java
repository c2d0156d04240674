package com.amazon.avod.core.constants;

import com.google.common.base.Enums;
import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the different types of content.
 */
public enum ContentType {
    MOVIE("Movie"),
    EPISODE("Episode"),
    SEASON("Season"),
    SERIES("Series"),
    ;

    private final String mLoadtimeMetricsReportingKey;

    ContentType(@Nonnull final String loadtimeMetricsReportingKey) {
        mLoadtimeMetricsReportingKey = loadtimeMetricsReportingKey;
    }

    /**
     * @return the value to be used when reporting load time metrics.
     */
    public String getLoadtimeMetricsReportingKey() {
        return mLoadtimeMetricsReportingKey;
    }

    /**
     * Looks up a {@link ContentType} from a string name.
     *
     * <p>Does not throw if name isn't found; returns null instead, so the result should be checked.
     *
     * @param value The string to find
     * @return the {@link ContentType} associated with the supplied value or null if the value does not match any of
     * the entries.
     */
    @Nullable
    public static ContentType lookup(@Nullable final String value) {
        // A null value returns null without calling LOOKUP. Matching is on the exact constant
        // name, such as "MOVIE", not the reporting key "Movie".
        return (value == null) ? null : LOOKUP.apply(value);
    }

    /**
     * Enums.getIfPresent gives no value for unknown names instead of throwing, which is why
     * lookup is nullable.
     */
    private static final Function<String, ContentType> LOOKUP = value -> Enums.getIfPresent(ContentType.class, value).orNull();

    /**
     * @return true if the type is a Movie.
     */
    public static boolean isMovie(@Nonnull final ContentType type) {
        return MOVIE == type;
    }

    /**
     * @return true if the type is a single Episode.
     */
    public static boolean isEpisode(@Nonnull final ContentType type) {
        return EPISODE == type;
    }

    /**
     * @return true if the type is a Season.
     */
    public static boolean isSeason(@Nonnull final ContentType type) {
        // The helpers compare by identity, so a null type returns false rather than throwing.
        return SEASON == type;
    }

    /**
     * @return true if the type is a Series.
     */
    public static boolean isSeries(@Nonnull final ContentType type) {
        return SERIES == type;
    }
}
