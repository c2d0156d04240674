package com.amazon.avod.playbackclient.listeners;

/**
 * Listener for play and pause requests made through the player's controls.
 */
public interface OnPlayPauseListener {
    /**
     * Called when playback is played.
     *
     * @param isUserAction true if the user asked for it.
     */
    void onPlay(boolean isUserAction);

    /**
     * Called when playback is paused.
     *
     * @param isUserAction true if the user asked for it.
     */
    void onPause(boolean isUserAction);
}
