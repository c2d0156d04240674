package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.core.Item;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Facilitates caching of content in L2 cache.
 */
public interface L2CacheHelper {
    /**
     * Processes a batch caching request.
     *
     * @param whisperCache Instance of Whisper Cache managing the request.
     * @param cacheBatch List of items to be cached.
     */
    void handleCacheRequest(@Nonnull WhisperCache whisperCache, @Nonnull ImmutableList<Item> cacheBatch);
}
