package com.amazon.avod.playback.player.states;

/**
 * The states of the playback engine.
 */
public enum PlaybackState {
    /** Nothing is set up yet. */
    Uninitialized,
    /** The renderer is being initialized. */
    Initializing,
    /** The content is being loaded and the renderer's start buffer filled. */
    Loading,
    /** Rendering into the display is being set up. */
    Launching,
    /** Playing. */
    Playing,
    /** Paused. */
    Paused,
    /** Stopped until enough content is buffered to go on. */
    Buffering,
    /** Moving to another position. */
    Seeking,
    /** Shut down; the engine cannot be used again. */
    Shutdown,
    /** Failed; only a shutdown leads out. */
    Error
}
