package com.amazon.avod.playbackclient.reactivecache;

import com.amazon.avod.playbackclient.whispercache.PrepareType;

import javax.annotation.Nullable;

/**
 * Type of reactive cache that is currently supported, with the prepare type associated with it.
 */
enum ReactiveCacheType {
    /**
     * If Reactive Caching is not enabled.
     */
    NONE((PrepareType)null),
    /**
     * Reactive caching related work will be performed using whisper cache's Content Cache.
     */
    CONTENTCACHE(PrepareType.CONTENT_CACHE),
    /**
     * Reactive caching related work will be performed using whisper cache's PlayerStack.
     */
    PLAYERSTACK(PrepareType.PLAYER_STACK);

    /**
     * Null only for NONE, so callers must check before preparing with it.
     */
    @Nullable
    private final PrepareType mPrepareType;

    ReactiveCacheType(@Nullable final PrepareType prepareType) {
        this.mPrepareType = prepareType;
    }

    /**
     * @return PrepareType associated with this reactive cache type.
     */
    @Nullable
    public PrepareType getPrepareType() {
        return mPrepareType;
    }
}
