package com.amazon.avod.util;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import java.util.concurrent.TimeUnit;

  /**
   * <p>
   *     Class for retrieving, storing, and managing configuration sources.
   *     To add a new configuration:
   *     <ol>
   *         <li>Create a key for your config value, with a default if applicable</li>
   *         <li>add a getter to this class</li>
   *     </ol>
   * </p>
   */
@Deprecated
public class Config {
    /**
     * Default duration of the black curtain timeout that hides disconnected screens
     */
    private static final Long BLACK_CURTAIN_TIMEOUT_IN_MILLIS_DEFAULT = TimeUnit.MINUTES.toMillis(30);

    /**
     * Default time to wait on resolving a purchase request before indicating an error to the user
     */
    private static final long PURCHASE_RESOLVE_TIMEOUT_DEFAULT = TimeUnit.SECONDS.toMillis(10);

    /**
     * Default URL for Amazon Studios feedback. Should be used if server doesn't provide override.
     */
    private static final String AMAZON_STUDIOS_FEEDBACK_URL_DEFAULT = "http://www.studio-feedback.example";

    /**
     * In Milliseconds.
     */
    private static final long HERO_CAROUSEL_AUTOSCROLL_MILLIS_DEFAULT = -1;

    /**
     * Key for config value storing custom movie resize ratio. It is used when we determine an
     * image's size costly for a box art to auto fit the image and try to zoom it in by
     * this fixed ratio.
     */
    private static final String CUSTOM_MOVIE_RESIZE_RATIO_KEY = "customMovieResizeRatio";

    /**
     * Ratio value used when we use auto-zoom feature for box art.
     * @see Config#CUSTOM_MOVIE_RESIZE_RATIO_KEY
     * @see Config#SHOULD_USE_CUSTOM_RESIZE_RATIO_DEFAULT
     */
    @SuppressWarnings("MagicNumber")
    private static final float CUSTOM_MOVIE_RESIZE_RATIO_DEFAULT = 2.39f;

    /**
     * Key for config value storing the evaluation for using custom movie resize ratio
     * for deciding whether we apply resize logic on box art.
     */
    private static final String SHOULD_USE_CUSTOM_RESIZE_RATIO_KEY = "shouldUseCustomResizeRatio";

    /**
     * Default value for {@link #SHOULD_USE_CUSTOM_RESIZE_RATIO_KEY}.
     */
    private static final boolean SHOULD_USE_CUSTOM_RESIZE_RATIO_DEFAULT = true;

    /* Shared Preference key for storing the default aspect ratio */
    private static final String DEFAULT_BOX_ART_ASPECT_RATIO_KEY = "DefaultBoxArtAspectRatio";

    /* Shared Preference key for storing the default aspect ratio's value */
    @SuppressWarnings("MagicNumber")
    private static final float DEFAULT_BOX_ART_ASPECT_RATIO_DEFAULT = 0.75f;

    /**
     * The explore tile shows by default and is hidden only when the server config stores false
     * under this key.
     */
    private static final String SHOULD_SEE_EXPLORE_TILE = "shouldSeeExploreTile";
    private static final boolean SHOULD_SEE_EXPLORE_TILE_DEFAULT = true;

    /* Shared Preference key and default value for storing where to send the users
     * to see all the customer reviews.
     */
    private static final String SEE_ALL_CUSTOMER_REVIEWS_URL = "seeAllCustomerReviewsURL";
    /**
     * Used only when the server config has no value under SEE_ALL_CUSTOMER_REVIEWS_URL.
     */
    private static final String SEE_ALL_CUSTOMER_REVIEWS_URL_DEFAULT = "http://www.shop.example/gp/aw/cr/";

    /**
     * The value is in milliseconds and is returned without conversion. When the key is absent, the
     * getter returns the negative HERO_CAROUSEL_AUTOSCROLL_MILLIS_DEFAULT.
     */
    private static final String HERO_CAROUSEL_AUTOSCROLL_MILLIS_KEY = "heroCarouselAutoscrollMillis";

