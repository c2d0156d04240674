/*
 * Column names and MIME types for item cursors, kept as plain strings grouped by topic, with _ID
 * and _COUNT inherited from BaseColumns. Several string values do not match their constant names;
 * for example, BOUGHT is "in_yvl" and IS_PRIME_DOWNLOAD is "has_prime_ownership". Callers should
 * therefore read columns through these constants.
 */
package com.amazon.avod.provider;

import android.provider.BaseColumns;

public class ItemMetadata implements BaseColumns {

    /**
     * The content type of this Cursor.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.avod.item";
    /**
     * Directory type for a set of items, paired with the single-row type above; the cursor.dir and
     * cursor.item prefixes follow the Android convention for many rows versus one row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.avod.item";

    // Basic catalog metadata
    public static final String ASIN  = "asin";
    /**
     * Several of these names serve as cursor columns in LightWeightItemCursor.COLUMNS, which also
     * adds two literal column names of its own.
     */
    public static final String TITLE = "title";
    public static final String RUNTIME = "runtime";
    public static final String SERIES_TITLE = "seriestitle";
    public static final String SERIES_ASIN = "series_asin";
    public static final String SEASON_TITLE = "seasontitle";
    public static final String SEASON_ASIN = "season_asin";
    public static final String SEASON_NUMBER = "season_number";
    public static final String EPISODE_NUMBER = "episode_number";
    public static final String CONTENTTYPE  = "contenttype";
    public static final String SUBSCRIPTION = "subscription";
    public static final String SYNOPSIS = "synopsis";
    public static final String RELEASE_DATE = "release_date";
    
 // Basic catalog metadata
    public static final String PREVIEW_FILE_SIZE = "preview_file_size";
    public static final String CONTENT_FILE_SIZE = "content_file_size";
    
    // Title Deep Metadata 
    public static final String IS_ADULT_CONTENT = "is_adult_content";
    /**
     * The column string is "regulatoryrating", not the constant's name.
     */
    public static final String MPAA_RATING = "regulatoryrating";
    public static final String XRAY_DATA_URL = "xray_data_url";
    public static final String IMDB_DATA_URL = "imdb_data_url";
    
    // Amazon Ratings
    public static final String AMAZON_RATING = "amazon_rating";
    public static final String AMAZON_RATING_COUNT = "amazon_rating_count";

    // Images
    public static final String IMAGE_URL = "image_url";
    public static final String HERO_IMAGE_URL = "hero_image_url";
    /**
     * These size columns accompany IMAGE_URL; LightWeightItemCursor fills them from the item's
     * image width and height.
     */
    public static final String IMAGE_WIDTH = "image_width";
    public static final String IMAGE_HEIGHT = "image_height";

    // Format/offer data
    public static final String FORMAT_TYPE = "formattype";
    public static final String OFFER_TYPE = "offertype";

    // Prime Metadata
    public static final String IS_PRIME_DOWNLOAD = "has_prime_ownership";
    /**
     * LightWeightItemCursor writes these emblem flags as 1 or 0, not as booleans.
     */
    public static final String SHOW_HD_EMBLEM = "has_hd_offer";
    public static final String SHOW_PRIME_EMBLEM = "has_prime_offer";

    // Pricing Information
    public static final String SD_PURCHASE_ASIN = "sd_purchase_asin";
    /**
     * Each format and purchase-or-rental combination has its own ASIN column and price column, so
     * a row can describe up to four paid offers besides the prime offer.
     */
    public static final String SD_PURCHASE_PRICE = "sd_purchase_price";
    public static final String SD_RENTAL_ASIN = "sd_rental_asin";
    public static final String SD_RENTAL_PRICE = "sd_rental_price";
    public static final String HD_PURCHASE_ASIN = "hd_purchase_asin";
    public static final String HD_PURCHASE_PRICE = "hd_purchase_price";
    public static final String HD_RENTAL_ASIN = "hd_rental_asin";
    public static final String HD_RENTAL_PRICE = "hd_rental_price";
    public static final String PRIME_OFFER_ASIN = "prime_offer_asin";
    public static final String PRIME_OFFER_END = "prime_offer_end";
    
    // Miscellaneous
    public static final String BOUGHT = "in_yvl";
    public static final String WATCHED_POSITION = "watched_position";
    public static final String IS_RENTAL_STARTED = "is_rental_started";
    public static final String RENTAL_EXPIRY_FROM_START_PERIOD = "rental_expiry_from_start_period";
    public static final String WATCHLIST_STATE = "watchlist_state";
    /**
     * Written as 1 or 0, like the other boolean flags in LightWeightItemCursor.
     */
    public static final String IS_CONTENT_AVAILABLE = "is_content_available";
    /**
     * This value is camel case, unlike the other snake_case column names.
     */
    public static final String IS_OWNERSHIP_INFO_VALID = "isOwnershipInfoValid";
    public static final String LOWEST_ITEM_PRICE = "lowest_item_price";
    public static final String IS_DOWNLOADABLE = "downloadable";
    
}
