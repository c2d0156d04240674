package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.util.DLog;

/**
 * Playback failed (the failure was already posted as a fatal error event): the renderer stands
 * still and only a shutdown leads out.
 */
public class ErrorState extends PlaybackEngineState {
    public ErrorState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Error;
    }

    @Override
    public void onEnter(final Action action) {
        // Must not throw: a failure here would send the machine into this state again.
        try {
            getRenderer().pause();
        } catch (final MediaException | RuntimeException e) {
            DLog.exception(e, "Pausing the renderer after a playback error");
        }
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
