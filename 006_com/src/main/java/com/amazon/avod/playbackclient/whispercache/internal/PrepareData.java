/*
 * Immutable holder pairing a cache request with the VideoSpecification and VideoOptions built for
 * it and an entitlement flag. The constructor is package-private, so only the processors in this
 * package create instances. The three object fields are null-checked, and the flag is stored as
 * given.
 */
package com.amazon.avod.playbackclient.whispercache.internal;

import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheItem;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This is a DO for the data necessary to fetch the desired fragments upon caching request.
 */
public class PrepareData {
    private final WhisperCacheItem mWhisperCacheItem;
    private final VideoSpecification mVideoSpecification;
    private final VideoOptions mVideoOptions;
    /**
     * The trailer processor always sets this to false; the content processor takes it from the
     * item's ownership model.
     */
    private final boolean mIsEntitledToWatch;

    /**
     * Throws NullPointerException if any object argument is null, so the getters can safely return
     * non-null values.
     */
    PrepareData(@Nonnull final WhisperCacheItem whisperCacheItem,
                @Nonnull final VideoSpecification videoSpecification,
                @Nonnull final VideoOptions videoOptions,
                final boolean isEntitledToWatch) {
        mWhisperCacheItem = Preconditions.checkNotNull(whisperCacheItem);
        mVideoSpecification = Preconditions.checkNotNull(videoSpecification);
        mVideoOptions = Preconditions.checkNotNull(videoOptions);
        mIsEntitledToWatch = isEntitledToWatch;
    }

    @Nonnull
    public WhisperCacheItem getWhisperCacheItem() {
        return mWhisperCacheItem;
    }

    @Nonnull
    public VideoSpecification getVideoSpecification() {
        return mVideoSpecification;
    }

    @Nonnull
    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    public boolean getIsEntitledToWatch() {
        return mIsEntitledToWatch;
    }
}
