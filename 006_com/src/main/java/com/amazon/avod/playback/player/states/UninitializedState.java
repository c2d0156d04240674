package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.player.actions.Action;

/**
 * The first state of the engine: nothing is set up, and it waits for the initialize action.
 */
public class UninitializedState extends PlaybackEngineState {
    public UninitializedState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Uninitialized;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        // Entered first with no action; there is nothing to set up.
    }

    @Override
    public void onExecute() throws MediaException {
        waitForNextAction();
    }

    @Override
    public void onExit() throws MediaException {
        // nothing to clean up
    }
}
