package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

/**
 * These are roles that a person can have for one or more Videos in which they worked.
 */
public enum Role {

    DIRECTOR("director"),

    PRODUCER("producer"),

    ARTIST("artist"),

    ACTOR("actor");

    private final String strValue;

    Role(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Maps a string to an existing enumeration value.
     *
     * @param strValue Value to be mapped to an existing enumeration value.
     * @return Corresponding enumeration value, or null if there is none.
     */
    public static Role forValue(String strValue) {
        // A null argument throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(strValue);

        // Matching is exact and case-sensitive against the lowercase strings above, so "Actor"
        // returns null rather than ACTOR.
        for (final Role enumValue : values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }

        return null;
    }
}
