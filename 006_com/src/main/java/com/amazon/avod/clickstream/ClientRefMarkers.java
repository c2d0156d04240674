/*
 * Holds fixed refMarker fragments: a no-analytics marker, short prefixes naming the page an event
 * comes from, and suffixes naming the page a navigation leads to.
 */
package com.amazon.avod.clickstream;

public class ClientRefMarkers {
    // Marker used when no refMarker should be reported.
    public static final String NO_ANALYTICS = "no_analytics";

    /**
     * Codes for the page where an event starts. Most match the navigation suffix for the same
     * page, but the watchlist prefix is wtlp while its suffix is wtl.
     */
    public static class PagePrefixes {
        public static final String DETAIL = "dp";
        public static final String DETAIL_MOVIE = "dp_mv";
        public static final String DETAIL_SEASON = "dp_seas";
        public static final String WATCHLIST = "wtlp";
        public static final String WEBVIEW = "web";
        public static final String LIBRARY = "yvl";
        public static final String SEARCH = "sr";
        public static final String BROWSE = "br";
        public static final String HOME = "hm";
        public static final String CAST_DETAIL = "cdp";
        public static final String HELP = "hp";
        public static final String SWITCH_ACCOUNT = "act_swtch";

        public static final String PRIME_FREE_TRIAL_SIGNUP = "pft";

        public static final String WAN_LEARN_MORE = "hp_wan";
    }

    /**
     * Codes for the destination page of a navigation event.
     */
    public static class NavigationSuffixes {
        public static final String GO_TO_DETAIL = "dp";
        public static final String GO_TO_BROWSE = "br";
        public static final String GO_TO_LIBRARY = "yvl";
        public static final String GO_TO_SEARCH = "sr";
        public static final String GO_TO_WATCHLIST = "wtl";
        public static final String GO_TO_WEBVIEW = "web";
        public static final String GO_TO_HOME = "hm";
        /**
         * Cast detail is bio as a destination but cdp as a page prefix.
         */
        public static final String GO_TO_CAST_DETAIL = "bio";
        public static final String GO_TO_HELP = "hp";
        public static final String GO_TO_SWITCH_ACCOUNT = "act_swtch";

        public static final String GO_TO_PRIME_FREE_TRIAL_SIGNUP = "pft";

        public static final String GO_TO_WAN_LEARN_MORE = "hp_wan";
    }
}
