package com.amazon.avod.qos.internal;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Measures the time from a start time to later points in time. All times are epoch times.
 */
@NotThreadSafe
public class DurationTimer {
    private TimeSpan mStartTime = null;

    /**
     * Starts (or restarts) the timer at the given time.
     */
    public void setStartTime(@Nonnull final TimeSpan startTime) {
        mStartTime = Preconditions.checkNotNull(startTime, "startTime");
    }

    /**
     * @return true once a start time is set, until {@link #reset()}.
     */
    public boolean isStarted() {
        return mStartTime != null;
    }

    /**
     * Stops the timer.
     */
    public void reset() {
        mStartTime = null;
    }

    /**
     * @return the time from the start time to the given time; zero while the timer is not started.
     */
    @Nonnull
    public TimeSpan elapsedUntil(@Nonnull final TimeSpan time) {
        Preconditions.checkNotNull(time, "time");
        return (mStartTime == null) ? TimeSpan.ZERO : TimeSpan.difference(time, mStartTime);
    }

    /**
     * @return {@link #elapsedUntil(TimeSpan)} in milliseconds.
     */
    public long elapsedMillisUntil(@Nonnull final TimeSpan time) {
        return elapsedUntil(time).getTotalMilliseconds();
    }

    @Nullable
    public TimeSpan getStartTime() {
        return mStartTime;
    }
}
