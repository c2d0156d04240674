package com.amazon.avod.media.playback.pipeline;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class should be used to time important operations and
 * log them, optionally only if a given operation takes longer than a
 * given threshold.
 */
@NotThreadSafe
public class ConditionalLoggingTimer {
    private final Stopwatch mStopwatch;
    /**
     * May be null, and is logged as it is.
     */
    private String mTag;

    public static ConditionalLoggingTimer create() {
        return new ConditionalLoggingTimer();
    }

    private ConditionalLoggingTimer() {
        mStopwatch = Stopwatch.createUnstarted();
        mTag = null;
    }

    public void setTag(@Nullable final String tag) {
        mTag = tag;
    }

    /**
     * Start timing a code block.
     */
    public void start() {
        // Calling start again restarts from zero and discards the measurement in progress.
        if (mStopwatch.isRunning()) {
            mStopwatch.stop();
        }
        mStopwatch.reset().start();
    }

    /**
     * Stop the timer and log results.
     */
    public void stop(@Nonnull final String traceName) {
        stop(traceName, TimeUnit.MILLISECONDS);
    }

    /**
     * Stop the timer and log results.
     */
    public void stop(@Nonnull final String traceName, @Nonnull final TimeUnit desiredUnit) {
        // Does nothing unless start() is running, so a second stop logs nothing.
        if (mStopwatch.isRunning()) {
            // Truncated to the unit; for example, 1999 microseconds becomes 1 millisecond.
            long elapsed = mStopwatch.stop().elapsed(desiredUnit);

            DLog.logf(
                    "Operation %s took duration %s (unit %s, tag %s)",
                    Preconditions.checkNotNull(traceName, "traceName"),
                    elapsed,
                    desiredUnit,
                    mTag);
        }
    }

    /**
     * This method will log the time taken if it exceeds logIfExceeded millis.
     *
     * @param traceName a unique, identifiable name for the code block.
     * @param logIfExceeded the time threshold for logging results.
     */
    public void stop(@Nonnull final String traceName, final long logIfExceeded) {
        stop(traceName, logIfExceeded, TimeUnit.MILLISECONDS);
    }

    /**
     * This method will log the time taken if it exceeds the logIfExceeded.
     *
     * @param traceName a unique, identifiable name for the code block.
     * @param logIfExceeded minimum threshold for logging results.
     * @param unit units for specified timeouts, and for logged result.
     */
    public void stop(@Nonnull final String traceName, final long logIfExceeded, final TimeUnit unit) {
        if (mStopwatch.isRunning()) {
            long elapsed = mStopwatch.stop().elapsed(unit);

            // Strictly greater. With a threshold of 100 ms, an elapsed 100.9 ms truncates to 100
            // and is not logged. A null traceName is only rejected here.
            if (elapsed > logIfExceeded) {
                DLog.logf(
                        "Operation %s exceeded threshold (expected %s, actual %s, unit %s, tag %s)",
                        Preconditions.checkNotNull(traceName, "traceName"),
                        logIfExceeded,
                        elapsed,
                        unit,
                        mTag);
            }
        }
    }
}
