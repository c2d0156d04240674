package com.amazon.avod.media.framework.executors;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * A task that runs a {@link TimeoutCallable} and ends it with a {@link TimeoutException} if it
 * runs longer than the callable's timeout. The task is done, and its result or failure can be read,
 * before {@link TimeoutCallable#postRun()} is called, whichever way it ended.
 *
 * @param <V> The result type.
 */
public class TimeoutTask<V> extends FutureTask<V> {
    /**
     * Work that can be ended by a timeout.
     *
     * @param <V> The result type.
     */
    public interface TimeoutCallable<V> extends Callable<V> {
        /**
         * @return How long the call may run; {@link TimeSpan#MAX_VALUE} for no limit.
         */
        @Nonnull
        TimeSpan getTimeout();

        /**
         * Called when the call is cancelled or times out, possibly while it runs on another thread.
         */
        void onCancel();

        /**
         * Called once after the task is done: it returned, threw, timed out or was cancelled.
         */
        void postRun();
    }

    private final TimeoutCallable<V> mCallable;
    private final ScheduledExecutorService mTimeoutExecutor;
    private volatile Thread mRunner;

    /**
     * @param callable The work to run.
     * @param timeoutExecutor Runs the check that ends the task once its timeout has passed.
     */
    public TimeoutTask(@Nonnull final TimeoutCallable<V> callable, @Nonnull final ScheduledExecutorService timeoutExecutor) {
        super(callable);
        mCallable = Preconditions.checkNotNull(callable, "callable");
        mTimeoutExecutor = Preconditions.checkNotNull(timeoutExecutor, "timeoutExecutor");
    }

    @Override
    public void run() {
        if (isDone()) {
            return;
        }
        mRunner = Thread.currentThread();
        final ScheduledFuture<?> timeoutCheck = scheduleTimeout();
        try {
            super.run();
        } finally {
            mRunner = null;
            if (timeoutCheck != null) {
                timeoutCheck.cancel(false);
            }
        }
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        if (!isDone()) {
            mCallable.onCancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void done() {
        mCallable.postRun();
    }

    private ScheduledFuture<?> scheduleTimeout() {
        final TimeSpan timeout = mCallable.getTimeout();
        if (timeout.compareTo(TimeSpan.MAX_VALUE) >= 0) {
            return null;
        }
        return mTimeoutExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                onTimeout(timeout);
            }
        }, timeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
    }

    private void onTimeout(final TimeSpan timeout) {
        if (isDone()) {
            return;
        }
        DLog.warnf("Task timed out after %s", timeout);
        mCallable.onCancel();
        // The task fails with the timeout; what the interrupted call does afterwards is ignored.
        setException(new TimeoutException(String.format("Timed out after %s", timeout)));
        final Thread runner = mRunner;
        if (runner != null) {
            runner.interrupt();
        }
    }
}
