package com.amazon.avod.util;

import android.os.AsyncTask;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class performs our execution of {@link AsyncTask}s using a single, static thread
 * pool executor.
 *
 * These threads expire after one second, so that they are quickly cleaned up after a normal
 * background execution.
 */
public class AsyncTaskExecutor {
    /**
     * Up to 5 tasks run on core threads before any task waits in the queue.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    private static final String NAME_FORMAT = "AsyncTask #%d";

    /**
     * The queue is bounded to 10. A ThreadPoolExecutor adds threads beyond the core size only once
     * this queue is full, so extra threads appear after 5 running plus 10 queued.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(10);

    public static final ThreadPoolExecutor ASYNC_EXECUTOR_WITH_THREAD_POOL =
            NamedExecutors.newExpiringVariableThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE, TimeUnit.SECONDS, POOL_WORK_QUEUE, NAME_FORMAT,
                    Profiler.TRACE_LV_2);

    /**
     * Logs before handing off, so the counts in the log do not include this task.
     */
    public <Params> AsyncTask<Params, ?, ?> execute(final AsyncTask<Params, ?, ?> task, final Params... params) {
        logExecutorStatus(task);
        return task.executeOnExecutor(ASYNC_EXECUTOR_WITH_THREAD_POOL, params);
    }

    /**
     * Gather the number of pending and running tasks, together with the number of completed and scheduled tasks.
     * Log as a warning if the number of running and pending tasks exceeds the core pool size.
     * @param task The task that we are logging this for.
     */
    private static void logExecutorStatus(final AsyncTask<?, ?, ?> task) {
        // These counters are read one at a time without a lock, so the logged figures are an
        // approximate snapshot.
        int running = ASYNC_EXECUTOR_WITH_THREAD_POOL.getActiveCount();
        int pending = POOL_WORK_QUEUE.size();
        long completed = ASYNC_EXECUTOR_WITH_THREAD_POOL.getCompletedTaskCount();
        long scheduled = ASYNC_EXECUTOR_WITH_THREAD_POOL.getTaskCount();
        String message = String.format("Scheduling AsyncTask [%s] for execution: %s running, %s queued" +
                                       " (%s of %s completed over lifetime)",
                                       task.getClass().getSimpleName(), running, pending, completed, scheduled);
        // For example, 5 running plus 1 queued gives 6, which exceeds 5 and logs a warning.
        if ((running + pending) > CORE_POOL_SIZE) {
            DLog.warn(message);
        } else {
            DLog.dev(message);
        }
    }
}
