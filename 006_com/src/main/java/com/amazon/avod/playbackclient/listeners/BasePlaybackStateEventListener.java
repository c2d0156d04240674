package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

/**
 * A {@link PlaybackStateEventListener} that does nothing; subclasses override the events they
 * need.
 */
public class BasePlaybackStateEventListener implements PlaybackStateEventListener {
    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
    }
}
