package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.google.common.base.Preconditions;

/**
 * Moves playback to another position: the renderer is flushed, the protocol reads from the target
 * and the renderer is filled again. Playback then goes back to playing, or stays paused if the
 * seek was requested while paused.
 */
public class SeekingState extends BufferFillingState {
    private TimeSpan mTargetTime = TimeSpan.ZERO;
    private boolean mIsInCachedRegion;
    private boolean mResumePaused;
    private boolean mIsDone;

    public SeekingState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Seeking;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        Preconditions.checkArgument(action instanceof SeekAction, "Can only accept SeekAction in SeekingState!");
        final SeekAction seekAction = (SeekAction) action;
        // A seek requested during a seek keeps what the first one was to return to.
        if (seekAction.getStateAtRequest() != PlaybackState.Seeking) {
            mResumePaused = seekAction.getStateAtRequest() == PlaybackState.Paused;
        }
        mTargetTime = seekAction.getSeekTime();
        mIsDone = false;
        resetProgress();

        getRenderer().pause();
        final TimeSpan currentTime = getPlaybackTime();
        mIsInCachedRegion = canResumeFromTime(mTargetTime);
        postEvent(new SeekStartEvent(currentTime, mTargetTime, mIsInCachedRegion));

        getRenderer().flush();
        getPlaybackSessionProtocol().seekTo(mTargetTime);
        // Until the renderer renders again, the play position is the target.
        getTimeline().setOverrideTime(mTargetTime);
    }

    @Override
    public void onExecute() throws MediaException {
        if (mIsDone) {
            waitForNextAction();
        } else if (fillRenderer()) {
            mIsDone = true;
            enqueueAction(mResumePaused ? new PauseAction() : new PlayAction());
        }
    }

    @Override
    public void onExit() throws MediaException {
        // A seek ends when it is left, also before it filled the renderer (a play, pause or another seek came first).
        postEvent(new SeekEndEvent(getPlaybackTime(), mTargetTime, mIsInCachedRegion));
    }
}
