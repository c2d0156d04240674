package com.amazon.avod.util.tasks;

import com.amazon.avod.util.sequence.AbstractIntSequence;
import com.amazon.avod.util.sequence.ExponentialSequence;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

/**
 * Manages "tasks" - runnables - that are scheduled in the background.  Guarantees that each task is only in the queue once,
 * allowing it to be re-scheduled to be run sooner if necessary, but not delayed.
 *
 * If failure occurs while executing a task, the task will be resubmitted to happen later with a longer delay.  This allows
 * tasks that fail to retry without a hard coded timeline.
 */
public class BackoffTaskScheduler {

    private final ScheduledExecutorService mTaskRunner;
    private final Object mTaskLock = new Object();
    /**
     * Keyed by the task object, so scheduling the same instance again reuses its entry and backoff
     * state.
     */
    private final Map<ThrowingRunnable, SelfReschedulingQueuedTask> mScheduledTasks;
    private final Supplier<? extends AbstractIntSequence> mReschedulingSupplier;

    public BackoffTaskScheduler(final ScheduledExecutorService runner, final Supplier<? extends AbstractIntSequence> sequence) {
        mTaskRunner = runner;
        mReschedulingSupplier = sequence;
        mScheduledTasks = Maps.newHashMap();
    }

    public BackoffTaskScheduler(final ScheduledExecutorService runner) {
        this(runner, new DefaultBackoffStrategy());
    }

    /**
     * Schedule a task to be run in the future.  If a task with the same instance is queued then that task will
     * be run the sooner of the two times requested.
     *
     * In the event of failure, re-scheduling is based on the task's rescheduling sequence (by default defined by the
     * {@link DefaultBackoffStrategy})
     *
     * @param task the task to run
     * @param delayInMillis delay before the task runs, in milliseconds
     */
    public void schedule(final ThrowingRunnable task, final long delayInMillis) {
        Preconditions.checkNotNull(task, "Can't try to schedule a null task");
        synchronized (mTaskLock) {
            final SelfReschedulingQueuedTask existingSelfReschedulingTask = mScheduledTasks.get(task);
            if (existingSelfReschedulingTask == null) {
                final SelfReschedulingQueuedTask newSelfReschedulingTask =
                        new SelfReschedulingQueuedTask(task, mReschedulingSupplier.get());
                newSelfReschedulingTask.schedule(delayInMillis);
                mScheduledTasks.put(task, newSelfReschedulingTask);
            } else if (existingSelfReschedulingTask.willNotRunBefore(delayInMillis)) {
                existingSelfReschedulingTask.schedule(delayInMillis);
            }
        }
    }

    /**
     * Runs requested tasks as soon as possible, possibly bypassing tasks previously queued with a schedule method
     * @param task to run
     */
    public void runNow(final ThrowingRunnable task) {
        // A zero delay still leaves a pending run alone if its remaining delay is already zero or
        // less.
        this.schedule(task, 0);
    }

    /**
     * Invokes {@link ThrowingRunnable#run()} and when that throws a checked exception then the task will be rescheduled
     * for the next time of this task's {@link AbstractIntSequence}. Runtime exceptions are rethrown.
     */
    private final class SelfReschedulingQueuedTask implements Runnable {
        private final ThrowingRunnable mTask;
        private final AbstractIntSequence mSchedule;

        @GuardedBy("this")
        private ScheduledFuture<?> mExistingTask;

        public SelfReschedulingQueuedTask(final ThrowingRunnable task, final AbstractIntSequence schedule) {
            mTask = Preconditions.checkNotNull(task, "Need a task to schedule");
            mSchedule = Preconditions.checkNotNull(schedule, "Need a valid schedule with which to reschedule");
        }

        @Override
        public void run() {
            try {
                mTask.run();
                // Success resets the sequence, so a later failure starts backing off from the
                // start value again.
                mSchedule.reset();
            } catch (final RuntimeException re) {
                // Runtime exceptions end retries; they reach the executor's future rather than
                // rescheduling.
                throw re;
            } catch (final Exception e) {
                // getNextValue() returns the current value before advancing, so the first retry
                // waits the start delay.
                final long nextRetryTimeMillis = mSchedule.getNextValue();
                // Called on the executor thread, so this takes only this task's lock and not
                // mTaskLock.
                schedule(nextRetryTimeMillis);
            }
        }

        synchronized boolean willNotRunBefore(final long delayInMillis) {
            boolean willNotRun = true;

            if (mExistingTask == null || mExistingTask.isDone()) {
                // Drops a completed future so the caller treats the task as not queued.
                mExistingTask = null;
            } else {
                final long delayForRunningTaskInMillis = mExistingTask.getDelay(TimeUnit.MILLISECONDS);
                // Equal delays count as already soon enough, so no reschedule happens.
                if (delayForRunningTaskInMillis <= delayInMillis) {
                    willNotRun = false;
                }
            }

            return willNotRun;
        }

        synchronized void schedule(final long delayInMillis) {
            // If a task is queued then the cancel attempt will attempt to cancel it, but if the task is actually
            // running then we do not cancel it.  This means that the task may run twice.
            if (mExistingTask != null) {
                mExistingTask.cancel(false);
            }
            // Replaces the old future so later willNotRunBefore checks compare against the newest
            // run.
            mExistingTask = mTaskRunner.schedule(this, delayInMillis, TimeUnit.MILLISECONDS);
        }
    }

    private static class DefaultBackoffStrategy implements Supplier<ExponentialSequence> {
        /**
         * 15 seconds is 15000 ms and 15 minutes is 900000 ms; saturatedCast keeps both in int
         * range.
         */
        private static final int DELAY_START = Ints.saturatedCast(TimeUnit.SECONDS.toMillis(15));
        private static final int DELAY_MAX = Ints.saturatedCast(TimeUnit.MINUTES.toMillis(15));
        private static final double DELAY_MULTIPLIER = 1.5;

        @Override
        public ExponentialSequence get() { return new ExponentialSequence(DELAY_START, DELAY_MULTIPLIER, DELAY_MAX); }
    }
}
