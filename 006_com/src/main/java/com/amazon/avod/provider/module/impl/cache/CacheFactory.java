package com.amazon.avod.provider.module.impl.cache;

import android.os.SystemClock;

import com.amazon.avod.config.MemoryCacheConfig;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

/**
 * A factory for generating Guava caches
 */
public class CacheFactory {
    /**
     * A Guava ticker implementation that uses SystemClock.elapsedRealtime to determine the current
     * time in nanos.
     */
    private static final Ticker REAL_ELAPSED_TIME_NANO_TICKER = new Ticker() {
        // Uses elapsedRealtime, which keeps counting while the device sleeps, so entries still
        // expire across sleep. Resolution is milliseconds: 1500 ms reads as 1,500,000,000 ns.
        @Override
        public long read() {
            return TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        }
    };

    /**
     * Generates a Guava LoadingCache with the given settings.
     *
     * @param cacheLoader the loader used to populate the cache
     */
    public static <T, U> LoadingCache<T, U> generateMemoryCache(final MemoryCacheConfig cacheSettings,
                                                                final CacheLoader<T, U> cacheLoader) {
        // Guava rejects a negative limit, a concurrency level below 1 or a negative expiry with
        // IllegalArgumentException, so these settings must already be in range.
        int cacheLimit = cacheSettings.getCacheLimit();
        int concurrencyLevel = cacheSettings.getConcurrencyLevel();
        long expireAfterWriteTime = cacheSettings.getTimeBeforeExpiring();
        TimeUnit timeUnit = cacheSettings.getTimeUnit();

        CacheLoader<T, U> baseCacheLoader = cacheLoader;
        // The limit counts entries, since no weigher is set. Entries expire a fixed time after
        // their last write, not after their last read.
        return CacheBuilder.newBuilder()
                .maximumSize(cacheLimit)
                .concurrencyLevel(concurrencyLevel)
                .expireAfterWrite(expireAfterWriteTime, timeUnit)
                .ticker(REAL_ELAPSED_TIME_NANO_TICKER)
                .build(baseCacheLoader);
    }
}
