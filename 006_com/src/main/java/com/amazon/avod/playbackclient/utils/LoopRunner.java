package com.amazon.avod.playbackclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Runs a task over and over on the UI thread, waiting a fixed time between the end of one run and
 * the start of the next, from {@link #start()} until {@link #stop()}.
 */
@NotThreadSafe
public class LoopRunner {
    private final Handler mHandler;
    private final long mPeriodMillis;
    private final Runnable mTask;
    private boolean mIsRunning = false;

    private final Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            if (!mIsRunning) {
                return;
            }
            mTask.run();
            // The task may have stopped the loop.
            if (mIsRunning) {
                mHandler.postDelayed(this, mPeriodMillis);
            }
        }
    };

    /**
     * @param handler The handler whose thread runs the task.
     * @param periodMillis The time between two runs; must be positive.
     * @param task The task.
     */
    public LoopRunner(@Nonnull final Handler handler, final long periodMillis, @Nonnull final Runnable task) {
        mHandler = Preconditions.checkNotNull(handler, "handler");
        Preconditions.checkArgument(periodMillis > 0, "periodMillis must be positive, was %s", periodMillis);
        mPeriodMillis = periodMillis;
        mTask = Preconditions.checkNotNull(task, "task");
    }

    /**
     * Starts the loop: the first run is posted at once. Does nothing if the loop is running.
     */
    public void start() {
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mHandler.post(mLoop);
    }

    /**
     * Stops the loop; a pending run is dropped. Does nothing if the loop is stopped.
     */
    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(mLoop);
    }

    /**
     * @return true between {@link #start()} and {@link #stop()}.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * @return The time between two runs.
     */
    public long getPeriodMillis() {
        return mPeriodMillis;
    }

    /**
     * Creates {@link LoopRunner}s that run on the UI thread.
     */
    public static class Factory {
        /**
         * @param periodMillis The time between two runs.
         * @param task The task.
         * @return A new, stopped loop.
         */
        @Nonnull
        public LoopRunner newLoopRunner(final long periodMillis, @Nonnull final Runnable task) {
            return new LoopRunner(new Handler(Looper.getMainLooper()), periodMillis, task);
        }
    }
}
