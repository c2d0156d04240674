package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;

/**
 * Receives the changes of a player's playback state.
 */
public interface PlaybackStateEventListener {
    /**
     * Playback has started for the first time.
     */
    void onStart(PlaybackEventContext playbackEventContext);

    /**
     * Playback has stopped for good.
     */
    void onStop(PlaybackEventContext playbackEventContext);

    /**
     * Playback resumed after a pause or buffering.
     */
    void onResume(PlaybackEventContext playbackEventContext);

    /**
     * Playback was paused.
     */
    void onPause(PlaybackEventContext playbackEventContext);

    /**
     * A seek to the given target time has started.
     */
    void onSeekStart(TimeSpan targetSeekTime, PlaybackEventContext playbackEventContext);

    /**
     * The seek has ended.
     */
    void onSeekEnd(PlaybackEventContext playbackEventContext);
}
