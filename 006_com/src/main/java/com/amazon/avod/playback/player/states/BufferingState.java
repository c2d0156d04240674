package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.PlayAction;

/**
 * The renderer ran short of content: it stands still while it is filled, and playing resumes once
 * it holds enough to start.
 */
public class BufferingState extends BufferFillingState {
    private boolean mPlayRequested;

    public BufferingState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Buffering;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        mPlayRequested = false;
        resetProgress();
        getRenderer().pause();
        postEvent(new BufferStartEvent(getPlaybackTime()));
    }

    @Override
    public void onExecute() throws MediaException {
        if (mPlayRequested) {
            waitForNextAction();
        } else if (fillRenderer()) {
            mPlayRequested = true;
            enqueueAction(new PlayAction());
        }
    }

    @Override
    public void onExit() throws MediaException {
        postEvent(new BufferStopEvent(getPlaybackTime()));
    }
}
