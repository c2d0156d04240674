package com.amazon.avod.media.framework.util;

import android.os.CountDownTimer;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

/**
 * Implements a Countdown timer that can pause/resume operations to set the final timer count.
 */
public class PausableCountDownTimer {
    private enum TimerState {
        UNINITIALIZED, RUNNING, PAUSED
    }

    private CountDownTimer mTimer;
    private final Stopwatch mStopwatch;
    private long mDuration;
    // The task run when the countdown finishes; kept so that resume() can restart with it.
    private Runnable mLatestTask;
    private final Object mLock;
    private TimerState mState;

    // This variable is used in testing to allow the timer to be manually "expired" instead of
    // running a range of 1 to Max_long number of tests
    @VisibleForTesting
    boolean mUseManualTrigger = false;

    /**
     * Default ctor, setting an initial state and creating the lock object used for synchronization.
     */
    public PausableCountDownTimer() {
        mState = TimerState.UNINITIALIZED;
        mStopwatch = Stopwatch.createUnstarted();
        mLock = new Object();
    }

    /**
     * Set the timer value, cancelling any running countdown; the timer is left paused.
     *
     * @param timerValue value for the timer
     */
    public void set(final long timerValue) {
        synchronized (mLock) {
            // Zero or negative values are rejected. Cancelling first drops any pending task, so
            // resume() does nothing until start() is called again.
            Preconditions.checkArgument(timerValue > 0);
            this.cancel();
            mDuration = timerValue;
            mState = TimerState.PAUSED;
        }
    }

    /**
     * Start decrement from the value stored on the paused timer, when it finishes the countdown
     * the provided runnable object will be run.
     *
     * @param futureTask the task to run when the countdown finishes.
     */
    public void start(final Runnable futureTask) {
        synchronized (mLock) {
            //Set the future task executed after the set time is expired.
            Preconditions.checkNotNull(futureTask);
            // Only acts after set() or pause(). Calls while running or uninitialized are ignored,
            // apart from the null check.
            if (TimerState.PAUSED == mState) {
                mStopwatch.reset();
                mState = TimerState.RUNNING;
                mLatestTask = futureTask;
                // The callback uses this captured task, so set() or cancel() clearing mLatestTask
                // later does not change what a pending timer runs.
                final Runnable threadTask = mLatestTask;
                // The interval equals the duration, so only the finish callback matters.
                mTimer = new CountDownTimer(mDuration, mDuration) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // We currently don't do anything on these times since we are have a singular value
                    }

                    @Override
                    public void onFinish() {
                        // Cancelling first moves to UNINITIALIZED and clears mLatestTask, so a
                        // later resume() cannot rerun a finished task.
                        PausableCountDownTimer.this.cancel();
                        threadTask.run();
                    }
                };
                // Elapsed time counts from this start, so after pause() only the remainder runs:
                // set(10000), pause after 3000 ms, then resume() runs a 7000 ms timer.
                mStopwatch.start();

                // Only start the timer unless it is manually controlled i.e. called from a robolectric test
                if (!mUseManualTrigger) {
                    mTimer.start();
                }
            }
        }
    }

    /**
     * Resume timer monitoring of the current timer value with the task stored as mLatestTask,
     * if one is set.
     */
    public void resume() {
        synchronized (mLock) {
            if (mLatestTask != null) {
                // start() takes mLock again, which works because intrinsic locks are reentrant.
                this.start(mLatestTask);
            }
        }
    }

    /**
     * Pause timer execution.
     */
    public void pause() {
        synchronized (mLock) {
            if (TimerState.RUNNING == mState) {
                mStopwatch.stop();
                mTimer.cancel();
                // This must run while the state is still RUNNING. Once PAUSED, getRemainingTime()
                // returns mDuration unchanged.
                mDuration = this.getRemainingTime();
                mState = TimerState.PAUSED;
            }
        }
    }

    /**
     * Cancel timer, in case it's running.
     */
    public void cancel() {
        synchronized (mLock) {
            if (TimerState.RUNNING == mState) {
                mTimer.cancel();
            }
            mLatestTask = null;
            mState = TimerState.UNINITIALIZED;
        }
    }

    /**
     * @return the remaining count from the timer.
     */
    public long getRemainingTime() {
        synchronized (mLock) {
            final long remainingTime;
            switch (mState) {
                case RUNNING:
                    remainingTime = mDuration - mStopwatch.elapsed(TimeUnit.MILLISECONDS);
                    break;
                case PAUSED:
                    remainingTime = mDuration;
                    break;
                case UNINITIALIZED: //Fall Through
                default:
                    remainingTime = 0;
            }
            // Elapsed time can pass the duration before onFinish runs, so the result is clamped to
            // zero.
            return remainingTime > 0 ? remainingTime : 0;
        }
    }

    @VisibleForTesting
    void manuallyTriggerTimer() {
        synchronized (mLock) {
            if (TimerState.RUNNING == mState) {
                // Runs the task on the calling thread while holding mLock.
                mTimer.onFinish();
            }
        }
    }
}
