package com.amazon.avod.search;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Config object for Search feature configuration.
 *
 */
public class SearchConfig extends ConfigBase {

    /**
     * Returns the one shared instance. It is created on first call through SingletonHolder.
     */
    @Nonnull
    public static final SearchConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * For mapping raw filter config values to objects used for accessing.
     */
    @Nonnull
    private static final ImmutableMap<String, SearchFilter> CONFIG_MAPPING =
        ImmutableMap.of(
            "avod", SearchFilter.AVOD,
            "cc", SearchFilter.CC,
            "prime", SearchFilter.PRIME,
            "xray", SearchFilter.XRAY);

    /**
     * Default time to preserve search results in cache.
     */
    private static final int DEFAULT_SEARCH_RESULT_CACHE_EXPIRATION_MINUTES = 10;

    /**
     * Default maximum size of search results cache.
     */
    private static final int DEFAULT_SEARCH_RESULT_CACHE_MAX_SIZE = 20;

    /**
     * Default number of detail pages to prefetch from search results.
     */
    private static final int DEFAULT_SEARCH_RESULT_NUM_DETAIL_PAGES_TO_PREFETCH = 3;

    /**
     * Default number of item search result to cache playback item
     */
    private static final int DEFAULT_SEARCH_RESULT_NUM_PLAYBACK_ITEM_TO_CACHE = 1;

    /**
     * Default search result page size.
     */
    private static final int DEFAULT_SEARCH_RESULT_PAGE_SIZE = 20;


    /**
     * Default enabled search filters.
     */
    private static ImmutableSet<String> DEFAULT_FILTERS = ImmutableSet.of(
            "prime",
            "xray",
            "cc",
            "avod"
    );

    @Nonnull
    private final ConfigurationValue<Integer> mSearchResultPageSize;

    @Nonnull
    private final ConfigurationValue<Set<String>> mSearchFilters;

    @Nonnull
    private final ConfigurationValue<Boolean> mSearchShowSynopsis;

    @Nonnull
    private final ConfigurationValue<Integer> mSearchSynopsisMaxLines;

    @Nonnull
    private final ConfigurationValue<Boolean> mSearchPrefetchFirstSuggestion;

    @Nonnull
    private final ConfigurationValue<Integer> mSearchResultCacheMaxSize;

    @Nonnull
    private final ConfigurationValue<Integer> mSearchResultCacheExpirationMinutes;

    @Nonnull
    private final ConfigurationValue<Integer> mSearchResultNumOfDetailPageToPrefetch;

    @Nonnull
    private final ConfigurationValue<Integer> mSearchResultNumOfItemsToPlaybackItemCache;

    /**
     * Private so that only SingletonHolder creates an instance. Every value below is a SERVER
     * config value, and its default applies until a stored value is present.
     */
    private SearchConfig() {
        super("com.amazon.avod.config.annotate.PrefsEditorForSearchConfig");

        mSearchResultPageSize = newIntConfigValue(ConfigKey.SEARCH_RESULT_PAGE_SIZE, DEFAULT_SEARCH_RESULT_PAGE_SIZE, ConfigType.SERVER);

        // The filter set is stored as one comma-separated string. The default joins
        // DEFAULT_FILTERS in insertion order, giving "prime,xray,cc,avod".
        mSearchFilters = newStringSetConfigValue(ConfigKey.SEARCH_FILTERS,
                    Joiner.on(",").join(DEFAULT_FILTERS), ",", ConfigType.SERVER);

        mSearchShowSynopsis = newBooleanConfigValue(ConfigKey.SEARCH_SHOW_SYNOPSIS, true, ConfigType.SERVER);

        // A synopsis is limited to 5 lines unless the server config overrides this.
        mSearchSynopsisMaxLines = newIntConfigValue(ConfigKey.SEARCH_SYNOPSIS_MAX_LINES, 5, ConfigType.SERVER);

        mSearchPrefetchFirstSuggestion = newBooleanConfigValue(ConfigKey.SEARCH_PREFETCH_FIRST_SUGGESTION, true, ConfigType.SERVER);

        // SearchPageContentFetcher reads this value and the expiration value once, when it builds
        // its cache. Later config changes do not resize or re-time that cache.
        mSearchResultCacheMaxSize = newIntConfigValue(ConfigKey.SEARCH_RESULT_CACHE_MAX_SIZE,
                DEFAULT_SEARCH_RESULT_CACHE_MAX_SIZE, ConfigType.SERVER);

        mSearchResultCacheExpirationMinutes = newIntConfigValue(ConfigKey.SEARCH_RESULT_CACHE_EXPIRATION_MINUTES,
                DEFAULT_SEARCH_RESULT_CACHE_EXPIRATION_MINUTES, ConfigType.SERVER);

        mSearchResultNumOfDetailPageToPrefetch = newIntConfigValue(ConfigKey.SEARCH_RESULT_NUMBER_OF_DETAIL_PAGE_TO_PREFETCH,
                DEFAULT_SEARCH_RESULT_NUM_DETAIL_PAGES_TO_PREFETCH, ConfigType.SERVER);

        mSearchResultNumOfItemsToPlaybackItemCache = newIntConfigValue(ConfigKey.SEARCH_RESULT_NUMBER_OF_PLAYBACK_ITEM_TO_CACHE,
                DEFAULT_SEARCH_RESULT_NUM_PLAYBACK_ITEM_TO_CACHE, ConfigType.SERVER);
    }


