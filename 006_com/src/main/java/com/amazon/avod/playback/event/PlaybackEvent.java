package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event posted by the playback layer on a player's event transport. Every event carries the
 * content time at which it happened and the wall-clock time at which it was created.
 */
public abstract class PlaybackEvent {
    private final TimeSpan mEventTimeStamp;
    private final TimeSpan mEpochTimeStamp;

    /**
     * @param eventTimeStamp the content (play head) time at which the event happened
     */
    protected PlaybackEvent(@Nonnull final TimeSpan eventTimeStamp) {
        mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp, "eventTimeStamp");
        mEpochTimeStamp = TimeSpan.now();
    }

    /**
     * @return the content (play head) time at which the event happened
     */
    @Nonnull
    public TimeSpan getEventTimeStamp() {
        return mEventTimeStamp;
    }

    /**
     * @return the wall-clock time (since the epoch) at which the event was created
     */
    @Nonnull
    public TimeSpan getEpochTimeStamp() {
        return mEpochTimeStamp;
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), mEventTimeStamp);
    }
}
