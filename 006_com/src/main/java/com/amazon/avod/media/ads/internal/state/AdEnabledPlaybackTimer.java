package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A simple wrapper around {@link Timer} that isn't thread-safe. Use it on a single thread only.
 */
@NotThreadSafe
class AdEnabledPlaybackTimer {
    private final TimeSpan mTimeout;
    private Timer mTimer;

    /**
     * Constructor.  Should be passed an actual timeout or {@link com.amazon.avod.media.TimeSpan#MAX_VALUE}.
     * @param timeout time until a timeout event should fire.
     */
    public AdEnabledPlaybackTimer(final TimeSpan timeout) {
        mTimeout = timeout;
    }

    /**
     * Instantiate an inner
     * {@link java.util.Timer} and schedule it.
     * @param task task that fires when the timer goes off.
     */
    public void start(final TimerTask task) {
        // With TimeSpan.MAX_VALUE the timer never fires. start then does nothing, and the task is
        // not even null-checked.
        if (!mTimeout.equals(TimeSpan.MAX_VALUE)) {
            Preconditions.checkNotNull(task);
            // Each start creates a new Timer. Call stop before starting again; otherwise the
            // earlier Timer keeps running with no reference to it.
            mTimer = newTimer();
            // The delay is in milliseconds; for example, a timeout of 5 seconds schedules the task
            // after 5000 ms.
            mTimer.schedule(task, mTimeout.getTotalMilliseconds());
        }
    }

    /**
     * Cancel the timer if it's running and then null it out to be created new in a subsequent start.
     */
    public void stop() {
        if (null != mTimer) {
            // cancel drops the pending task but does not interrupt a task that is already running.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * @return the time this timer will go off after it has started.
     */
    @Nonnull
    public TimeSpan getTimeout() {
        return mTimeout;
    }

    /**
     *
     * @return new instance of a {@link Timer}.
     */
    @VisibleForTesting
    protected Timer newTimer() {
        // Overridable so tests can supply their own Timer.
        return new Timer();
    }
}
