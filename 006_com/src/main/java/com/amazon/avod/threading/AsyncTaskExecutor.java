package com.amazon.avod.threading;

import android.os.AsyncTask;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes AsyncTasks on a shared thread pool, logging the pool's load before each task.
 */
@Deprecated
public class AsyncTaskExecutor {

    private static final int KEEP_ALIVE = 1;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int CORE_POOL_SIZE = 5;
    private static final String NAME_FORMAT = "AsyncTask #%d";
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);
    /**
     * This pool is separate from the one in ATVAndroidAsyncTask despite identical settings; load
     * on one does not show in the other's log.
     */
    public static final ThreadPoolExecutor ASYNC_EXECUTOR_WITH_THREAD_POOL =
            NamedExecutors.newExpiringVariableThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                    POOL_WORK_QUEUE, NAME_FORMAT, Profiler.TRACE_LV_2);


    /**
     * Executes the given AsyncTask on the shared thread pool.
     * @param asyncTask - AsyncTask to execute
     * @param params - Params of AsyncTask
     */
    public <Params> AsyncTask<Params, ?, ?> execute(final AsyncTask<Params, ?, ?> asyncTask, final Params... params) {
        logExecutorStatus(asyncTask);
        // An AsyncTask can be executed only once, so passing a task that is running or finished
        // throws IllegalStateException.
        return asyncTask.executeOnExecutor(ASYNC_EXECUTOR_WITH_THREAD_POOL, params);
    }

    /**
     * Logs the load of the thread pool before scheduling the given task.
     * @param task - AsyncTask for logging statistics
     */
    private static void logExecutorStatus(final AsyncTask<?, ?, ?> task) {
        final int activeCount = ASYNC_EXECUTOR_WITH_THREAD_POOL.getActiveCount();
        final int queuedCount = POOL_WORK_QUEUE.size();
        final long completed = ASYNC_EXECUTOR_WITH_THREAD_POOL.getCompletedTaskCount();
        final long scheduled = ASYNC_EXECUTOR_WITH_THREAD_POOL.getTaskCount();

        final String message = String.format(
                "Scheduling AsyncTask [%s] for execution: %s running, %s queued (%s of %s completed over lifetime)",
                task.getClass().getSimpleName(), activeCount, queuedCount, completed, scheduled);

        // Warns when active plus queued tasks exceed the 5 core threads, e.g. 4 running plus 2
        // queued.
        if (activeCount + queuedCount > CORE_POOL_SIZE) {
            DLog.warn(message);
        } else {
            DLog.dev(message);
        }
    }
}
