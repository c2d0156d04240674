package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sort orderings.
 */
public enum SortOrder {
    /**
     * These lowercase strings are the JSON values that forValue matches against.
     */
    DESCENDING("descending"),
    ASCENDING("ascending");

    /**
     * The string value which could be serialized to JSON.
     */
    private final String strValue;

    private SortOrder(@Nonnull final String value) {
        this.strValue = value;
    }

    /**
     * Get the readable String value for this enum. This String value
     * should match how this enum value is serialized when it is used
     * within the JSON model.
     */
    @Nonnull
    public String getValue() {
        return this.strValue;
    }

    /**
     * Get an enum value based on the strValue. Useful for parsing.
     *
     * @param strValue the string value.
     * @return the corresponding {@link SortOrder} or null if no corresponding enum is found.
     */
    @Nullable
    public static SortOrder forValue(@Nonnull final String strValue) {
        // A null argument throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(strValue);

        for (final SortOrder value : SortOrder.values()) {
            // Matching is exact and case-sensitive, so "Ascending" returns null, unlike field
            // names, which the parsers match ignoring case.
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
