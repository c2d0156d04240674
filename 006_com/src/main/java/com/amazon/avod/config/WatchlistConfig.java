package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Configuration values for the Watchlist feature.
 */
public class WatchlistConfig extends ConfigBase {

    /**
     * Options for filters that can be applied to titles on the Watchlist Title screen.
     */
    public enum WatchlistFilter {
        /** Filter for prime asins. */
        PRIME,
        /** Filter for Closed Captioning. */
        CC,
        /** Filter for AVOD stream restrictions. */
        AVOD,
    }

    private static final String WATCHLIST_CONFIG_NAMESPACE = "com.amazon.avod.config.annotate.PrefsEditorForWatchlistConfig";

    /**
     * The keys must match the names written in DEFAULT_FILTERS and sent by the server. A value
     * absent from this map is logged and dropped.
     */
    private static final ImmutableMap<String, WatchlistFilter> CONFIG_MAPPING =
            ImmutableMap.of("prime", WatchlistFilter.PRIME, "avod", WatchlistFilter.AVOD, "cc", WatchlistFilter.CC);
    private static final boolean DEFAULT_SORT_OPTIONS_ENABLED = true;

    /**
     * The constants declared at the bottom are already set here, because class initialization
     * finishes before SingletonHolder creates the instance. The default text is split on "," and
     * so enables all three filters.
     */
    private final ConfigurationValue<Set<String>> mWatchlistFilters = newStringSetConfigValue(WATCHLIST_CONFIG_FILTERS,
            DEFAULT_FILTERS, FILTER_DELIMITER, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsSortOptionEnabled = newBooleanConfigValue(WATCHLIST_CONFIG_SORT_OPTION_ENABLED,
            DEFAULT_SORT_OPTIONS_ENABLED, ConfigType.SERVER);

    /** Singleton holder class. */
    private static class SingletonHolder {
        public static final WatchlistConfig INSTANCE = new WatchlistConfig();
    }

    /**
     * Gets the instance of this singleton.
     *
     * @return the instance
     */
    public static final WatchlistConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WatchlistConfig() {
        super(WATCHLIST_CONFIG_NAMESPACE);
    }

    /**
     * Returns a set of the filters that should be enabled on the Watchlist Titles screen.
     * These values are pulled from server configs.
     * By default, all filters should be enabled unless server configs say otherwise.
     * @return the enabled filters; unknown config values are skipped
     */
    public ImmutableSet<WatchlistFilter> getEnabledFilters() {
        final ImmutableSet.Builder<WatchlistFilter> filters = ImmutableSet.builder();
        // Duplicate names collapse to one entry, and the builder keeps first-seen order.
        for (final String value : mWatchlistFilters.getValue()) {
            final WatchlistFilter filter = CONFIG_MAPPING.get(value);
            if (filter != null) {
                filters.add(filter);
            } else {
                // config value wasn't a valid filter
                DLog.warnf("received an invalid watchlist filter config value: %s", value);
            }
        }
        return filters.build();
    }

    public boolean shouldShowSortOption() {
        return mIsSortOptionEnabled.getValue();
    }

    private static final String WATCHLIST_CONFIG_FILTERS = "watchlistFilters";
    private static final String FILTER_DELIMITER = ",";
    /**
     * This produces "prime,avod,cc", with every key of CONFIG_MAPPING enabled.
     */
    private static final String DEFAULT_FILTERS = Joiner.on(FILTER_DELIMITER)
            .join("prime", "avod", "cc");

    private static final String WATCHLIST_CONFIG_SORT_OPTION_ENABLED = "watchlistTitleSortEnabled";
}
