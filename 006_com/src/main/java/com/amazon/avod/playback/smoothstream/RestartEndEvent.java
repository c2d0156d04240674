/*
 * Records whether a stream restart succeeded; the event adapter posts one on the transport when a
 * restart ends.
 */
package com.amazon.avod.playback.smoothstream;

public class RestartEndEvent {
    public final boolean mSucceeded;

    public RestartEndEvent(final boolean wasSuccessful) {
        mSucceeded = wasSuccessful;
    }

    public final boolean getSucceeded() {
        return mSucceeded;
    }
}
