/*
 * Lists twelve link kinds, each paired with the exact string used for it in JSON. forValue matches
 * case-sensitively, so "externalApp" gives EXTERNALAPP and "externalapp" gives null, and a null
 * argument throws NullPointerException.
 */
package com.amazon.atv.discovery;

import com.google.common.base.Preconditions;

public enum LinkType {
    DEREGISTER("deregister"),
    BROWSE("browse"),
	PLAYER("player"),
    SEARCH("search"),
    PRIME("prime"),
    WATCHLIST("watchlist"),
    YVL("yvl"),
    DETAIL("detail"),
    EXTERNALAPP("externalApp"),
    EXTERNALLINK("externalLink"),
    REGISTER("register"),
    LANDING("landing");
	
    private final String strValue;

    private LinkType(String strValueInput) {
        strValue = strValueInput;
    }

    public String getValue() {
        return strValue;
    }

    public static LinkType forValue(String strValueInput) {
        Preconditions.checkNotNull(strValueInput);
        for (LinkType enumValue : LinkType.values()) {
            if (enumValue.strValue.equals(strValueInput)) {
                return enumValue;
            }
        }
        return null;
    }
}
