/*
 * Closed set of action kinds, each tied to its wire string.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum ActionType {
    NAVIGATIONAL("navigational"),

    REMOVE("remove")
    ;

    private final String strValue;

    private ActionType(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive lookup: "remove" gives REMOVE and "Remove" gives null. A null argument
     * throws NullPointerException from checkNotNull.
     */
    public static ActionType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final ActionType hint : values()) {
            if (hint.strValue.equals(value)) {
                return hint;
            }
        }
        return null;
    }
}
