package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when the renderer advanced less content time than real time passed, over several checks
 * in a row.
 */
public class LowFpsEvent extends PlaybackEvent {
    private final TimeSpan mRenderedDuration;
    private final TimeSpan mRealtimeDuration;
    private final int mConsecutiveCount;

    /**
     * @param renderedDuration the content time rendered during the check window
     * @param realtimeDuration the real time that passed during the check window
     * @param consecutiveCount how many checks in a row were low
     */
    public LowFpsEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final TimeSpan renderedDuration,
            @Nonnull final TimeSpan realtimeDuration, final int consecutiveCount) {
        super(eventTimeStamp);
        mRenderedDuration = Preconditions.checkNotNull(renderedDuration, "renderedDuration");
        mRealtimeDuration = Preconditions.checkNotNull(realtimeDuration, "realtimeDuration");
        mConsecutiveCount = consecutiveCount;
    }

    @Nonnull
    public TimeSpan getRenderedDuration() {
        return mRenderedDuration;
    }

    @Nonnull
    public TimeSpan getRealtimeDuration() {
        return mRealtimeDuration;
    }

    public int getConsecutiveCount() {
        return mConsecutiveCount;
    }
}
