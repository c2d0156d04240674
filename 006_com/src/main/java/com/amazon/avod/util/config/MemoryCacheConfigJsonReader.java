/*
 * Reads a memory cache configuration from a JSON object, taking each of its three settings from
 * its key, or from a fixed default when the key is absent or not a number. The values are read
 * once and captured by an anonymous MemoryCacheConfig, so later edits to the JSON object do not
 * change the returned config.
 */
package com.amazon.avod.util.config;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.util.json.JsonObjectParser;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Utility class to populate {@link MemoryCacheConfig} objects from JSON.
 */
public class MemoryCacheConfigJsonReader implements JsonObjectParser<MemoryCacheConfig> {
    private static class Keys {
        private static final String TIME_BEFORE_EXPIRE_KEY = "timeToLiveSecs";
        private static final String CACHE_LIMIT_KEY = "cacheLimit";
        private static final String CONCURRENCY_LEVEL_KEY = "concurrencyLevel";
    }

    private static class Defaults {
        /**
         * Two hours, or 7200 seconds, which matches the seconds unit that getTimeUnit reports
         * below.
         */
        private static final long DEFAULT_TIME_BEFORE_EXPIRE_VALUE_SECS = TimeUnit.HOURS.toSeconds(2);
        private static final int DEFAULT_CACHE_LIMIT = 20;
        private static final int DEFAULT_CONCURRENCY_LEVEL = 2;
    }

    @Override
    public MemoryCacheConfig parseJsonObject(final JSONObject memoryCacheJson) {
        // For example, {"timeToLiveSecs": 600} yields 600, while an empty object yields 7200.
        final long timeBeforeExpiringSecs = memoryCacheJson.optLong(
                Keys.TIME_BEFORE_EXPIRE_KEY, Defaults.DEFAULT_TIME_BEFORE_EXPIRE_VALUE_SECS);
        final int cacheLimit = memoryCacheJson.optInt(
                Keys.CACHE_LIMIT_KEY, Defaults.DEFAULT_CACHE_LIMIT);
        final int concurrencyLevel = memoryCacheJson.optInt(
                Keys.CONCURRENCY_LEVEL_KEY, Defaults.DEFAULT_CONCURRENCY_LEVEL);

        return new MemoryCacheConfig() {
            @Override
            public TimeUnit getTimeUnit() {
                return TimeUnit.SECONDS;
            }

            @Override
            public long getTimeBeforeExpiring() {
                return timeBeforeExpiringSecs;
            }

            @Override
            public int getConcurrencyLevel() {
                return concurrencyLevel;
            }

            @Override
            public int getCacheLimit() {
                return cacheLimit;
            }
        };
    }
}