    /**
     * This key has no default. getBrowseQueryCacheJsonString returns null when it is missing, so
     * callers must handle null.
     */
    private static final String BROWSE_QUERY_CACHE_KEY = "BrowseQueryCache";

    /**
     * This key has no default. getOwnershipSensitiveCacheJsonString returns null when it is
     * missing.
     */
    private static final String OWNERSHIP_SENSITIVE_QUERY_CACHE_KEY = "OwnershipSensitiveQueryCache";

    /**
     * Maximum entries in the gallery cache.
     */
    private static final String MAX_GALLERY_DATA_CACHE_COUNT_KEY = "MaxNumberOfMemoryCachedGalleryKeys";

    /**
     * Used when the server sends no MaxNumberOfMemoryCachedGalleryKeys entry.
     */
    private static final int MAX_GALLERY_DATA_CACHE_COUNT_DEFAULT = 50;

    /**
     * Whether to include an option to download SD versions of the movie in the Settings activity.
     */
    private static final String SHOULD_SEE_SD_DOWNLOAD_OPTIONS_IN_SETTINGS_KEY = "shouldSeeSDDownloadOptionsInSettings";
    /**
     * SD download options are shown unless the server config turns them off.
     */
    private static final boolean SHOULD_SEE_SD_DOWNLOAD_OPTIONS_IN_SETTINGS_DEFAULT = true;

    /**
     * Whether to include an option to download HD versions of the movie in the Settings activity.
     */
    private static final String SHOULD_SEE_HD_DOWNLOAD_OPTIONS_IN_SETTINGS_KEY = "shouldSeeHDDownloadOptionsInSettings";
    /**
     * HD download options are shown unless the server config turns them off.
     */
    private static final boolean SHOULD_SEE_HD_DOWNLOAD_OPTIONS_IN_SETTINGS_DEFAULT = true;

    /* These two keys return a boolean value which indicates if the corresponding buy button is enabled.
     */
    private static final String SHOULD_SEE_SD_BUY_BUTTON_KEY = "shouldSeeSDBuyButton";
    /**
     * The defaults differ: the SD buy button is hidden unless enabled, while the HD one is shown
     * unless disabled.
     */
    private static final boolean SHOULD_SEE_SD_BUY_BUTTON_DEFAULT_VALUE = false;
    private static final String SHOULD_SEE_HD_BUY_BUTTON_KEY = "shouldSeeHDBuyButton";
    private static final boolean SHOULD_SEE_HD_BUY_BUTTON_DEFAULT_VALUE = true;

    /**
     * The comma separated Amazon Studios contract IDs
     */
    private static final String AMAZON_STUDIOS_CONTRACT_IDS = "AmazonStudioContractIdsSeparatedByComma";
    
    /**
     * The URL for Amazon Studios Feedback
     */
    private static final String AMAZON_STUDIOS_FEEDBACK_URL = "AmazonStudiosFeedbackURL";

    /**
     * The HTML Text used for Amazon Studios Feedback
     */
    private static final String AMAZON_STUDIOS_FEEDBACK_TEXT = "AmazonStudiosFeedbackHtmlText";

    /**
     * This config will determine if the black curtain which disconnects the screen after inactivity
     * is enforced or not.
     */
    private static final String IS_BLACK_CURTAIN_ENFORCED_KEY = "isBlackCurtainEnforcedKey";
    /**
     * This is a boxed Boolean that isBlackCurtainEnforced auto-unboxes. The curtain is enforced
     * unless the server config says otherwise.
     */
    private static final Boolean IS_BLACK_CURTAIN_ENFORCED_DEFAULT = true;

    /**
     * The stored value is already in milliseconds. The default is 30 minutes, which is 1,800,000
     * ms.
     */
    private static final String BLACK_CURTAIN_TIMEOUT_IN_MILLIS_KEY = "blackCurtainTimeoutInMillisKey";

