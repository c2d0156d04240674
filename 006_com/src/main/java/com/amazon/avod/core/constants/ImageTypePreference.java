package com.amazon.avod.core.constants;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The image types of a title format, best first, by the content type of the title: a title shows
 * the cover art made for its own kind of content before more general art.
 */
public final class ImageTypePreference {

    public static final String COVER_ART_MOVIE = "COVER_ART_MOVIE";
    public static final String COVER_ART_TV = "COVER_ART_TV";
    public static final String COVER_ART_EPISODE = "COVER_ART_EPISODE";
    public static final String COVER_ART = "COVER_ART";

    private static final ImmutableList<String> MOVIE_ORDER = ImmutableList.of(COVER_ART_MOVIE, COVER_ART);
    private static final ImmutableList<String> EPISODE_ORDER =
            ImmutableList.of(COVER_ART_EPISODE, COVER_ART_TV, COVER_ART);
    private static final ImmutableList<String> TV_ORDER = ImmutableList.of(COVER_ART_TV, COVER_ART);
    private static final ImmutableList<String> DEFAULT_ORDER = ImmutableList.of(COVER_ART);

    private ImageTypePreference() {
    }

    /**
     * @param contentType the content type of the title; null if unknown.
     * @return the image types to look for, best first.
     */
    @Nonnull
    public static ImmutableList<String> getPreferenceOrder(@Nullable final ContentType contentType) {
        if (contentType == null) {
            return DEFAULT_ORDER;
        }
        switch (contentType) {
            case MOVIE:
                return MOVIE_ORDER;
            case EPISODE:
                return EPISODE_ORDER;
            case SEASON:
            case SERIES:
                return TV_ORDER;
            default:
                return DEFAULT_ORDER;
        }
    }
}
