/*
 * Enumerates the smartlist types, each mapped to the string identifier used as a key elsewhere,
 * for example in the listener lookups of SmartlistChangeManager.
 */
package com.amazon.avod.smartlist;

/**
 * Constants for Smartlist filtering.
 */
public class SmartlistConstants {
    public enum ListType {
        WATCHLIST("AIV:Watchlist"),
        NEXTUP("AIV:NextUp"),
        RECENTLY_WATCHED("AIV:RecentlyWatched"),
        RECOMMENDATIONS("AIV:Recommendations"),
        YVL("AIV:YVL");

        private final String mValue;
        private ListType(final String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }
    }
}
