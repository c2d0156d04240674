package com.amazon.avod.media.framework.executors;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.base.Preconditions;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Runs {@link TimeoutTask.TimeoutCallable}s after a delay on a pool of threads, and ends each one
 * that runs longer than its timeout.
 */
public class TimeoutScheduledExecutor {
    private final ScheduledExecutorService mExecutor;
    private final ScheduledExecutorService mTimeoutExecutor;

    /**
     * @param name The name of the executor's threads.
     * @param numThreads How many callables may run at once.
     */
    public TimeoutScheduledExecutor(@Nonnull final String name, final int numThreads) {
        Preconditions.checkArgument(numThreads > 0, "numThreads must be positive");
        mExecutor = NamedExecutors.newScheduledThreadPool(numThreads, name, Profiler.TRACE_LV_3);
        mTimeoutExecutor = NamedExecutors.newSingleThreadScheduledExecutor(name + ".Timeout", Profiler.TRACE_LV_3);
    }

    /**
     * Runs the callable once the delay has passed.
     *
     * @return The future of the call; cancelling it cancels the call.
     */
    @Nonnull
    public <V> Future<V> schedule(@Nonnull final TimeoutTask.TimeoutCallable<V> callable, final long delay,
            @Nonnull final TimeUnit unit) {
        final TimeoutTask<V> task = new TimeoutTask<V>(callable, mTimeoutExecutor);
        mExecutor.schedule(task, delay, unit);
        return task;
    }

    /**
     * Stops accepting new callables; those already scheduled still run.
     */
    public void shutdown() {
        mExecutor.shutdown();
        mTimeoutExecutor.shutdown();
    }
}
