package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This enumeration defines the different types of pages that are supported.
 */
public enum PageType {
    WATCHLIST_PAGE("watchlist"),
    YVL_PAGE("yvl"),
    OTHER_PAGE("externalLink"),
    /**
     * See {@link BrowsePage}.
     */
    BROWSE_PAGE("browse"),
    HOME_LANDING_PAGE("home"),
    DETAIL_PAGE("detail"),
    PLAYER_PAGE("player"),
    PRIME_LANDING_PAGE("prime"),
    TV_LANDING_PAGE("tv"),
    SEARCH_PAGE("search"),
    MOVIE_LANDING_PAGE("movie");

    private final String strValue;
    private PageType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /**
     * The string representation of this enumeration value.
     */
    public String getValue() {
        return strValue;
    }

    /**
     * Parses the given string representation of an enumeration value.
     *
     * @return the enumeration value represented by the given string, or null if
     *         the given string does not represent any enumeration value
     */
    public static PageType forValue(@Nonnull final String value) {
        // A null value throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);

        for (final PageType e : PageType.values()) {
            // Exact, case-sensitive match: "browse" gives BROWSE_PAGE, while "Browse" gives null.
            if (e.strValue.equals(value)) {
                return e;
            }
        }

        // Unknown strings yield null, so callers must check the result.
        return null;
    }
}
