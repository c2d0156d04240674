package com.amazon.avod.qos;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.util.sequence.AbstractIntSequence;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Provides throttling capabilities. It can tell you when you should
 * send an event, as well as being told after you have finally sent an event.
 */
public class EventThrottle {

    /** Accumulates delta time between throttling intervals. */
    private final DurationTimer mTimeSinceLastReport = new DurationTimer();
    /** Time to wait before sending the next event, taken from the progression. */
    private TimeSpan mTimeUntilNextReport;
    /** Sequence of delays between events. */
    private final AbstractIntSequence mThrottleSequence;
    /**
     * Unit of the sequence values; the single-argument constructor uses seconds.
     */
    private final TimeUnit mSequenceTimeUnit;
    
    /**
     * Constructs a new EventThrottle.
     * 
     * @param progression The progression the event throttle will follow.
     */
    public EventThrottle(final AbstractIntSequence progression) {
        this(progression, TimeUnit.SECONDS);
    }

    /**
     * Constructs a new EventThrottle.
     * 
     * @param progression The progression the event throttle will follow.
     * @param sequenceTimeUnit The TimeUnit of the values in the sequence
     */
    public EventThrottle(final AbstractIntSequence progression, final TimeUnit sequenceTimeUnit) {
        mThrottleSequence = progression;
        mSequenceTimeUnit = sequenceTimeUnit;
    }
    
    /**
     * @return True if and only if an event should be sent now, based on the progression and the previous events raised via {@link #onEvent()}.
     */
    public boolean shouldSendEvent() {
        return shouldSendEvent(TimeSpan.now());
    }

    /**
     * Call this every time you send an event that this {@link EventThrottle} is throttling.
     */
    public void onEvent() {
        onEvent(TimeSpan.now());
    }

    /**
     * Resets this throttle such that calls to {@link #shouldSendEvent()} will return true until
     * {@link #onEvent()} is subsequently called.
     */
    public void reset() {
        mThrottleSequence.reset();
        mTimeSinceLastReport.reset();
    }

    @VisibleForTesting
    boolean shouldSendEvent(final TimeSpan now) {
        // The timer is unstarted before the first onEvent and after reset, so this returns true;
        // that short-circuit is also why mTimeUntilNextReport, still null then, is never read.
        // Once started, an elapsed time equal to the delay is enough to send.
        return !mTimeSinceLastReport.isStarted() || mTimeUntilNextReport.compareTo(mTimeSinceLastReport.elapsedUntil(now)) <= 0;
    }

    @VisibleForTesting
    void onEvent(final TimeSpan now) {
        // The delay is drawn when an event is sent, so each onEvent advances the progression by
        // exactly one step, and shouldSendEvent never advances it.
        mTimeUntilNextReport = getTimeUntilNextReport();
        mTimeSinceLastReport.setStartTime(now);
    }

    private TimeSpan getTimeUntilNextReport() {
        final int sequenceNextValue = mThrottleSequence.getNextValue();
        // With TimeUnit.SECONDS, a sequence value of 30 becomes a TimeSpan of 30,000,000,000
        // nanoseconds.
        return new TimeSpan(mSequenceTimeUnit.toNanos(sequenceNextValue));
    }
}
