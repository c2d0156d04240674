package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import javax.annotation.Nonnull;

/**
 * Runs the {@link VideoPlayState}s that prepare a title for playback, one after another.
 */
public interface VideoPlayStateMachine {
    /**
     * Makes {@code newState} the current state and runs it.
     */
    void executeState(@Nonnull VideoPlayState newState);

    /**
     * Cancels the dispatch the states run for.
     */
    void cancelDispatch();

    /**
     * Destroys the current state; the machine then has none.
     */
    void reset();
}
