package com.amazon.avod.util;

import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Represents a process which schedules a task.
 */

public class ConfigTaskScheduler {
    /*
     * Retry delays after a failed run grow exponentially from DELAY_START by DELAY_MULTIPLIER, up to DELAY_MAX.
     */
    private static final int DELAY_START = Ints.saturatedCast(TimeUnit.SECONDS.toMillis(15));
    /**
     * Ints.saturatedCast keeps the value within int range. 24 hours is 86,400,000 ms, which fits.
     */
    private static final int DELAY_MAX = Ints.saturatedCast(TimeUnit.HOURS.toMillis(24));
    /**
     * For example, starting at 15,000 ms the retry delays grow to 22,500 and then 33,750, capped
     * at 86,400,000.
     */
    private static final double DELAY_MULTIPLIER = 1.5;
    private final ScheduledExecutorService mTaskRunner;
    private final ExponentialSequence mReschedulingOnErrorSequenceInMillis;
    private final Object mTaskLock = new Object();
    private ScheduledFuture<?> mExistingTask;
    private Runnable mTaskToSchedule;

    @VisibleForTesting
    ConfigTaskScheduler(final ScheduledExecutorService taskRunner, final ExponentialSequence exponentialSequence) {
        mTaskRunner = taskRunner;
        mReschedulingOnErrorSequenceInMillis = exponentialSequence;
    }

    ConfigTaskScheduler() {
        // A single thread means runs of the task never overlap.
        this(NamedExecutors.newScheduledThreadPool(1, "ConfigTaskScheduler"),
                new ExponentialSequence(DELAY_START, DELAY_MULTIPLIER, DELAY_MAX));
    }

    /**
     * Methods that run tasks can throw exceptions. This allows the defining classes to call the code inline, capture
     * exceptions, and reschedule when they fail.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Define what the runnable does for this process.
     *
     * @param task the task to run
     */
    void setTaskToSchedule(final ThrowingRunnable task) {
        // The task can be set only once. A second call throws IllegalStateException.
        Preconditions.checkState(mTaskToSchedule == null, "Can't reinitialize the scheduler to a different task");
        mTaskToSchedule = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (final Exception e) {
                    final long nextRetryTimeMillis = mReschedulingOnErrorSequenceInMillis.getNextValue();
                    DLog.exceptionf(e, "TaskScheduler failed to run task. Retrying in %s seconds", 
                            TimeUnit.MILLISECONDS.toSeconds(nextRetryTimeMillis));
                    // Forced, because the failing run is still mExistingTask and not yet done. Its
                    // delay is at most 0, so a non-forced call would never schedule the retry.
                    schedule(nextRetryTimeMillis, true);
                }
            }
        };
    }

    /**
     * Run the config update in the future.
     *
     * @param delayInMillis how long block until the task is run
     */
    void schedule(final long delayInMillis) {
        schedule(delayInMillis, false);
    }

    /**
     * See {@link ConfigTaskScheduler#schedule(long)} for regular schedule. If shouldReschedule is true, this will
     * always schedule the task. Otherwise, the new task will be scheduled only if there is no pending task or it will
     * run before the existing pending task.
     *
     * @param delayInMillis how long block until the task is run
     * @param shouldReschedule if true this will always schedule this task, otherwise it will only reschedule the task
     * if it run before the scheduled task
     */
    private void schedule(final long delayInMillis, final boolean shouldReschedule) {
        // Throws NullPointerException if setTaskToSchedule has not been called.
        Preconditions.checkNotNull(mTaskToSchedule, "");
        DLog.logf("Scheduling refresh after %d millis", delayInMillis);
        synchronized (mTaskLock) {
            final boolean shouldSchedule;
            if (shouldReschedule || mExistingTask == null || mExistingTask.isDone()) {
                shouldSchedule = true;
            } else {
                final long delayForRunningTaskInMillis = mExistingTask.getDelay(TimeUnit.MILLISECONDS);
                // Only moves a run earlier. A request later than the pending run is dropped, so a
                // pending refresh is never pushed back.
                shouldSchedule = delayForRunningTaskInMillis > delayInMillis;
            }
            if (shouldSchedule) {
                mExistingTask = mTaskRunner.schedule(mTaskToSchedule, delayInMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Run the config update task immediately.
     */
    void runNow() {
        // With delay 0 this schedules unless the existing task's delay is already 0 or below, for
        // example when a run is in progress.
        schedule(0, false);
    }
}
