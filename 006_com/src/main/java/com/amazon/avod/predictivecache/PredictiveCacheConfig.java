/*
 * Holds the predictive-cache settings as one lazily created singleton. Server-driven values cover
 * refresh intervals, enable flags and page sizes. Internal values hold the last-sync timestamps
 * and the set of season asins already cached. Each getter reads the current value through its
 * ConfigurationValue, and each update method writes a new one through updateValue.
 * PredictiveCacheHelper reads and rewrites the season set and season sync time as a pair under its
 * own lock. isYVLEnabled also depends on SyncServiceConfig.
 */
package com.amazon.avod.predictivecache;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.syncservice.SyncServiceConfig;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Config values specific to the Predictive Cache functionality.
 */
public class PredictiveCacheConfig extends ConfigBase {
    /**
     * The keys up to the page-size key name values of ConfigType.SERVER. Nothing in this class
     * writes them.
     */
    private static final String PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_REFRESH_INTERVAL = "predictiveCacheGetContentFromSourceRefreshIntervalInMinutes";
    private static final String PREDICTIVE_CACHE_CONFIG_YVL_REFRESH_INTERVAL = "predictiveCacheYVLRefreshTimeMinutes";
    private static final String PREDICTIVE_CACHE_CONFIG_WATCHLIST_REFRESH_INTERVAL = "predictiveCacheWatchlistRefreshTimeMinutes";
    private static final String PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_ENABLED = "predictiveCacheGetContentFromSourceEnabled";
    private static final String PREDICTIVE_CACHE_CONFIG_WATCHLIST_ENABLED = "predictiveCacheWatchlistEnabled";
    private static final String PREDICTIVE_CACHE_CONFIG_YVL_ENABLED = "predictiveCacheYVLEnabled";
    private static final String PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_PAGE_SIZE = "predictiveCacheContentFromSourcePageSize";
    /**
     * The keys ending in _Internal back ConfigType.INTERNAL values, which this class changes
     * through its update methods.
     */
    private static final String LAST_GET_CONTENT_FROM_SOURCE_SYNC_TIME = "PredictiveCache_GetContentFromSource_LastSyncTime_Internal";
    private static final String LAST_YVL_SYNC_TIME = "PredictiveCache_YVL_LastSyncTime_Internal";
    private static final String LAST_WATCHLIST_SYNC_TIME = "PredictiveCache_Watchlist_LastSyncTime_Internal";
    private static final String PREDICTIVE_CACHE_CONFIG_WATCHLIST_PAGE_SIZE = "predictiveCacheWatchlistPageSize";
    private static final String PREDICTIVE_CACHE_CONFIG_SEASON_REFRESH_INTERVAL = "predictiveCacheSeasonRefreshTimeMinutes";
    private static final String CACHED_SEASON_ASINS = "PredictiveCache_Cached_SeasonAsins_Internal";
    private static final String CACHED_SEASON_LAST_SYNC_TIME = "PredictiveCache_Last_SeasonSyncTime_Internal";

    /**
     * Interval in minutes. It stays 60 unless a server value replaces it.
     */
    private final ConfigurationValue<Integer> mGetContentFromSourceRefreshIntervalInMinutes =
            newIntConfigValue(PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_REFRESH_INTERVAL, 60, ConfigType.SERVER);

    private final ConfigurationValue<Integer> mYVLRefreshIntervalInMinutes =
            newIntConfigValue(PREDICTIVE_CACHE_CONFIG_YVL_REFRESH_INTERVAL, 30, ConfigType.SERVER);

