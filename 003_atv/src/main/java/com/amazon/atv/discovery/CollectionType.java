/*
 * Lists the collection kinds with the exact strings used in JSON and maps a string back to its
 * constant.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum CollectionType {
    TILE("tile"),
    HERO_CAROUSEL("heroCarousel"),
    SEEDED_CAROUSEL("seededCarousel"),
    GRID_PREVIEW("gridPreview"),
    SELECTABLE_TEXT_LINKS("selectableTextLinks"),
    SEEDED_GRID_PREVIEW("seededGridPreview"),
    VERTICAL_LIST("verticalList"),
    CAROUSEL("carousel")
    ;

    private final String strValue;

    CollectionType(final String str) {
        this.strValue = str;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Scans every constant and compares case-sensitively. A null argument fails checkNotNull, and
     * an unmatched string such as "grid" returns null instead of throwing.
     */
    public static CollectionType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        
        for(final CollectionType enumValue : CollectionType.values()) {
            if(enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }

        return null;
    }

}
