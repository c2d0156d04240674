package com.amazon.avod.playbackclient.activity;

import com.amazon.avod.playbackclient.CachedVideoPresentation;
import com.amazon.avod.playbackclient.MediaPlayerContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Accepts a given Playback Data object that will be needed for further playback setup.
 */
public interface PlaybackDataConsumer {
    /**
     * Accept the given playback data.
     *
     * @param context the non-null MediaPlayerContext for the playback
     * @param cachedVideoPresentation the nullable CachedVideoPresentation
     */
    void onPlaybackDataAvailable(@Nonnull final MediaPlayerContext context, @Nullable final CachedVideoPresentation cachedVideoPresentation);
}
