/*
 * Turns the server-supplied browseFilters string set into the enum filters the Browse page
 * enables. The default set is joined with commas into "xray,cc", and that text is split again on
 * commas into strings. getEnabledFilters maps each string through CONFIG_MAPPING and skips unknown
 * values. A lazily created holder class gives the single instance.
 */
package com.amazon.avod.config;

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
 * Application configuration for Browse page.
 */
public class BrowseConfig extends ConfigBase {
    /**
     * Lookups need an exact key match, so a value such as "XRAY" is not mapped.
     */
    private static final ImmutableMap<String, BrowseFilter> CONFIG_MAPPING =
            ImmutableMap.of("avod", BrowseFilter.AVOD, "cc", BrowseFilter.CC,
                            "xray", BrowseFilter.XRAY);

    private static ImmutableSet<String> DEFAULT_FILTERS = ImmutableSet.of("xray", "cc");

    private final ConfigurationValue<Set<String>> mBrowseFilters =
            newStringSetConfigValue("browseFilters",
                    Joiner.on(",").join(DEFAULT_FILTERS), ",", ConfigType.SERVER);

    /** Defines the various types of available filters. */
    public enum BrowseFilter {
        XRAY, CC, AVOD
    }

    private static class SingletonHolder {
        public static final BrowseConfig INSTANCE = new BrowseConfig();
    }

    /**
     * @return Static instance of the BrowseConfig class.
     */
    public static final BrowseConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BrowseConfig() {
        super("com.amazon.avod.config.annotate.PrefsEditorForBrowseConfig");
    }

    /**
     * @return A set of BrowseFilters that should be enabled.
     */
    @Nonnull
    public ImmutableSet<BrowseFilter> getEnabledFilters() {
        final ImmutableSet.Builder<BrowseFilter> filters = ImmutableSet.builder();
        // The builder drops duplicate values and keeps them in first-seen order, so the default
        // gives XRAY then CC.
        for (final String value : mBrowseFilters.getValue()) {
            final BrowseFilter filter = CONFIG_MAPPING.get(value);
            if (filter != null) {
                filters.add(filter);
            } else {
                // Unknown values are logged and skipped. If every configured value is unknown, the
                // result is an empty set rather than the default filters.
                DLog.warnf("received an invalid search filter config value: %s", value);
            }
        }
        return filters.build();
    }
}
