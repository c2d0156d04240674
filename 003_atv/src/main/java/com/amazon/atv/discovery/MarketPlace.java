/*
 * Pairs each of four constants with an identifier string. forValue returns the constant whose
 * string equals the input exactly, returns null for any other string, and throws
 * NullPointerException on null.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum MarketPlace {
	JP("A1VC38T7YXB528"),
	US("ATVPDKIKX0DER"),
	GB("A1F83G8C2ARO7P"),
    DE("A1PA6795UKMFR9");
    private final String strValue;

    private MarketPlace(String strValueInput) {
        strValue = strValueInput;
    }

    public String getValue() {
        return strValue;
    }
    public static MarketPlace forValue(String strValueInput) {
        Preconditions.checkNotNull(strValueInput);
        for (MarketPlace enumValue : MarketPlace.values()) {
            if (enumValue.strValue.equals(strValueInput)) {
                return enumValue;
            }
        }
        return null;
    }
}
