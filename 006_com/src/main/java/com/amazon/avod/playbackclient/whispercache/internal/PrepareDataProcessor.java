package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Works out what to prepare (the video specification and options) for a whisper cache request.
 */
public interface PrepareDataProcessor {
    /**
     * @param whisperCacheItem The title to prepare.
     * @param audioFormat The audio format to prepare.
     * @return What to prepare, or null if the title can't be prepared.
     */
    @Nullable
    PrepareData process(@Nonnull WhisperCacheItem whisperCacheItem, @Nonnull AudioFormat audioFormat);
}
