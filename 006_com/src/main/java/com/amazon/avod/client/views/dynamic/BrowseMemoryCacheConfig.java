/*
 * Supplies browse memory-cache settings by parsing the browse query cache JSON string from Config
 * once, in the constructor, into a MemoryCacheConfig that every getter then delegates to. The
 * injected constructor builds its own MemoryCacheConfigJsonReader, and the second constructor lets
 * a test pass in its own reader.
 */
package com.amazon.avod.client.views.dynamic;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.JSONUtils;
import com.amazon.avod.util.config.MemoryCacheConfigJsonReader;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Memory cache configuration for browse. The values are read from the browse query cache JSON
 * provided by {@link Config}.
 */
public class BrowseMemoryCacheConfig implements MemoryCacheConfig {
    private final MemoryCacheConfig mJsonSettings;

    @Inject
    public BrowseMemoryCacheConfig(final Config config) {
        this(config, new MemoryCacheConfigJsonReader());
    }

    @VisibleForTesting
    public BrowseMemoryCacheConfig(final Config config, final MemoryCacheConfigJsonReader memoryCacheReader) {
        // The string is parsed only once, here, so a later change to the Config value is not seen
        // by this instance.
        mJsonSettings = memoryCacheReader.parseJsonObject(JSONUtils.toJsonObject(config.getBrowseQueryCacheJsonString(), new JSONObject()));
    }

    @Override
    public int getCacheLimit() {
        return mJsonSettings.getCacheLimit();
    }

    @Override
    public int getConcurrencyLevel() {
        return mJsonSettings.getConcurrencyLevel();
    }

    @Override
    public long getTimeBeforeExpiring() {
        return mJsonSettings.getTimeBeforeExpiring();
    }

    @Override
    public TimeUnit getTimeUnit() {
        return mJsonSettings.getTimeUnit();
    }
}