    /**
     * Gets the number of search results the client expects to receive in each page of search results from the
     * service.
     * @return The search result page size.
     */
    public int getSearchResultsPageSize() {
        return mSearchResultPageSize.getValue();
    }

    /**
     * Get a list of filter parameters that the server can use to filter the search.
     * @return Enabled search filters.
     */
    @Nonnull
    public ImmutableSet<SearchFilter> getEnabledFilters() {
        // Each configured string is looked up exactly as stored, so "Prime" or " prime" is logged
        // and dropped rather than thrown. Repeated names collapse into one entry. An empty config
        // value yields an empty set.
        ImmutableSet.Builder<SearchFilter> filters = ImmutableSet.builder();
        for (String value : mSearchFilters.getValue()) {
            SearchFilter filter = CONFIG_MAPPING.get(value);
            if (filter != null) {
                filters.add(filter);
            } else {
                DLog.warnf("received an invalid search filter config value: %s", value);
            }
        }
        return filters.build();
    }

    /**
     * Gets whether we should show synopsis in search result title card.
     * @return True to show synopsis and false otherwise. Default to true.
     */
    public boolean shouldShowSynopsis() {
        return mSearchShowSynopsis.getValue();
    }

    /**
     * Gets the maximum number of lines we should use to show synopsis in search result title card.
     * @return The maximum number of lines for synopsis. Default to 5.
     */
    public int getSearchSynopsisMaxLines() {
        return mSearchSynopsisMaxLines.getValue();
    }

    /**
     * Gets whether we should prefetch the first suggestion when search term changed. If so, we will
     * prefetch the content that under the first suggestion of the search term. We will display the
     * results if user triggered search. Otherwise, pre-fetched content will be cached so that makes
     * searching a certain term much faster.
     * @return True to prefetch the first suggestion and false otherwise. Default to true.
     */
    public boolean shouldPrefetchFirstSuggestion() {
        return mSearchPrefetchFirstSuggestion.getValue();
    }

    public int getSearchResultCacheMaxSize() {
        return mSearchResultCacheMaxSize.getValue();
    }

    public int getSearchResultCacheExpirationMinutes() {
        return mSearchResultCacheExpirationMinutes.getValue();
    }

    public int getNumOfDetailPageToPrefetch() {
        return mSearchResultNumOfDetailPageToPrefetch.getValue();
    }

    public int getNumOfPlaybackItemToCache() {
        return mSearchResultNumOfItemsToPlaybackItemCache.getValue();
    }

    /**
     * The holder class is initialised only on the first getInstance() call. JVM class
     * initialisation makes this creation happen once, even with concurrent callers.
     */
    private static class SingletonHolder {
        @Nonnull
        public static final SearchConfig INSTANCE = new SearchConfig();
    }

    /**
     * The keys used to store values in the ConfigCache
     */
    private static class ConfigKey {
        /**
         * These strings name the stored config entries. Renaming one reads a different entry, and
         * that entry's stored value is lost.
         */
        static String SEARCH_RESULT_PAGE_SIZE = "searchResultPageSize";
        static String SEARCH_FILTERS = "searchFilters";
        static String SEARCH_SHOW_SYNOPSIS = "searchShowSynopsis";
        static String SEARCH_SYNOPSIS_MAX_LINES = "searchSynopsisMaxLines";
        static String SEARCH_PREFETCH_FIRST_SUGGESTION = "searchPrefetchFirstSuggestion";
        static String SEARCH_RESULT_CACHE_MAX_SIZE = "searchResultCacheMaxSize";
        static String SEARCH_RESULT_CACHE_EXPIRATION_MINUTES = "searchResultCacheExpirationMinutes";
        static String SEARCH_RESULT_NUMBER_OF_DETAIL_PAGE_TO_PREFETCH = "searchResultNumOfDetailPageToPrefetch";
        static String SEARCH_RESULT_NUMBER_OF_PLAYBACK_ITEM_TO_CACHE = "searchResultNumOfPlaybackItemToCache";
    }
}
