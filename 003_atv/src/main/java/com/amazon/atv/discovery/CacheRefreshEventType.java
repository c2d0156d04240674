/*
 * Enumerates the kinds of cache refresh events, each tied to a lowercase string used in JSON, and
 * maps such a string back to its constant.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

/**
 * Type of a {@link CacheRefreshEvent}.
 */

public enum CacheRefreshEventType {

    WATCHLIST("watchlist"),

    SUBSCRIPTION("subscription"),

    OWNERSHIP("ownership"),

    DOWNLOAD("download"),

    PLAYBACK("playback");

    private final String strValue;

    private CacheRefreshEventType(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive linear search over all constants; returns null when nothing matches and
     * throws NullPointerException for a null argument.
     */
    public static CacheRefreshEventType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final CacheRefreshEventType value : CacheRefreshEventType.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
