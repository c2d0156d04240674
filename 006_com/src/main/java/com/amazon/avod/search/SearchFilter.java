package com.amazon.avod.search;

/**
 * SearchConfig maps the config strings "xray", "cc", "prime" and "avod" to these constants. Adding
 * a constant needs a new mapping entry there.
 */
public enum  SearchFilter {

    /**
     * Filter for searching X-Ray enabled items
     */
    XRAY,

    CC,

    /**
     * Filters Prime Titles
     */
    PRIME,

    /**
     * Filter AvOD titles
     */
    AVOD,

}