    private final ConfigurationValue<Integer> mWatchlistRefreshIntervalInMinutes =
            newIntConfigValue(PREDICTIVE_CACHE_CONFIG_WATCHLIST_REFRESH_INTERVAL, 30, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsGetContentFromSourceEnabled =
            newBooleanConfigValue(PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_ENABLED, false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsWatchlistEnabled =
            newBooleanConfigValue(PREDICTIVE_CACHE_CONFIG_WATCHLIST_ENABLED, false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsYVLEnabled =
            newBooleanConfigValue(PREDICTIVE_CACHE_CONFIG_YVL_ENABLED, false, ConfigType.SERVER);

    /**
     * Page sizes are item counts, not minutes: 60 for content from source and 20 for watchlist by
     * default.
     */
    private final ConfigurationValue<Integer> mGetContentFromSourcePageSize =
            newIntConfigValue(PREDICTIVE_CACHE_CONFIG_GET_CONTENT_FROM_SOURCE_PAGE_SIZE, 60, ConfigType.SERVER);

    private final ConfigurationValue<Integer> mWatchlistPageSize =
            newIntConfigValue(PREDICTIVE_CACHE_CONFIG_WATCHLIST_PAGE_SIZE, 20, ConfigType.SERVER);

    /**
     * Sync times are milliseconds. The default -1 stays until the matching update method stores a
     * time.
     */
    private final ConfigurationValue<Long> mLastGetContentFromSourceSyncTime =
            newLongConfigValue(LAST_GET_CONTENT_FROM_SOURCE_SYNC_TIME, -1L, ConfigType.INTERNAL);

    private final ConfigurationValue<Long> mLastWatchlistSyncTime =
            newLongConfigValue(LAST_WATCHLIST_SYNC_TIME, -1L, ConfigType.INTERNAL);

    private final ConfigurationValue<Long> mLastYVLSyncTime =
            newLongConfigValue(LAST_YVL_SYNC_TIME, -1L, ConfigType.INTERNAL);

    /**
     * The default is 24 hours expressed in minutes, TimeUnit.HOURS.toMinutes(24) = 1440, so the
     * getter returns minutes rather than hours.
     */
    private final ConfigurationValue<Long> mSeasonRefreshIntervalInMinutes = newLongConfigValue(PREDICTIVE_CACHE_CONFIG_SEASON_REFRESH_INTERVAL, TimeUnit.HOURS.toMinutes(24), ConfigType.SERVER);

    /**
     * The set is held under a single key with "," given as the separator and an empty string as
     * the default. updateCachedSeasonAsins replaces the whole set, not single entries.
     */
    private final ConfigurationValue<Set<String>> mCachedSeasonAsins = newStringSetConfigValue(CACHED_SEASON_ASINS,
            "", ",", ConfigType.INTERNAL);

    /**
     * PredictiveCacheHelper adds the season interval, converted to milliseconds, to this value.
     * With the default -1 and 1440 minutes, that gives -1 + 86,400,000 = 86,399,999 ms. Any
     * current time is past that, so the first season check forces a refresh.
     */
    private final ConfigurationValue<Long> mCachedSeasonLastSyncTimeMilli = newLongConfigValue(CACHED_SEASON_LAST_SYNC_TIME, -1L, ConfigType.INTERNAL);

    /**
     * The holder class is initialised on the first getInstance call. The JVM's
     * class-initialisation locking makes INSTANCE a single object for the process.
     */
    private static class SingletonHolder {
        public static final PredictiveCacheConfig INSTANCE = new PredictiveCacheConfig();
    }

    public static final PredictiveCacheConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the config. The name is
     * handed to ConfigBase.
     */
    private PredictiveCacheConfig() {
        super("PredictiveCacheConfig");
    }

    public int getGetContentFromSourceRefreshIntervalInMinutes() {
        return mGetContentFromSourceRefreshIntervalInMinutes.getValue();
    }

    public int getYVLRefreshInterval() {
        return mYVLRefreshIntervalInMinutes.getValue();
    }

    public int getWatchlistRefreshInterval() {
        return mWatchlistRefreshIntervalInMinutes.getValue();
    }

    public boolean isGetContentFromSourceEnabled() {
        return mIsGetContentFromSourceEnabled.getValue();
    }

    public int getGetContentFromSourcePageSize() {
        return mGetContentFromSourcePageSize.getValue();
    }

    public long getGetContentFromSourceLastSyncTime() {
        return mLastGetContentFromSourceSyncTime.getValue();
    }

    /**
     * Expects epoch milliseconds, the unit the matching getter returns.
     */
    public void updateGetContentFromSourceLastSyncTime(final long timeInMillis) {
        mLastGetContentFromSourceSyncTime.updateValue(timeInMillis);
    }

    /**
     * YVL counts as enabled only when SyncServiceConfig reports an active session and the server
     * flag is true. The session is checked first, so the flag is not read when there is no
     * session.
     */
    public boolean isYVLEnabled() {
        return SyncServiceConfig.getInstance().isActiveSession() && mIsYVLEnabled.getValue();
    }

    public long getYVLLastSyncTime() {
        return mLastYVLSyncTime.getValue();
    }

    public void updateYVLLastSyncTime(final long timeInMillis) {
        mLastYVLSyncTime.updateValue(timeInMillis);
    }

    public boolean isWatchlistEnabled() {
        return mIsWatchlistEnabled.getValue();
    }

    public int getWatchlistPageSize() {
        return mWatchlistPageSize.getValue();
    }

    public long getWatchlistLastSyncTime() {
        return mLastWatchlistSyncTime.getValue();
    }

    public void updateWatchlistLastSyncTime(final long timeInMillis) {
        mLastWatchlistSyncTime.updateValue(timeInMillis);
    }

    /**
     * Interval, in minutes, after which the cached season asins are refreshed.
     */
    public long getSeasonRefreshIntervalMinutes() {
        return mSeasonRefreshIntervalInMinutes.getValue();
    }

    /**
     * Return asins of seasons that have already been cached
     */
    public Set<String> getCachedSeasonAsins() {
        // PredictiveCacheHelper clears or extends the set returned here, then passes it to
        // updateCachedSeasonAsins to store the result.
        return mCachedSeasonAsins.getValue();
    }

    public void updateCachedSeasonAsins(final Set<String> asinSet) {
        mCachedSeasonAsins.updateValue(asinSet);
    }

    public long getSeasonLastSyncTimeMs() {
        return mCachedSeasonLastSyncTimeMilli.getValue();
    }

    /**
     * PredictiveCacheHelper stores the current time here when it clears the season set. This
     * starts a new refresh window.
     */
    public void updateSeasonLastSyncTimeMs(final long timeInMilliSec) {
        mCachedSeasonLastSyncTimeMilli.updateValue(timeInMilliSec);
    }
}
