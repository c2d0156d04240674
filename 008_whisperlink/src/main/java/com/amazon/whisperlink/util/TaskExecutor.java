package com.amazon.whisperlink.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool. Runnables and {@link Task}s run on it; at shut down the tasks still running
 * are asked to stop through {@link Task#interrupt()}.
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";

    /**
     * A unit of work that can be asked to stop early.
     */
    public abstract static class Task implements Runnable {
        private TaskExecutor owner;

        protected abstract void doRun();

        /**
         * Asks the task to stop; by default the running thread is interrupted by the executor.
         */
        public void interrupt() {
        }

        @Override
        public final void run() {
            try {
                doRun();
            } finally {
                if (owner != null) {
                    owner.runningTasks.remove(this);
                }
            }
        }
    }

    private final String name;
    private final Set<Task> runningTasks = ConcurrentHashMap.newKeySet();
    private ThreadPoolExecutor executor;

    public TaskExecutor(String name) {
        this.name = name;
    }

    /**
     * Makes a pool of the given number of threads. Does nothing while a pool is running.
     */
    public synchronized void initialize(int threads) {
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    /**
     * Uses the given pool. The thread count is the caller's to set on that pool.
     */
    public synchronized void initialize(int threads, ThreadPoolExecutor underlyingExecutor) {
        if (underlyingExecutor == null) {
            initialize(threads);
            return;
        }
        executor = underlyingExecutor;
    }

    public synchronized boolean isInitialized() {
        return executor != null && !executor.isShutdown();
    }

    /**
     * @throws IllegalStateException before initialize or after shut down
     */
    public synchronized void execute(Runnable runnable) {
        if (!isInitialized()) {
            throw new IllegalStateException(name + " is not running");
        }
        if (runnable instanceof Task) {
            ((Task) runnable).owner = this;
            runningTasks.add((Task) runnable);
        }
        executor.execute(runnable);
    }

    /**
     * Stops taking work, waits up to timeBeforeForceShutdown for the running work, then interrupts
     * what still runs and waits for the rest of totalShutdownTimeout.
     */
    public void shutDown(long timeBeforeForceShutdown, long totalShutdownTimeout) {
        ThreadPoolExecutor pool;
        synchronized (this) {
            pool = executor;
            executor = null;
        }
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(timeBeforeForceShutdown, TimeUnit.MILLISECONDS)) {
                for (Task task : runningTasks) {
                    task.interrupt();
                }
                pool.shutdownNow();
                long rest = Math.max(0L, totalShutdownTimeout - timeBeforeForceShutdown);
                if (!pool.awaitTermination(rest, TimeUnit.MILLISECONDS)) {
                    Log.warning(TAG, name + " did not stop within " + totalShutdownTimeout + " ms");
                }
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        runningTasks.clear();
    }
}
