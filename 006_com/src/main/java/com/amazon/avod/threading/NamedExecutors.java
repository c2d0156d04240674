package com.amazon.avod.threading;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This Class contains convenience methods for creating thread pools from an {@link Executors}
 * instance with a user friendly thread naming convention.  Unless there is a degenerate use case
 * which requires them, these methods should always be used for creating thread pools.
 * 
 * These methods can profile the execution of tasks on their respective thread pools and will
 * prefix the profiling events with the given name format with quotes, "%d" and "#" removed
 * and "-" and "_" replaced by ":".
 * 
 * For example, a thread pool created with a name format of "DataSandboxStore-Executor-%d" would
 * log events with the prefix of "DataSandboxStore:Executor:".
 */
public final class NamedExecutors {

    private NamedExecutors() {
    }
    
    /**
     * @deprecated Use {@link NamedExecutors#newSingleThreadExecutor(String, boolean)}
     */
    @Deprecated
    public static ExecutorService newSingleThreadExecutor(final String nameFormat) {
        // Profiling follows the Profiler.TRACE_LV_3 flag.
        return NamedExecutors.newSingleThreadExecutor(nameFormat, Profiler.TRACE_LV_3);
    }

    /**
     * Creates a single-threaded executor which uses the given name as the name format for all
     * threads created. Prefer this method to {@link Executors#newSingleThreadExecutor()}.
     *
     * @param shouldProfile Whether the thread should be profiled.
     */
    public static ExecutorService newSingleThreadExecutor(@Nonnull final String nameFormat,
                                                          final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        // One thread with an unbounded queue, so tasks run one at a time in the order they were
        // queued.
        final ThreadPoolExecutor threadPoolExecutor =
                new ProfiledThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), threadFactory,
                        NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                        shouldProfile);

        return threadPoolExecutor;
    }

    /**
     * Creates a single-threaded executor which uses the given name as the name format for all
     * threads created. Prefer this method to {@link Executors#newSingleThreadScheduledExecutor()}.
     *
     * @param shouldProfile Whether the thread should be profiled.
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(@Nonnull final String nameFormat,
                                                                            final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);

        return new ProfiledScheduledThreadPoolExecutor(1, threadFactory,
                NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                shouldProfile);
    }

    /**
     * @deprecated Use {@link NamedExecutors#newFixedThreadPool(int, String, boolean)}
     */
    @Deprecated
    public static ExecutorService newFixedThreadPool(final int nThreads, final String nameFormat) {
        return NamedExecutors.newFixedThreadPool(nThreads, nameFormat, Profiler.TRACE_LV_3);
    }

    /**
     * Creates a fixed-size thread pool which uses the given name as the name format for
     * all threads created. Prefer this method to {@link Executors#newFixedThreadPool(int)}.
     *
     * @param shouldProfile Whether the thread should be profiled.
     */
    public static ExecutorService newFixedThreadPool(final int nThreads,
                                                     @Nonnull final String nameFormat,
                                                     final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        // Core and maximum size are equal, so the pool never grows past nThreads. nThreads must be
        // at least 1, or the constructor throws IllegalArgumentException.
        final ExecutorService threadPoolExecutor =
                new ProfiledThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), threadFactory,
                        NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                        shouldProfile);

        return threadPoolExecutor;
    }

    public static ThreadPoolExecutor newPrioritizedFixedThreadPool(final int nThreads,
                                                                   @Nonnull final String nameFormat,
                                                                   final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        // Tasks that get queued must be Comparable, or PriorityBlockingQueue throws
        // ClassCastException. submit() wraps tasks in a FutureTask, which is not Comparable, so
        // prioritized tasks go through execute().
        final ThreadPoolExecutor threadPoolExecutor =
                new ProfiledThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                        new PriorityBlockingQueue<Runnable>(), threadFactory,
                        NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                        shouldProfile);

        return threadPoolExecutor;
    }

    public static ThreadPoolExecutor newExpiringPrioritizedFixedThreadPool(final int nThreads,
                                                                           @Nonnull final String name,
                                                                           final boolean shouldProfile) {
        final ThreadPoolExecutor expiringPoolExecutor = newPrioritizedFixedThreadPool(nThreads, name, shouldProfile);
        // The keep-alive must be made positive before core timeout is enabled.
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException while the keep-alive is
        // still the 0 ms set at construction.
        expiringPoolExecutor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        // Idle threads, core ones too, exit after 60 seconds, so an idle pool can shrink to no
        // threads. The next task starts a new thread.
        expiringPoolExecutor.allowCoreThreadTimeOut(true);

        return expiringPoolExecutor;
    }

    public static ThreadPoolExecutor newExpiringFixedThreadPool(final int nThreads,
                                                                @Nonnull final String name,
                                                                final boolean shouldProfile) {
        // The cast holds because newFixedThreadPool returns a ProfiledThreadPoolExecutor.
        final ThreadPoolExecutor expiringPoolExecutor = (ThreadPoolExecutor) newFixedThreadPool(nThreads, name, shouldProfile);
        expiringPoolExecutor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        expiringPoolExecutor.allowCoreThreadTimeOut(true);

        return expiringPoolExecutor;
    }

    public static ThreadPoolExecutor newExpiringVariableThreadPool(final int corePoolSize,
                                                                   final int maxPoolSize,
                                                                   final long keepAliveTime,
                                                                   @Nonnull final TimeUnit timeUnit,
                                                                   @Nonnull final BlockingQueue<Runnable> queue,
                                                                   @Nonnull final String nameFormat,
                                                                   final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        // The caller owns the queue, and it must not be shared between pools. Threads beyond
        // corePoolSize are only added when the queue refuses a task, so an unbounded queue keeps
        // the pool at corePoolSize.
        final ThreadPoolExecutor threadPoolExecutor =
                new ProfiledThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, timeUnit,
                        queue, threadFactory,
                        NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                        shouldProfile);

        return threadPoolExecutor;
    }

    /**
     * @deprecated Use {@link NamedExecutors#newScheduledThreadPool(int, String, boolean)}
     */
    @Deprecated
    public static ScheduledExecutorService newScheduledThreadPool(final int corePoolSize,
                                                                  final String nameFormat) {
        return NamedExecutors.newScheduledThreadPool(corePoolSize, nameFormat, Profiler.TRACE_LV_3);
    }

    /**
     * Creates a scheduled thread pool which uses the given name as the name format for
     * all threads created. Prefer this method to {@link Executors#newScheduledThreadPool}.
     *
     * @param shouldProfile Whether the thread should be profiled.
     */
    public static ScheduledExecutorService newScheduledThreadPool(final int corePoolSize,
                                                                  @Nonnull final String nameFormat,
                                                                  final boolean shouldProfile) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        return new ProfiledScheduledThreadPoolExecutor(corePoolSize, threadFactory,
                NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                shouldProfile);
    }

    /**
     * Creates a ThreadPoolExecutor which uses the given name as the name format for
     * all threads created, has 'maximumParallelTasks' number of parallel tasks, and
     * has an unbounded LinkedBlockingQueue. Prefer this method to {@link Executors#newCachedThreadPool()}.
     * Thread execution is profiled only if the {@link Profiler} logs for the given {@code profileLevel}.
     * The name provided is used as the prefix for profiling with quotes, "%d" and "#" removed
     * and "-" and "_" replaced by ":".
     */

    public static ThreadPoolExecutor newThreadPoolExecutorWithUnboundedQueue(final int maximumParallelTasks,
                                                                             final int timeoutSecs,
                                                                             @Nonnull final TimeUnit timeUnit,
                                                                             @Nonnull final String nameFormat,
                                                                             final int profileLevel) {
        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        // Profiling is decided once, at creation. An unprofiled pool gets an empty prefix, which
        // is never used.
        final boolean shouldProfile = Profiler.willLogForTraceLevel(profileLevel);
        final ThreadPoolExecutor threadPoolExecutor =
                new ProfiledThreadPoolExecutor(maximumParallelTasks, maximumParallelTasks,
                        timeoutSecs, timeUnit, new LinkedBlockingQueue<Runnable>(),
                        threadFactory,
                        shouldProfile ? convertNameFormatToProfileFormat(nameFormat) : "",
                        shouldProfile);

        // allowCoreThreadTimeOut(true) throws IllegalArgumentException for a zero keep-alive, so
        // it is only enabled for a positive timeout. The timeout is counted in timeUnit, not
        // necessarily seconds. A negative value already fails in the constructor.
        if (timeoutSecs > 0) {
            threadPoolExecutor.allowCoreThreadTimeOut(true);
        }

        return threadPoolExecutor;
    }

    /**
     * Creates a thread pool with an unbounded queue which uses the given name as the name format
     * for all threads created.
     *
     * @param minThreads           the number of threads to keep in the pool, even if they are idle
     * @param maxThreads           the maximum number of threads to create
     * @param keepAliveTime        the time limit in milliseconds for which threads may be idle before
     *                             being terminated.
     * @param nameFormat           the thread name for this pool.
     * @param removeIdleCoreTreads if set, remove excess idle threads, even if fewer coreThreads
     * @param shouldProfile        Whether the thread should be profiled.
     * @return the newley created thread pool
     */
    public static ExecutorService newCachedThreadPool(final int minThreads,
                                                      final int maxThreads,
                                                      final long keepAliveTime,
                                                      @Nonnull final String nameFormat,
                                                      final boolean removeIdleCoreTreads,
                                                      final boolean shouldProfile) {
        // Creates a new queue for each pool created instead of a shared one
        final BlockingQueue<Runnable> synchronousQueue = new LinkedBlockingQueue<Runnable>();

        final ThreadFactory threadFactory = newThreadFactory(nameFormat);
        final ThreadPoolExecutor threadPoolExecutor =
                new ProfiledThreadPoolExecutor(minThreads, maxThreads, keepAliveTime,
                        TimeUnit.MILLISECONDS,
                        synchronousQueue,
                        threadFactory,
                        NamedExecutors.convertNameFormatToProfileFormat(nameFormat),
                        shouldProfile);
        // Passing true needs a positive keepAliveTime, or allowCoreThreadTimeOut throws
        // IllegalArgumentException.
        threadPoolExecutor.allowCoreThreadTimeOut(removeIdleCoreTreads);
        return threadPoolExecutor;
    }

    /**
     * Removes quotes, "%d" and "#", and replaces "_" and "-" with ":".
     */
    private static String convertNameFormatToProfileFormat(@Nullable final String nameFormat) {
        // Replacements run before "%d" and "#" are removed. Example:
        // "DataSandboxStore-Executor-%d" becomes "DataSandboxStore:Executor:" and "Foo_#%d"
        // becomes "Foo:". A null format gives "Unknown:".
        return nameFormat == null ? "Unknown:" :
                nameFormat.replace("\"", "").replace("_", ":").replace("-", ":").replace("%d", "").replace("#", "").trim();
    }

    /**
     * Sets whether or not we should crash on exceptions thrown by background threads. If the value
     * is true (the default), we throw a {@link BackgroundExecutionException} on the main thread
     * when an unexpected exception is thrown on a NamedExecutor thread. If false, the exception is
     * only reported to the DLog.
     *
     * @param shouldCrashOnBackgroundExceptions to set the flag.
     */
    public static void setShouldCrashOnBackgroundExceptions(final boolean shouldCrashOnBackgroundExceptions) {
        // The field is volatile, so pool threads see the new value at their next check. Exceptions
        // already handled are not affected.
        sShouldCrashOnBackgroundExceptions = shouldCrashOnBackgroundExceptions;
    }

    private static volatile boolean sShouldCrashOnBackgroundExceptions = true;

    /**
     * Looks for an uncaught, unchecked exception and throws a {@link BackgroundExecutionException}
     * on the main thread if the {@link #sShouldCrashOnBackgroundExceptions} flag is set to true
     * and the exception is not a {@link SafeThreadTerminationException}.
     *
     * @param runnable  to check for an exception associated with.
     * @param throwable if this throwable is not null, it is used instead.
     */
    @VisibleForTesting
    static void handleBackgroundExceptionIfNeccessary(@Nonnull final Runnable runnable, @Nullable final Throwable throwable) {
        final Throwable thrownException = getThrowableFromRunnableAndException(runnable, throwable);
        // Only a top-level SafeThreadTerminationException is skipped. One wrapped as the cause of
        // another exception is still reported.
        if (thrownException != null && !(thrownException instanceof SafeThreadTerminationException)) {
            if (sShouldCrashOnBackgroundExceptions) {
                // Name and id are read here on the worker thread. Inside the posted Runnable,
                // currentThread() would be the main thread.
                final String threadName = Thread.currentThread().getName();
                final long threadId = Thread.currentThread().getId();
                getMainLooper().post(new Runnable() {
                    @Override
                    public void run() {
                        // Thrown from a main-looper message, this is uncaught and ends the app's
                        // main thread.
                        throw new BackgroundExecutionException(thrownException, threadName, threadId);
                    }
                });
            } else {
                DLog.exception(thrownException);
            }
        }
    }

    /**
     * Works out which exception, if any, a finished task ended with. A non-null throwable from
     * afterExecute wins. Otherwise a Future is inspected, because a FutureTask catches its task's
     * exception and afterExecute sees null.
     */
    @VisibleForTesting
    static Throwable getThrowableFromRunnableAndException(@Nonnull final Runnable runnable,
                                                          @Nullable final Throwable throwable) {
        Throwable thrownException = throwable;

        if (thrownException != null) {
            // Don't try to figure out if runnable has an exception. We were given one explicitly.
            return thrownException;
        }

        try {
            // Runnable was submitted by submit(), which returns a FutureTask that will capture
            // exceptions for us.
            if (runnable instanceof Future) {
                final Future<?> future = (Future<?>) runnable;
                // get() is only called on a done Future, so it never blocks the pool thread. A
                // periodic scheduled task that is still rescheduled is not done and is skipped.
                if (future.isDone()) {
                    future.get();
                }
            }
        } catch (final CancellationException ce) {
            // Ignore. Task was cancelled by caller, so exception caught by Future isn't unexpected.
        } catch (final ExecutionException ee) {
            // Only unchecked causes are reported. Checked exceptions, Errors and an
            // ExecutionException without a cause are dropped.
            final Throwable cause = ee.getCause() != null ? ee.getCause() : ee;
            if (cause instanceof RuntimeException) {
                thrownException = cause;
            }
        } catch (final InterruptedException ie) {
            // Restores the interrupt flag so the pool can still see it.
            Thread.currentThread().interrupt(); // ignore/reset
        }

        return thrownException;
    }

    private static ThreadFactory newThreadFactory(final String nameFormat) {
        // Quotes and spaces are removed before the format reaches Guava, which checks it by
        // formatting it once. A null format becomes "Unknown". A format without "%d" gives every
        // thread of the pool the same name.
        final String threadName = removeUnsafeThreadChars(nameFormat);
        return new ThreadFactoryBuilder().setNameFormat(threadName).build();
    }

    private static String removeUnsafeThreadChars(final String value) {
        return value == null ? "Unknown" : value.replace("\"", "").replace(" ", "");
    }

    private static Handler getMainLooper() {
        return LooperHolder.MAIN_LOOPER;
    }

    /**
     * Holder class: the main-looper Handler is only built the first time an exception is posted,
     * not when NamedExecutors loads. JVM class initialisation makes this thread-safe.
     */
    private static class LooperHolder {
        private static final Handler MAIN_LOOPER = new Handler(Looper.getMainLooper());

    }

    private static class ProfiledScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
        private final String mLogPrefix;
        private final boolean mShouldProfile;

        /**
         * Creates a new ProfiledScheduledThreadPoolExecutor with the given initial parameters
         * and the default rejected execution handler.
         *
         * @param corePoolSize  the number of threads to keep in the pool, even if they are idle.
         * @param threadFactory the factory to use when the executor creates a new thread.
         * @param logPrefix     the prefix to use to create logging traces
         * @param shouldProfile whether the thread should log entry and exit.
         * @throws IllegalArgumentException if corePoolSize < 0
         * @throws NullPointerException     if threadFactory is null
         */
        public ProfiledScheduledThreadPoolExecutor(final int corePoolSize, final ThreadFactory threadFactory, final String logPrefix, final boolean shouldProfile) {
            super(corePoolSize, threadFactory);
            mLogPrefix = logPrefix;
            mShouldProfile = shouldProfile;
        }

        /**
         * The trace opens before the task runs. afterExecute closes it after exception handling,
         * so that handling is inside the trace.
         */
        @Override
        protected void beforeExecute(final Thread thread, final Runnable runnable) {
            if (mShouldProfile) {
                Profiler.beginTrace(mLogPrefix);
            }
            super.beforeExecute(thread, runnable);
        }

        /**
         * Runnables here are always ScheduledFutureTasks, which are Futures, so exceptions are
         * found by reading the Future rather than through throwable.
         */
        @Override
        protected void afterExecute(final Runnable runnable, final Throwable throwable) {
            super.afterExecute(runnable, throwable);
            NamedExecutors.handleBackgroundExceptionIfNeccessary(runnable, throwable);
            if (mShouldProfile) {
                Profiler.endTrace(mLogPrefix);
            }
        }
    }

    /**
     * Tasks from execute() arrive with throwable set. Tasks from submit() are FutureTasks whose
     * exception is read from the Future.
     */
    private static class ProfiledThreadPoolExecutor extends ThreadPoolExecutor {
        private final String mLogPrefix;
        private final boolean mShouldProfile;

        public ProfiledThreadPoolExecutor(final int corePoolSize,
                                          final int maximumPoolSize,
                                          final long keepAliveTime,
                                          final TimeUnit unit,
                                          final BlockingQueue<Runnable> workQueue,
                                          final ThreadFactory threadFactory,
                                          final String logPrefix,
                                          final boolean shouldProfile) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            mLogPrefix = logPrefix;
            mShouldProfile = shouldProfile;
        }

        @Override
        protected void beforeExecute(final Thread thread, final Runnable runnable) {
            if (mShouldProfile) {
                Profiler.beginTrace(mLogPrefix);
            }
            super.beforeExecute(thread, runnable);
        }

        @Override
        protected void afterExecute(final Runnable runnable, final Throwable throwable) {
            super.afterExecute(runnable, throwable);
            // Called after super.afterExecute and before the trace ends, using the same prefix as
            // beforeExecute.
            NamedExecutors.handleBackgroundExceptionIfNeccessary(runnable, throwable);
            if (mShouldProfile) {
                Profiler.endTrace(mLogPrefix);
            }
        }
    }
}
