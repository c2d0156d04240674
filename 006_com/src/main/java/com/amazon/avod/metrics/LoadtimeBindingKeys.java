/*
 * String constants grouped as metrics or metadata keys and view keys, each a short uppercase
 * label.
 */
package com.amazon.avod.metrics;

public class LoadtimeBindingKeys {
	/**
	 * Metrics/Metadata
	 */
	public static final String LOADTIME_IMDB = "IMDB";
    public static final String LOADTIME_OFFERS = "OFFERS";
    public static final String LOADTIME_DETAILS = "DETAILS";
    public static final String LOADTIME_SIMS = "SIMS";
    public static final String LOADTIME_CUSTOMER_REVIEWS = "CUST_REVIEW";
    public static final String LOADTIME_SPINNER = "SPINNER";
    
	/**
	 * View
	 */
	public static final String LOADTIME_WATCH_BUTTONS = "WATCH_BUTTONS";
	/**
	 * Several values differ from their constant names, such as HERO and OWNERSHIP, so compare
	 * against the constants rather than spelled-out names.
	 */
	public static final String LOADTIME_HERO_IMAGE = "HERO";
    public static final String LOADTIME_EPISODE_LIST = "EPISODE_LIST";
    public static final String LOADTIME_SEASON_LIST = "SEASON_LIST";
    public static final String LOADTIME_OWNERSHIP_BANNER = "OWNERSHIP";
    public static final String LOADTIME_IMAGE = "IMAGE";
}
