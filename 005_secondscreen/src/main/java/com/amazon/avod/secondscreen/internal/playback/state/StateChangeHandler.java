/*
 * Callback that receives a state transition as an old and new state pair.
 */
package com.amazon.avod.secondscreen.internal.playback.state;

public interface StateChangeHandler {
    void handleStateChange(final StateChange stateChange);
}
