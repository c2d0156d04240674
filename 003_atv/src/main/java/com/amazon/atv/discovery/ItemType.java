/*
 * Lists the four item kinds, each paired with the exact string used for it in JSON. forValue
 * matches case-sensitively, returns null for an unknown string and throws NullPointerException for
 * null.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum ItemType {
    TEXT_LINK("textLink"),
    PERSON("person"),
    IMAGE_LINK("imageLink"),
    TITLE_CARD("titleCard");

    private final String strValue;

    private ItemType(String strValueInput) {
        strValue = strValueInput;
    }

    public String getValue() {
        return strValue;
    }

    public static ItemType forValue(String strValueInput) {
        Preconditions.checkNotNull(strValueInput);
        for (ItemType enumValue : ItemType.values()) {
            if (enumValue.strValue.equals(strValueInput)) {
                return enumValue;
            }
        }
        return null;
    }
}
