/*
 * Acts as the resting state between interactions. Its two prepare calls move the state machine to
 * SCRUBBING or SPEEDING, and its handle, commit and cancel calls do nothing. Because the machine
 * looks up the current state again between prepare and handle, the handle call that follows a
 * prepare here is served by the newly entered state.
 */
package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Normal playback state; hands scrubbing and speeding requests over to their own states.
 */
public class NormalPlaybackControllerState implements PlaybackControllerState {

    private final PlaybackControllerStateMachine mStateMachine;
    private final PlaybackControllerContext mContext;
    private final VideoPlayer mVideoPlayer;

    public NormalPlaybackControllerState(@Nonnull final PlaybackControllerStateMachine stateMachine,
            @Nonnull final PlaybackControllerContext context,
            @Nonnull final VideoPlayer videoPlayer) {
        mStateMachine = Preconditions.checkNotNull(stateMachine);
        mContext = Preconditions.checkNotNull(context);
        mVideoPlayer = Preconditions.checkNotNull(videoPlayer);
    }

    @Override
    public void onEnter(final PlaybackProgressEventListener.Mode fromMode) {
    }

    @Override
    public void onExit(final PlaybackProgressEventListener.Mode toMode) {
    }

    @Override
    public void prepareForScrubbing() {
        // After this transition the machine's scrub() passes the new position to the scrubbing
        // state's handleScrubbing, not to this one.
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.SCRUBBING);
    }

    /**
     * Only reached if the prepare call did not leave this state; there is no pending position to
     * record.
     */
    @Override
    public void handleScrubbing(final int newPosition) {
    }

    @Override
    public void prepareForSpeeding() {
        // The speeding state's onEnter runs inside this call, so by the time handleSpeeding is
        // called, its speeding loop has already started.
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.SPEEDING);
    }

    @Override
    public void handleSpeeding(final boolean speedingForward) {
        // Do Nothing
    }

    @Override
    public void commitPlayerUpdate() {
        // Do Nothing
    }

    @Override
    public void cancelPlayerUpdate() {
        // Do Nothing
    }

    @Override
    public String toString() {
        return "Normal Playback";
    }
}