    /**
     * The value is in milliseconds. The default is 10 seconds, which is 10,000 ms.
     */
    private static final String PURCHASE_RESOLVE_TIMEOUT_KEY = "purchaseResolveTimeout";

    /**
     * Default time between reporting user activity to the server
     */
    public static final long REPORT_USER_ACTIVITY_DELAY_DEFAULT = TimeUnit.SECONDS.toMillis(0);

    /**
     * The value is in milliseconds. It defaults to 0 ms.
     */
    private static final String REPORT_USER_ACTIVITY_DELAY_KEY = "reportUserActivityDelayMillis";

    /**
     * Returns whether or not an HD buy button should be displayed
     *
     * @return false if an HD buy button must not be displayed
     */
    public boolean getShouldSeeHDBuyButton() {
        // Defaults to true, so the HD button is displayed unless the server config stores false.
        return mServerConfigEditor.getBooleanConfig(SHOULD_SEE_HD_BUY_BUTTON_KEY, SHOULD_SEE_HD_BUY_BUTTON_DEFAULT_VALUE);
    }

    /**
     * Returns whether or not an SD buy button should be displayed
     *
     * @return false if an SD buy button must not be displayed
     */
    public boolean getShouldSeeSDBuyButton() {
         // Defaults to false, so the SD button stays hidden unless the server config stores true.
         return mServerConfigEditor.getBooleanConfig(SHOULD_SEE_SD_BUY_BUTTON_KEY, SHOULD_SEE_SD_BUY_BUTTON_DEFAULT_VALUE);
    }

    /**
     * The TTL is stored in milliseconds and is not converted. The default of 5 minutes is 300,000
     * ms.
     */
    private static final long WATCHLIST_CACHE_TTL_DEFAULT_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final String WATCHLIST_CACHE_TTL_KEY = "watchlistCacheTTL";
    private static final int WATCHLIST_CACHE_SIZE_DEFAULT = 100;
    private static final String WATCHLIST_CACHE_SIZE_KEY = "watchlistCacheSize";
    /**
     * The server value is in minutes and the getter converts it. The default 8 * 60 = 480 minutes
     * becomes 28,800,000 ms.
     */
    private static final String CATEGORY_CONFIG_REFRESH_KEY = "categoryConfigRefreshTimerMinutes";
    private static final int CATEGORY_CONFIG_REFRESH_DEFAULT = 8 * 60;
    /**
     * The server value is in minutes. The default 4 * 60 = 240 minutes becomes 14,400,000 ms.
     */
    private static final String HOME_SCREEN_REFRESH_KEY = "homescreenRefreshTimerMinutes";
    private static final int HOME_SCREEN_REFRESH_DEFAULT = 4 * 60;

    /**
     * This is a file path rather than a URL. The default is used when the server config has no
     * entry under this key.
     */
    private static final String ASSOCIATE_TAG_PROPERTIES_FILEPATH_KEY = "associatesTagFilepath";
    private static final String ASSOCIATE_TAG_PROPERTIES_FILEPATH_DEFAULT = "/system/etc/amazon-aiv.properties";

    /**
     * Every getter reads the SERVER config type, which is the store that ConfigManager fills from
     * the server response.
     */
    private final ConfigEditor mServerConfigEditor;

