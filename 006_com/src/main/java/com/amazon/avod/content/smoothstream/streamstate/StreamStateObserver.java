package com.amazon.avod.content.smoothstream.streamstate;

/**
 * Told by a stream state when what it holds changes.
 */
public interface StreamStateObserver {
    /**
     * Called when the position the stream is read from jumps (a seek).
     */
    void onStreamPositionChanged();

    /**
     * Called when fragments become available or unavailable, or the reader moves on.
     */
    void onStreamStateChanged();
}
