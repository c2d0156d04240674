/*
 * Wraps a ThreadPoolExecutor behind the ExecutorService interface and logs pool load as single
 * tasks are handed to it. execute and the three submit variants pass the task's toString to
 * logCount, then forward the task unchanged to the wrapped pool. logCount always logs the task
 * name and active thread count. It adds a second, detailed line when the active count equals the
 * pool's maximum size. Every other method forwards straight to the pool without logging, and the
 * class keeps no state of its own beyond that pool.
 */
package com.amazon.avod.threading;

import com.amazon.avod.util.DLog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LoggedExecutorService implements ExecutorService {

    /**
     * Typed as ThreadPoolExecutor rather than ExecutorService because logCount needs the active
     * count, maximum pool size, thread factory and queue.
     */
    private final ThreadPoolExecutor mService;

    public LoggedExecutorService(final ThreadPoolExecutor service) {
        mService = service;
    }

    @Override
    public void execute(final Runnable command) {
        // Logging runs before the hand-off, so the active count is read before this command can
        // start. A null command fails here with NullPointerException from toString.
        logCount(command.toString());
        mService.execute(command);
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        return mService.awaitTermination(timeout, unit);
    }

    /**
     * invokeAll and invokeAny pass their tasks straight through, so those tasks never show up in
     * this logging.
     */
    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return mService.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit)
            throws InterruptedException {
        return mService.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return mService.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mService.invokeAny(tasks, timeout, unit);
    }

    @Override
    public boolean isShutdown() {
        return mService.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return mService.isTerminated();
    }

    @Override
    public void shutdown() {
        mService.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return mService.shutdownNow();
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        logCount(task.toString());
        return mService.submit(task);
    }

    @Override
    public Future<?> submit(final Runnable task) {
        logCount(task.toString());
        return mService.submit(task);
    }

    @Override
    public <T> Future<T> submit(final Runnable task, final T result) {
        logCount(task.toString());
        return mService.submit(task, result);
    }

    private void logCount(final String taskName) {
        final int activeCount = mService.getActiveCount();

        DLog.devf("Executing %s, active threads %s ", taskName, activeCount);

        // The active count is read again here rather than reused. For example, with a maximum pool
        // size of 128, the detailed line is logged only when exactly 128 threads are active; at
        // 127, only the dev line above is written.
        if (mService.getActiveCount() == mService.getMaximumPoolSize()) {
            final ThreadFactory threadFactory = mService.getThreadFactory();
            final BlockingQueue<Runnable> queue = mService.getQueue();
            final String detailedMessage = String.format(
                    "Task %s ran out of available threads for pool %s with active count %s and queued tasks %s",
                    taskName, threadFactory.toString(), activeCount, queue.size());
            DLog.log(detailedMessage);
        }
    }
}
