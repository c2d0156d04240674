/*
 * Immutable event pairing a video specification with its download-cache record; the specification
 * is required and the record may be null.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event carrying the CacheRecord, if any, for a video in the download cache.
 */
public class CacheStatusEvent {
    private final VideoSpecification mVideoSpec;
    private final CacheRecord mCacheRecord;

    public CacheStatusEvent(@Nonnull final VideoSpecification videoSpec, @Nullable final CacheRecord record) {
        // A null specification fails here with a NullPointerException, while a null record is
        // stored as given.
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mCacheRecord = record;
    }

    @Nullable
    public CacheRecord getRecord() {
        return mCacheRecord;
    }

    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

}
