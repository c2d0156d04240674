package com.amazon.avod.threading;

import android.os.AsyncTask;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Internal use wrapper for AsyncTask, designed to prohibit practices which are known to be incorrect
 * (i.e. exposure of cancelled state, ambiguous cancel functionality, etc.).
 */
public abstract class ATVAndroidAsyncTask<Params, Progress, Result> {

    /**
     * The pool and queue are static, so every ATVAndroidAsyncTask in the process shares one pool.
     * As a ThreadPoolExecutor, it runs up to 5 threads first. Further tasks wait in the 10-slot
     * queue, and only a full queue makes it add threads, up to 128. Threads above the core count
     * expire after 1 idle second.
     */
    private static final int KEEP_ALIVE = 1;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int CORE_POOL_SIZE = 5;
    private static final String NAME_FORMAT = "AsyncTask #%d";
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadPoolExecutor ASYNC_EXECUTOR_WITH_THREAD_POOL =
            NamedExecutors.newExpiringVariableThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                    POOL_WORK_QUEUE, NAME_FORMAT, Profiler.TRACE_LV_2);

    /**
     * Kept apart from AsyncTask's own cancelled state so the wrapper can stop progress and result
     * delivery as soon as cancel() is called.
     */
    private final AtomicBoolean mIsCancelled = new AtomicBoolean(false);

    /**
     * Created once per instance, and an AsyncTask can be executed only once, so each
     * ATVAndroidAsyncTask can be executed only once as well.
     */
    @VisibleForTesting
    InternalAsyncTask<Params, Progress, Result> mAsyncTaskDelegate =
            new InternalAsyncTask<Params, Progress, Result>(this);

    /**
     * Attempts to cancel execution of this task. The task should check {@link #isCancelled()}
     * and exit gracefully.
     *
     * Progress updates are no longer delivered after cancel is invoked.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        // Set before delegating so callbacks racing with cancel already see it. It stays true even
        // when the delegate returns false because the task had already finished.
        mIsCancelled.set(true);
        return mAsyncTaskDelegate.cancel(mayInterruptIfRunning);
    }

    /**
     * @return Result of doInBackground, waiting for it to complete if necessary
     */
    public Result getResult() throws InterruptedException, ExecutionException {
        // Blocks until doInBackground returns. A cancelled task makes this throw
        // CancellationException rather than return.
        return mAsyncTaskDelegate.get();
    }

    /**
     * @return Status of the AsyncTask
     */
    public final AsyncTask.Status getStatus() {
        return mAsyncTaskDelegate.getStatus();
    }

    /**
     * @return True if a call to cancel has been made
     */
    public final boolean isCancelled() {
        return mIsCancelled.get();
    }

    /**
     * Convenience function to execute the async task.
     *
     * @return AsyncTask, can be inspected if needed.
     */
    public AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Logged before scheduling, so the counts do not include this task.
        logExecutorStatus(mAsyncTaskDelegate);
        return mAsyncTaskDelegate.executeOnExecutor(ASYNC_EXECUTOR_WITH_THREAD_POOL, params);
    }

    /**
     * This method can be invoked from doInBackground to publish updates on the UI thread while
     * the background computation is still running.
     *
     * onProgressUpdate will never perform work after cancel is invoked.
     */
    protected final void publishProgress(final Progress... values) {
        mAsyncTaskDelegate.publishProgressExternal(values);
    }

    /**
     * Override onPreExecute to handle pre-work appropriately and quickly (i.e. do not start any
     * Android Services, UI or after async tasks from this method). For best behavior, we recommend
     * you start all network, file i/o, and processing work from doInBackground.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread after {@link #publishProgress}.
     *
     * Override to handle progress updates out from the doInBackground method.
     * For best practice, we suggest that you keep this implementation quick and don't
     * do major processing or computation.
     *
     * @param values The values indicating progress.
     */
    protected void onProgressUpdate(final Progress... values) {
    }

    /**
     * Override to handle the result of a canceled task.
     *
     * @param result The result from doInBackground
     */
    protected void onCancelled(final Result result) {
        // Forwarding to the no-argument variant means a subclass overriding either one receives
        // the cancellation.
        onCancelled();
    }

    /**
     * No-argument variant called by onCancelled(Result) by default, kept to match the AsyncTask api.
     */
    protected void onCancelled() {
    }

    /**
     * On the UI thread after the background computation finishes.
     *
     * Assuming the computation was successful, override to handle the successful return value.
     *
     * @param result The result from doInBackground.
     */
    protected void onPostExecute(final Result result) {
    }

    /**
     * Override to do work off the UI thread.
     *
     * @param params the parameters required for the task
     * @return The result of the work
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Logs the load of the thread pool before scheduling the given task.
     *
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

        // Warns once the pending work exceeds the core threads, e.g. 5 running plus 1 queued gives
        // 6, which is more than 5.
        if (activeCount + queuedCount > CORE_POOL_SIZE) {
            DLog.warn(message);
        } else {
            DLog.dev(message);
        }
    }

    /**
     * The backer of ATVAndroidAsyncTask, this will prevent some exposed Android API that we don't
     * want devs to rely on and allow external control over the publishProgress method.
     */
    @VisibleForTesting
    static class InternalAsyncTask<Params, Progress, Result> extends
            android.os.AsyncTask<Params, Progress, Result> {

        private final ATVAndroidAsyncTask<Params, Progress, Result> mATVAndroidAsyncTask;

        InternalAsyncTask(
                final ATVAndroidAsyncTask<Params, Progress, Result> aATVAndroidAsyncTask) {
            super();
            this.mATVAndroidAsyncTask = aATVAndroidAsyncTask;
        }

        /**
         * Based on the internal publishProgress's inability to handle cancel calls, we must expose
         * this method to check the cancelled state
         *
         * @see #cancel(boolean)
         */
        public void publishProgressExternal(final Progress... values) {
            // Checks the wrapper's flag, not AsyncTask's, so no update is queued after cancel()
            // has been called.
            if (!mATVAndroidAsyncTask.isCancelled()) {
                super.publishProgress(values);
            }
        }

        @Override
        protected void onPreExecute() {
            mATVAndroidAsyncTask.onPreExecute();
        }

        @Override
        protected Result doInBackground(final Params... params) {
            return mATVAndroidAsyncTask.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(final Progress... values) {
            // Checked again on the UI thread because updates queued before cancel() can still
            // arrive after it.
            if (!mATVAndroidAsyncTask.isCancelled()) {
                mATVAndroidAsyncTask.onProgressUpdate(values);
            }
        }

        @Override
        protected void onCancelled(final Result result) {
            mATVAndroidAsyncTask.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            mATVAndroidAsyncTask.onCancelled();
        }

        @Override
        protected void onPostExecute(final Result result) {
            // A task that was asked to cancel is routed to onCancelled even if onPostExecute is delivered
            if (mATVAndroidAsyncTask.isCancelled()) {
                // Calls the delegate's onCancelled(Result), which forwards to the wrapper's. This
                // catches a cancel() that set the flag after AsyncTask had already decided to
                // deliver a normal result.
                onCancelled(result);
            } else {
                mATVAndroidAsyncTask.onPostExecute(result);
            }
        }
    }
}
