package com.amazon.avod.provider.module.impl;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.util.config.MemoryCacheConfigJsonReader;
import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Memory cache configuration of one smartlist carousel: entries live for the time-to-live of the
 * section's refresh event; a section without one keeps the default time. Cache limit and
 * concurrency level are the defaults.
 */
public class SmartlistMemoryCacheConfig implements MemoryCacheConfig {

    private final long mTimeBeforeExpiring;
    private final TimeUnit mTimeUnit;
    private final int mCacheLimit;
    private final int mConcurrencyLevel;

    public SmartlistMemoryCacheConfig(@Nonnull final SmartlistCarouselSection section) {
        this(section, new MemoryCacheConfigJsonReader());
    }

    @VisibleForTesting
    SmartlistMemoryCacheConfig(@Nonnull final SmartlistCarouselSection section,
            @Nonnull final MemoryCacheConfigJsonReader memoryCacheReader) {
        Preconditions.checkNotNull(section, "section");
        // Parsing an empty object yields the reader's defaults.
        final MemoryCacheConfig defaultSettings = memoryCacheReader.parseJsonObject(new JSONObject());
        final SmartlistRefreshEvent refreshEvent = section.getRefreshEvent();
        final int ttlInSeconds = refreshEvent == null ? 0 : refreshEvent.getTTLInSeconds();
        if (ttlInSeconds > 0) {
            mTimeBeforeExpiring = ttlInSeconds;
            mTimeUnit = TimeUnit.SECONDS;
        } else {
            mTimeBeforeExpiring = defaultSettings.getTimeBeforeExpiring();
            mTimeUnit = defaultSettings.getTimeUnit();
        }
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
        return mTimeBeforeExpiring;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }
}
