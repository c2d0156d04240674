package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when a seek starts.
 */
public class SeekStartEvent extends PlaybackEvent {
    private final TimeSpan mTargetTime;
    private final boolean mIsInCachedRegion;

    /**
     * @param eventTimeStamp the content time at which the event happened
     * @param targetTime the content time the seek goes to
     * @param isInCachedRegion whether the target time is already buffered
     */
    public SeekStartEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final TimeSpan targetTime,
            final boolean isInCachedRegion) {
        super(eventTimeStamp);
        mTargetTime = Preconditions.checkNotNull(targetTime, "targetTime");
        mIsInCachedRegion = isInCachedRegion;
    }

    @Nonnull
    public TimeSpan getTargetTime() {
        return mTargetTime;
    }

    public boolean isInCachedRegion() {
        return mIsInCachedRegion;
    }
}
