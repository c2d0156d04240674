package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An action that signifies that playback should move to another position.
 */
public class SeekAction extends Action {
    private final TimeSpan mSeekTime;
    private final PlaybackState mStateAtRequest;

    /**
     * @param seekTime the position to move to
     * @param stateAtRequest the engine's state when the seek was requested; a seek requested while
     *                       paused leaves playback paused, any other goes on playing
     */
    public SeekAction(@Nonnull final TimeSpan seekTime, @Nonnull final PlaybackState stateAtRequest) {
        mSeekTime = Preconditions.checkNotNull(seekTime, "seekTime");
        mStateAtRequest = Preconditions.checkNotNull(stateAtRequest, "stateAtRequest");
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Seek;
    }

    @Nonnull
    public TimeSpan getSeekTime() {
        return mSeekTime;
    }

    @Nonnull
    public PlaybackState getStateAtRequest() {
        return mStateAtRequest;
    }

    @Override
    public String toString() {
        return String.format("SeekAction[%s, from %s]", mSeekTime, mStateAtRequest);
    }
}
