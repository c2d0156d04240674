package com.amazon.avod.playback.player.actions;

/**
 * The kinds of request the playback state machine handles.
 */
public enum ActionType {
    /** Initialize the renderer. */
    Initialize,
    /** Load the content to play. */
    InitialLoad,
    /** Start rendering into the display. */
    LaunchPlayback,
    /** Play, or resume playing. */
    Play,
    /** Pause. */
    Pause,
    /** Stop to buffer content. */
    Buffer,
    /** Seek to another position. */
    Seek,
    /** Shut the engine down. */
    Shutdown
}
