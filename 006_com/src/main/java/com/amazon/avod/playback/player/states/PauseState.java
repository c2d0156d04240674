package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.player.actions.Action;

/**
 * Playback is paused: the renderer stands still until playing or seeking is requested.
 */
public class PauseState extends PlaybackEngineState {
    public PauseState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Paused;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        getRenderer().pause();
        postEvent(new PauseEvent(getPlaybackTime()));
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
