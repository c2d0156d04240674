/*
 * Keeps the position that the user proposes while scrubbing, as the context's thumb position, and
 * notifies progress on each update without moving the player. A commit seeks the player to that
 * position and returns to NORMAL; a cancel returns to NORMAL without seeking. In both cases onExit
 * clears the thumb position.
 */
package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ScrubbingPlaybackControllerState implements PlaybackControllerState {

    private final PlaybackControllerStateMachine mStateMachine;
    private final PlaybackControllerContext mContext;
    private final VideoPlayer mVideoPlayer;

    public ScrubbingPlaybackControllerState(@Nonnull final PlaybackControllerStateMachine stateMachine,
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
        // Runs on both commit and cancel, so a stale scrub position never outlives the scrubbing
        // mode.
        mContext.setThumbPosition(PlaybackControllerContext.INVALID_MILLIS_VALUE);
    }

    @Override
    public void prepareForScrubbing() {
    }

    @Override
    public void handleScrubbing(final int newPosition) {
        // Each call overwrites the previous position; only the last one is used at commit.
        mContext.setThumbPosition(newPosition);
        mContext.notifyProgressChanged();
    }

    @Override
    public void prepareForSpeeding() {
        // Do Nothing
    }

    @Override
    public void handleSpeeding(final boolean speedingForward) {
        // Do Nothing
    }

    @Override
    public void commitPlayerUpdate() {
        // The seek must happen before the transition, because the transition runs onExit, which
        // resets the thumb position to -1.
        mVideoPlayer.seekTo(mContext.getThumbPosition());
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.NORMAL);
    }

    @Override
    public void cancelPlayerUpdate() {
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.NORMAL);
    }

    @Override
    public String toString() {
        return "Scrubbing during Playback";
    }
}
