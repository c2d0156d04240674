package com.amazon.avod.media.playback.state.trigger;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The seek trigger, carrying the position to seek to.
 */
public class SeekTrigger implements Trigger<PlayerTriggerType> {
    private final TimeSpan mSeekTime;

    public SeekTrigger(@Nonnull final TimeSpan seekTime) {
        mSeekTime = Preconditions.checkNotNull(seekTime, "seekTime");
    }

    @Nonnull
    public TimeSpan getSeekTime() {
        return mSeekTime;
    }

    @Override
    public PlayerTriggerType getType() {
        return StandardPlayerTriggerType.SEEK;
    }

    @Override
    public String toString() {
        return String.format("SeekTrigger:%s", mSeekTime);
    }
}
