package com.amazon.avod.media.playback.state.trigger;

/**
 * The triggers every player handles.
 */
public enum StandardPlayerTriggerType implements PlayerTriggerType {
    /** Prepare content. */
    PREPARE,
    /** Content was prepared. */
    PREPARED,
    /** Play. */
    PLAY,
    /** Pause. */
    PAUSE,
    /** Seek to another position. */
    SEEK,
    /** Content played to its end. */
    COMPLETED,
    /** Playback failed. */
    ERROR,
    /** Shut the player down. */
    SHUTDOWN
}
