package com.amazon.avod.cms;

/**
 * Defines the string constants corresponding to the CMS verbs which trigger actions in the app.
 */
class CMSVerbs {
    /**
     * Three values carry a colon-separated qualifier, so OPEN, OPEN_FAVOURITE and OPEN_SEARCH are
     * distinct verbs.
     */
    public static final String ARCHIVE = "archive";
    public static final String CAROUSEL_ADD = "notify:carousel_add";
    public static final String CAROUSEL_REMOVE = "notify:carousel_remove";
    public static final String DELETE = "delete";
    public static final String EXPLORE = "explore";
    public static final String OPEN = "open";
    public static final String OPEN_FAVOURITE = "open:favorite";
    public static final String OPEN_SEARCH = "open:search_result";
}
