/*
 * Supplies memory cache limits for ownership sensitive data, read from a JSON string held by
 * Config, with a fixed fallback. The constructor resolves this once: parseFromConfig returns null
 * when the string is empty or is not valid JSON, and initFromConfig then substitutes the default.
 * Because of that null check, the delegate field is never null after construction. Each getter
 * forwards to the delegate, so the values stay fixed for the life of the object.
 */
package com.amazon.avod.provider.module.impl;

import android.text.TextUtils;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.MemoryCacheConfigJsonReader;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Memory cache configuration for ownership sensitive data, read from the server config with a built-in default.
 */
public class OwnershipSensitiveMemoryCacheConfig implements MemoryCacheConfig {
    /**
     * Cache limit 15, concurrency level 2, and expiry 45; since MemoryCacheConfigImpl always
     * reports TimeUnit.SECONDS, entries expire after 45 seconds.
     */
    private static final MemoryCacheConfig DEFAULT_OWNERSHIP_MEMORY_CACHE_CONFIG =
            new MemoryCacheConfigImpl(15, 45, 2);

    private final MemoryCacheConfig mMemoryCacheConfig;

    /**
     * @param config The config holds the ownership sensitive memory cache json data.
     */
    @Inject
    public OwnershipSensitiveMemoryCacheConfig(@Nonnull final Config config) {
        // Uses a new reader; the package-private constructor takes the reader as a parameter so
        // tests can pass their own.
        this(config, new MemoryCacheConfigJsonReader());
    }

    /**
     * @param config The config holds the ownership sensitive memory cache json data.
     */
    @VisibleForTesting
    OwnershipSensitiveMemoryCacheConfig(final Config config, final MemoryCacheConfigJsonReader memoryCacheReader) {
        this.mMemoryCacheConfig = initFromConfig(config, memoryCacheReader);
    }

    /**
     * @param config The config holds the ownership sensitive memory cache json data.
     */
    private MemoryCacheConfig initFromConfig(final Config config, final MemoryCacheConfigJsonReader memoryCacheReader) {
        MemoryCacheConfig memoryCacheConfig = parseFromConfig(config, memoryCacheReader);
        // Null here covers an empty or null string, malformed JSON, and a reader that itself
        // returns null.
        if (memoryCacheConfig == null) {
            memoryCacheConfig = DEFAULT_OWNERSHIP_MEMORY_CACHE_CONFIG;
        }
        return memoryCacheConfig;
    }

    private MemoryCacheConfig parseFromConfig(final Config config, final MemoryCacheConfigJsonReader memoryCacheReader) {
        final String configJsonString = config.getOwnershipSensitiveCacheJsonString();
        MemoryCacheConfig memoryCacheConfig = null;

        // TextUtils.isEmpty is true for both null and "", so a missing setting skips parsing and
        // goes straight to the default.
        if (TextUtils.isEmpty(configJsonString)) {
            DLog.log("No custom memCache config provided from server. Applying defaults.");
        } else {
            try {
                // Only JSONException is caught, so any other exception thrown by the reader
                // escapes the constructor.
                memoryCacheConfig = memoryCacheReader.parseJsonObject(new JSONObject(configJsonString));
            } catch (JSONException exception) {
                DLog.errorf("Could not create memCache config from server: %s. Applying defaults.", configJsonString);
            }
        }

        return memoryCacheConfig;
    }

    @Override
    public int getCacheLimit() {
        return mMemoryCacheConfig.getCacheLimit();
    }

    @Override
    public int getConcurrencyLevel() {
        return mMemoryCacheConfig.getConcurrencyLevel();
    }

    @Override
    public long getTimeBeforeExpiring() {
        return mMemoryCacheConfig.getTimeBeforeExpiring();
    }

    @Override
    public TimeUnit getTimeUnit() {
        return mMemoryCacheConfig.getTimeUnit();
    }

    /**
     * Holds fixed values and is used only for the default; the time unit is always seconds, so
     * mExpiryTimeSecs is read as seconds.
     */
    private static class MemoryCacheConfigImpl implements MemoryCacheConfig {
        private final int mCacheSize;
        private final long mExpiryTimeSecs;
        private final int mConcurrencyLevel;

        public MemoryCacheConfigImpl(final int cacheSize, final long expiryTimeSecs,
                final int concurrencyLevel) {
            this.mCacheSize = cacheSize;
            this.mExpiryTimeSecs = expiryTimeSecs;
            this.mConcurrencyLevel = concurrencyLevel;
        }

        @Override
        public TimeUnit getTimeUnit() {
            return TimeUnit.SECONDS;
        }

        @Override
        public long getTimeBeforeExpiring() {
            return mExpiryTimeSecs;
        }

        @Override
        public int getConcurrencyLevel() {
            return mConcurrencyLevel;
        }

        @Override
        public int getCacheLimit() {
            return mCacheSize;
        }
    }
}
