package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum SectionType {

    BOTTOM("bottom"),

    RIGHT("right"),

    TOP("top"),

    LEFT("left"),

    CENTER("center");

    private final String strValue;

    SectionType(String strValue) {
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
    public static SectionType forValue(String strValue) {
        // A null argument throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(strValue);

        // Matching is exact and case-sensitive against the lowercase strings above, so "TOP" or
        // "Top" returns null.
        for (final SectionType enumValue : values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }

        return null;
    }
}
