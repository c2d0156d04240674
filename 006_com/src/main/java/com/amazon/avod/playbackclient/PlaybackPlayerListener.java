package com.amazon.avod.playbackclient;

/**
 * Listener for the player's events that a feature may handle before the player screen does.
 */
public interface PlaybackPlayerListener {
    /**
     * Called when playback has completed.
     *
     * @return true if the listener handled the completion, and the player screen should not.
     */
    boolean onCompletionEvent();
}
