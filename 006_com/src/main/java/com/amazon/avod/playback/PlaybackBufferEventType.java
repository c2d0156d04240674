package com.amazon.avod.playback;

/**
 * Why playback is buffering.
 */
public enum PlaybackBufferEventType {
    /** Loading the content before playback first starts. */
    INITIAL_LOADING,
    /** Loading content after a seek to a position that is not buffered. */
    SEEK,
    /** The player ran out of content during playback. */
    UNEXPECTED
}
