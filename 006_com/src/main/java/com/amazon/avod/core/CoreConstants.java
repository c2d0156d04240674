/*
 * Gathers the constants shared across the core package: brand and placeholder texts, the subtitle
 * name, rating settings, stream formats, offer type names, search filter names and values, ad
 * treatment names and offer group identifiers. The class is final and holds only static fields.
 */
package com.amazon.avod.core;

public final class CoreConstants {
    // Brand
    public static final String DOLBY51_BRAND = "Dolby 5.1";

    public static final String UNAVAILABLE_TEXT = "Unavailable";
    public static final String NOT_APPLICABLE_TEXT = "N/A";

    // Subtitles
    public static final String SUBTITLE_DISPLAY_NAME_ENGLISH = "english";

    // Ratings
    public static final int STAR_RATING_NUM_STARS = 5;
    public static final float STAR_RATING_MULTIPLIER = 10f;

    // Stream formats
    public static final String FORMAT_SD = "SD";
    public static final String FORMAT_HD = "HD";

    // Offer Types
    public static final String OFFER_TYPE_FREE = "FREE";
    public static final String OFFER_TYPE_AD_SUPPORTED = "AD_SUPPORTED";
    public static final String OFFER_TYPE_RENTAL = "RENTAL";
    public static final String OFFER_TYPE_PURCHASE = "PURCHASE";
    public static final String OFFER_TYPE_SEASON_PURCHASE = "SEASON_PURCHASE";
    public static final String OFFER_TYPE_SEASON_RENTAL = "SEASON_RENTAL";
    public static final String OFFER_TYPE_SUBSCRIPTION = "SUBSCRIPTION";
    public static final String OFFER_TYPE_TV_PASS = "TV_PASS";

    // Filter names and values
    public static final String XRAY_FILTER_NAME = "HasXray";
    /**
     * Each filter value pairs with the filter name just above it: HasXray takes "T" and
     * TimedTextLanguages takes "en-US".
     */
    public static final String XRAY_FILTER_VALUE = "T";
    public static final String CLOSED_CAPTIONS_FILTER_NAME = "TimedTextLanguages";
    public static final String CLOSED_CAPTIONS_FILTER_VALUE = "en-US";

    /**
     * This is null rather than an empty string, so callers need a null-safe comparison such as
     * Objects.equals. Calling equals on this constant throws a NullPointerException.
     */
    public static final String AD_TREATMENT_NONE = null;
    public static final String AD_TREATMENT_FIRST_EPISODE_FREE = "FirstEpisodeFree";
    public static final String AD_TREATMENT_PRIME_PRE_ROLL = "PrimePreRoll";

    /**
     * The ASIN for the prime bundle.
     */
    public static final String PRIME_OFFER_GROUP_ASIN = "B0043YVHMY";
    /**
     * Unlike the two ASIN constants around it, this offer group is a plain name.
     */
    public static final String AVOD_OFFER_GROUP = "AVOD";

    /**
     * The ASIN for the tahoe bundle.
     */
    public static final String TAHOE_OFFER_GROUP_ASIN = "B009XF0J9A";
}
