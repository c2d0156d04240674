package com.amazon.avod.qos.reporter.internal.data;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Times a kind of event that has a start and an end (buffering, pausing, seeking, ...), adding up
 * the time of all its intervals. All times are epoch times.
 */
@NotThreadSafe
public class TimedEventData {
    private TimeSpan mStartTime = null;
    private long mCumulativeMillis = 0;

    /**
     * Starts an interval.
     *
     * @return true if this started a new interval; false if one was already open.
     */
    public boolean eventStart(@Nonnull final TimeSpan startTime) {
        Preconditions.checkNotNull(startTime, "startTime");
        if (mStartTime != null) {
            return false;
        }
        mStartTime = startTime;
        return true;
    }

    /**
     * Ends the open interval and adds it to the total.
     *
     * @return the length of the interval, or null if none was open.
     */
    @Nullable
    public TimeSpan eventEnd(@Nonnull final TimeSpan endTime) {
        Preconditions.checkNotNull(endTime, "endTime");
        if (mStartTime == null) {
            return null;
        }
        final TimeSpan duration = TimeSpan.difference(endTime, mStartTime);
        mCumulativeMillis += duration.getTotalMilliseconds();
        mStartTime = null;
        return duration;
    }

    /**
     * @return true while an interval is open.
     */
    public boolean isStarted() {
        return mStartTime != null;
    }

    /**
     * @return the total time of all intervals, in milliseconds, counting an open interval up to the
     *         given time.
     */
    public long getCumulativeTime(@Nonnull final TimeSpan currentTime) {
        Preconditions.checkNotNull(currentTime, "currentTime");
        long total = mCumulativeMillis;
        if (mStartTime != null) {
            total += TimeSpan.difference(currentTime, mStartTime).getTotalMilliseconds();
        }
        return total;
    }

    /**
     * Forgets every interval, including an open one.
     */
    public void reset() {
        mStartTime = null;
        mCumulativeMillis = 0;
    }
}
