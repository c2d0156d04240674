package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;

/**
 * The state machine of the playback controller, as seen by its states.
 */
public interface PlaybackControllerStateMachine {
    /**
     * Exits the current state and enters the state of the given mode.
     *
     * @param newMode The mode to switch to.
     */
    void transitionTo(PlaybackProgressEventListener.Mode newMode);
}
