package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.core.Item;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * No-op implementation to be used to disable L2 Caching.
 */
public class NoopL2CacheHelper implements L2CacheHelper {

    /**
     * Both arguments are ignored, so batches are dropped without caching or error.
     */
    @Override
    public void handleCacheRequest(@Nonnull final WhisperCache whisperCache, @Nonnull final ImmutableList<Item> cacheBatch) {
        // No-op
    }
}