    /**
     * The constructor is private, so SingletonHolder.INSTANCE is the only instance.
     */
    private Config() {
        mServerConfigEditor = ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call. Class initialisation
     * guarantees a single, thread-safe construction.
     */
    private static class SingletonHolder {
        private static final Config INSTANCE = new Config();
    }

    public static Config getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Converts minutes to milliseconds, e.g. 480 becomes 28,800,000. TimeUnit saturates to
     * Long.MAX_VALUE instead of overflowing.
     */
    public long getCategoryConfigRefreshMillis() {
        return TimeUnit.MINUTES.toMillis(mServerConfigEditor.getLongConfig(CATEGORY_CONFIG_REFRESH_KEY, CATEGORY_CONFIG_REFRESH_DEFAULT));
    }

    public long getHomeScreenRefreshMillis() {
        return TimeUnit.MINUTES.toMillis(mServerConfigEditor.getLongConfig(HOME_SCREEN_REFRESH_KEY, HOME_SCREEN_REFRESH_DEFAULT));
    }

    /**
     * Returns milliseconds directly, unlike the refresh getters above, which read minutes.
     */
    public long getWatchlistCacheTTL() {
        return mServerConfigEditor.getLongConfig(WATCHLIST_CACHE_TTL_KEY, WATCHLIST_CACHE_TTL_DEFAULT_MILLIS);
    }

    public int getWatchlistCacheSize() {
        return mServerConfigEditor.getIntConfig(WATCHLIST_CACHE_SIZE_KEY, WATCHLIST_CACHE_SIZE_DEFAULT);
    }

    /**
     * Returns null when no cache JSON is configured.
     */
    public String getBrowseQueryCacheJsonString() {
        return mServerConfigEditor.getStringConfig(BROWSE_QUERY_CACHE_KEY, null);
    }

    public String getOwnershipSensitiveCacheJsonString() {
        return mServerConfigEditor.getStringConfig(OWNERSHIP_SENSITIVE_QUERY_CACHE_KEY, null);
    }

    /**
     * @return true if should see HD download options in settings
     */
    public boolean getShouldSeeHDDownloadOptionsInSettings() {
        return mServerConfigEditor.getBooleanConfig(SHOULD_SEE_HD_DOWNLOAD_OPTIONS_IN_SETTINGS_KEY, SHOULD_SEE_HD_DOWNLOAD_OPTIONS_IN_SETTINGS_DEFAULT);
    }

    /**
     * @return true if should see SD download options in settings.
     */
    public boolean getShouldSeeSDDownloadOptionsInSettings() {
        return mServerConfigEditor.getBooleanConfig(SHOULD_SEE_SD_DOWNLOAD_OPTIONS_IN_SETTINGS_KEY, SHOULD_SEE_SD_DOWNLOAD_OPTIONS_IN_SETTINGS_DEFAULT);
    }

    /**
     * Returns true if should see explore tile.
     * @return True if enabled by service.
     */
    public boolean getShouldSeeExploreTile() {
        return mServerConfigEditor.getBooleanConfig(SHOULD_SEE_EXPLORE_TILE, SHOULD_SEE_EXPLORE_TILE_DEFAULT);
    }

    /**
     * Returns milliseconds as stored, with no unit conversion.
     */
    public long getHeroCarouselAutoScrollMillis() {
        return mServerConfigEditor.getLongConfig(HERO_CAROUSEL_AUTOSCROLL_MILLIS_KEY, HERO_CAROUSEL_AUTOSCROLL_MILLIS_DEFAULT);
    }

    public int getMaxNumberOfMemoryCachedGalleryKeys() {
        return mServerConfigEditor.getIntConfig(MAX_GALLERY_DATA_CACHE_COUNT_KEY, MAX_GALLERY_DATA_CACHE_COUNT_DEFAULT);
    }

    /**
     * Returns the evaluation for whether we use a custom resize ratio when
     * adjusting movie's box art.
     * @return Whether we should auto zoom the movie art.
     *
     * @see #getCustomMovieResizeRatio()
     */
    public boolean getShouldUseCustomResizeRatio() {
        return mServerConfigEditor.getBooleanConfig(SHOULD_USE_CUSTOM_RESIZE_RATIO_KEY, SHOULD_USE_CUSTOM_RESIZE_RATIO_DEFAULT);
    }

    /**
     * Returns the custom ratio used when adjusting movie's box art.
     * @return Ratio value to be used for a movie cover art.
     *
     * @see #getShouldUseCustomResizeRatio()
     */
    public float getCustomMovieResizeRatio() {
        return mServerConfigEditor.getFloatConfig(CUSTOM_MOVIE_RESIZE_RATIO_KEY, CUSTOM_MOVIE_RESIZE_RATIO_DEFAULT);
    }

    /**
     * Returns the default Box Art aspect ratio as a float.
     *
     * @return aspect ratio value (by default, 0.75)
     */
    public float getDefaultBoxArtAspectRatio() {
        return mServerConfigEditor.getFloatConfig(DEFAULT_BOX_ART_ASPECT_RATIO_KEY, DEFAULT_BOX_ART_ASPECT_RATIO_DEFAULT);
    }

    /**
     * Returns the Customer Reviews URL.
     *
     * @return URL String
     */
    public String getCustomerReviewsURL() {
        return mServerConfigEditor.getStringConfig(SEE_ALL_CUSTOMER_REVIEWS_URL, SEE_ALL_CUSTOMER_REVIEWS_URL_DEFAULT);
    }

    /**
     * Returns true if the black curtain is enforced.
     */
    public boolean isBlackCurtainEnforced() {
        return mServerConfigEditor.getBooleanConfig(IS_BLACK_CURTAIN_ENFORCED_KEY, IS_BLACK_CURTAIN_ENFORCED_DEFAULT);
    }

    /**
     * Returns the millisecond duration of the black curtain timeout.
     */
    public long getBlackCurtainTimoutInMillis() {
        // Returns milliseconds as stored, defaulting to 1,800,000.
        return mServerConfigEditor.getLongConfig(BLACK_CURTAIN_TIMEOUT_IN_MILLIS_KEY, BLACK_CURTAIN_TIMEOUT_IN_MILLIS_DEFAULT);
    }

    /**
     * Get the AmazonStudios contract IDs that need the Feedback view.
     *
     * @return Comma separated contract IDs or null if not configured.
     */
    public String getAmazonStudiosContractIds() {
        // Returns null when the key is absent. Callers parse the comma-separated list themselves.
        return mServerConfigEditor.getStringConfig(AMAZON_STUDIOS_CONTRACT_IDS, null);
    }

    /**
     * Get the URL to use for the Feedback view.
     *
     * @return URL for feedback.
     */
    public String getAmazonStudiosFeedbackURL() {
        return mServerConfigEditor.getStringConfig(AMAZON_STUDIOS_FEEDBACK_URL, AMAZON_STUDIOS_FEEDBACK_URL_DEFAULT);
    }

    /**
     * @return HTML Feedback Text used for the feedback page
     */
    public String getAmazonStudiosFeedbackText() {
        // Returns null when the key is absent, since no default text exists.
        return mServerConfigEditor.getStringConfig(AMAZON_STUDIOS_FEEDBACK_TEXT, null);
    }

    /**
     * @return the time between reporting user activity
     */
    public long getReportUserActivityDelayMillis() {
        return mServerConfigEditor.getLongConfig(REPORT_USER_ACTIVITY_DELAY_KEY, REPORT_USER_ACTIVITY_DELAY_DEFAULT);
    }

    /**
     * @return the time span to wait on resolving a purchase request before indicating an error to the user.
     */
    public long getPurchaseResolveTimeout() {
        // Returns milliseconds as stored, defaulting to 10,000.
        return mServerConfigEditor.getLongConfig(PURCHASE_RESOLVE_TIMEOUT_KEY, PURCHASE_RESOLVE_TIMEOUT_DEFAULT);
    }

    /**
     * @return the location of the properties file that contains the associates tag.
     */
    public String getAssociateTagPropertiesFilePath() {
        return mServerConfigEditor.getStringConfig(ASSOCIATE_TAG_PROPERTIES_FILEPATH_KEY, ASSOCIATE_TAG_PROPERTIES_FILEPATH_DEFAULT);
    }
}
