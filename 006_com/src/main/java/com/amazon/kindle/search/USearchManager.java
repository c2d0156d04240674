/*
 * Holds only public string constants, mostly short key names such as "prefix", "term", "query",
 * "icon", "text" and "limit", plus one fixed search intent URI; the class has no methods or state,
 * so callers read the values directly.
 */
package com.amazon.kindle.search;

public class USearchManager {
    public static final String SEARCH_PREFIX = "prefix";
    public static final String SEARCH_SUGGESTION = "term";
    public static final String SEARCH_QUERY = "query";

    /**
     * An Android intent URI that sets only the GLOBAL_SEARCH action, with no data, category or
     * extras.
     */
    public static final String SEARCH_INTENT_URI = "intent:#Intent;action=android.search.action.GLOBAL_SEARCH;end";

    public static final String SEARCH_ALIAS = "alias";
    public static final String ICON = "icon";
    public static final String DATA_ID = "did";
    public static final String INTENT_URI = "intentUri";
    public static final String CATEGORY = "category";
    public static final String VERB = "verb";
    public static final String UNIT = "unit";
    public static final String STORE = "store";
    public static final String LIBRARY = "library";
    public static final String SUBTITLE1 = "stext";
    public static final String SUBTITLE2 = "sstext";
    public static final String TITLE = "text";

    public static final String WEB = "web";

    public static final String LIMIT = "limit";

    public static final String RESULT_TYPE = "rtype";

    public static final String STATE = "state";

    public final static String DOMAIN = "domain";
}
