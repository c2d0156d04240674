/*
 * Maps the exact upper-case strings SEASON, EPISODE, MOVIE and SHOW to enum constants and back.
 */
package com.amazon.atv.title.v1.fragment.catalog.v1;

import com.google.common.base.Preconditions;

public enum TitleType {
    SEASON("SEASON"), EPISODE("EPISODE"), MOVIE("MOVIE"), SHOW("SHOW");


    private final String strValue;

    TitleType( final String strValue ) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan: "MOVIE" returns MOVIE, while "movie" or any unknown string
     * returns null, and a null argument throws NullPointerException.
     */
    public static TitleType forValue( final String strValue ) {
        Preconditions.checkNotNull( strValue );
        for ( TitleType value : values() ) {
            if ( value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
