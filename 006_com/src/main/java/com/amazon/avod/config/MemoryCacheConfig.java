package com.amazon.avod.config;

import java.util.concurrent.TimeUnit;

/**
 * Settings of an in-memory cache.
 */
public interface MemoryCacheConfig {
    /**
     * @return the largest number of entries kept
     */
    int getCacheLimit();

    /**
     * @return how many threads may update the cache at once
     */
    int getConcurrencyLevel();

    /**
     * @return how long an entry stays, in {@link #getTimeUnit()}
     */
    long getTimeBeforeExpiring();

    /**
     * @return the unit of {@link #getTimeBeforeExpiring()}
     */
    TimeUnit getTimeUnit();
}
