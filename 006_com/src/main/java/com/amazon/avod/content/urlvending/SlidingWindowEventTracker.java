package com.amazon.avod.content.urlvending;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Deque;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Using a SlidingWindowEventTracker, records and tests a threshold of times a given event can occur within a given time span.
 */
@NotThreadSafe
public class SlidingWindowEventTracker {
    /**
     * Timestamps are kept in insertion order. recordEvent never purges; old entries go only when
     * one of the count checks runs, so records without checks keep growing the deque.
     */
    private final Deque<TimeSpan> mEventTimeStamps = Lists.newLinkedList();
    private final TimeSpan mWindowLength;
    private final int mWindowThreshold;

    /**
     * @param windowLength the length of time in which we have a max number of events that we want to track, must be positive
     * @param windowThreshold the number of events we want to track before we trip a switch when tested, must be a positive number
     */
    public SlidingWindowEventTracker(@Nonnull final TimeSpan windowLength, final int windowThreshold) {
        Preconditions.checkNotNull(windowLength, "windowLength");
        Preconditions.checkArgument(windowThreshold > 0, "Threshold for a sliding window should be greater than zero");
    
        mWindowLength = windowLength;
        mWindowThreshold = windowThreshold;
    }

    /**
     * Records an event to this window.
     *
     * @param eventTimestamp
     *              the timestamp of this event, must not be null
     */
    public void recordEvent(@Nonnull final TimeSpan eventTimestamp) {
        Preconditions.checkNotNull(eventTimestamp, "eventTimestamp");
        mEventTimeStamps.add(eventTimestamp);
    }

    /**
     * This method tests that the number of events that have happened in this
     * object's established time window is greater than or equal to this
     * object's established threshold.
     *
     * @return a boolean indicating whether an event has occurred greater than
     *         or equal to threshold number times within the given time window
     */
    public boolean isEventCountGreaterThanOrEqualToThreshold() {
        purgeRecordsOutsideWindow();

        // With threshold 3, exactly three events in the window return true here but false from
        // isEventCountGreaterThanThreshold.
        return mEventTimeStamps.size() >= mWindowThreshold;
    }

    /**
     * This method tests that the number of events that have happened in this
     * object's established time window is greater than this
     * object's established threshold.
     *
     * @return a boolean indicating whether an event has occurred greater than
     *         than threshold number times within the given time window
     */
    public boolean isEventCountGreaterThanThreshold() {
        purgeRecordsOutsideWindow();
        return mEventTimeStamps.size() > mWindowThreshold;
    }

    /**
     * Age is measured against TimeSpan.now() at check time, and the comparison is strict. With a
     * 60s window and an event at 100s, a check at 160s keeps it and a check at 161s drops it. The
     * whole deque is scanned, so ordering is not relied on.
     */
    private void purgeRecordsOutsideWindow() {
        // the events should be in order, dump the times that are outside the
        // window.
        final Iterator<TimeSpan> timestampIterator = mEventTimeStamps.iterator();
        while (timestampIterator.hasNext()) {
            final TimeSpan eventTimestamp = timestampIterator.next();
            final TimeSpan eventAge = TimeSpan.difference(TimeSpan.now(), eventTimestamp);

            if (eventAge.greaterThan(mWindowLength)) {
                timestampIterator.remove();
            }
        }
    }
}
