/*
 * Supplies home-page memory-cache settings. Entries expire after the home screen refresh time from
 * Config, counted in milliseconds. The cache limit and concurrency level are copied from the
 * settings that MemoryCacheConfigJsonReader returns for an empty JSON object. Every value is fixed
 * at construction.
 */
package com.amazon.avod.client.views.dynamic.home;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.config.MemoryCacheConfigJsonReader;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Memory cache configuration for the home page. Entries expire after the home screen refresh time
 * from {@link Config}; the cache limit and concurrency level use the default settings.
 */
public class HomeMemoryCacheConfig implements MemoryCacheConfig {
    private final long mExpireAfterWriteTimeMillis;
    private int mCacheLimit;
    private int mConcurrencyLevel;

    @Inject
    public HomeMemoryCacheConfig(final Config config) {
        this(config, new MemoryCacheConfigJsonReader());
    }

    @VisibleForTesting
    HomeMemoryCacheConfig(final Config config, final MemoryCacheConfigJsonReader memoryCacheReader) {
        mExpireAfterWriteTimeMillis = config.getHomeScreenRefreshMillis();
        // Parsing an empty object gives the reader's settings when no keys are set; only the limit
        // and concurrency level are kept from it.
        final MemoryCacheConfig defaultSettings = memoryCacheReader.parseJsonObject(new JSONObject());
        mCacheLimit = defaultSettings.getCacheLimit();
        mConcurrencyLevel = defaultSettings.getConcurrencyLevel();
    }

    @Override
    public int getCacheLimit() {
        return mCacheLimit;
    }


    @Override
    public int getConcurrencyLevel() {
        return mConcurrencyLevel;
    }

    @Override
    public long getTimeBeforeExpiring() {
        return mExpireAfterWriteTimeMillis;
    }

    @Override
    public TimeUnit getTimeUnit() {
        // Milliseconds, to match the refresh time held in mExpireAfterWriteTimeMillis; for
        // example, 300000 means entries expire five minutes after being written.
        return TimeUnit.MILLISECONDS;
    }
}
