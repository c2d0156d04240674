package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Executes {@link DownloadExecutorTask} from a {@link DownloadQueue}. This class guarantees that at
 * most one task will ever be running at the same time for a given executor instance.
 */
public class DownloadExecutor {
    /**
     * True from the moment the runner is submitted until it finishes its loop. This keeps more
     * than one runner from being queued on the executor.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private final AtomicBoolean mDownloadIsEnabled = new AtomicBoolean(true);
    private final ExecutorService mExecutor;
    private final DownloadExecutorTaskFactory mTaskFactory;
    private final DataConnection mDataConnection;
    private volatile DownloadExecutorTask mExecutingTask;
    private DownloadQueue mDownloadQueue;

    /**
     * @param executor The {@link ExecutorService} that will be used to execute your task,
     *            this {@link DownloadExecutor} class guarantees that it will never call {@link
     *            ExecutorService#execute(Runnable)} twice before the task has completed.
     */
    @VisibleForTesting
    DownloadExecutor(final DataConnection dataConnection,
                     final DownloadExecutorTaskFactory taskFactory,
                     final ExecutorService executor) {
        mDataConnection = dataConnection;
        mTaskFactory = taskFactory;
        mExecutor = executor;
    }

    /**
     * Creates a new DownloadExecutor backed by a NamedExecutors#newSingleThreadExecutor.
     */
    public DownloadExecutor(final DataConnection dataConnection,
                            final ContentStore contentStore,
                            final ContentSessionFactory contentSessionFactory,
                            final String threadExecutorName,
                            final QoSEventManagerFactory qosEventManagerFactory) {
        this(dataConnection,
             new DownloadExecutorTaskFactory(contentSessionFactory, contentStore, dataConnection, qosEventManagerFactory),
             NamedExecutors.newSingleThreadExecutor(threadExecutorName, Profiler.TRACE_LV_3));
    }

    public void start(final DownloadQueue downloadQueue) {
        mDownloadQueue = downloadQueue;

        startIfNotRunning();
    }

    /**
     * Stops the scheduling of new {@link DownloadExecutorTask} if <code>downloadIsEnabled</code> is false, starts it otherwise.
     */
    public void setDownloadIsEnabled(final boolean downloadIsEnabled) {
        // Succeeds only when the flag actually flips. Repeating the current value neither logs nor
        // disturbs the running task.
        final boolean valueChanged = mDownloadIsEnabled.compareAndSet(!downloadIsEnabled, downloadIsEnabled);

        if (valueChanged) {
            DLog.logf("%s %s", downloadIsEnabled ? "Resuming" : "Pausing", this.getClass().getSimpleName());
            // On pause, this cancels the running download so the loop ends. On resume, it starts
            // the runner if none is active.
            refreshCurrentTask();
        }
    }

    public void shutdown(final TimeSpan waitForTerminationTimeout) throws InterruptedException {
        // Shutting down before cancelling means the runner sees isShutdown once the cancelled task
        // returns, and exits instead of taking another item.
        this.mExecutor.shutdown();
        cancelCurrentTask();

        // A zero or negative timeout returns without waiting for the runner to finish.
        if (waitForTerminationTimeout.greaterThan(TimeSpan.ZERO)) {
            this.mExecutor.awaitTermination(waitForTerminationTimeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels the currently executing task, then starts the task runner again if it is not running.
     */
    public void refreshCurrentTask() {
        cancelCurrentTask();
        startIfNotRunning();
    }

    private void startIfNotRunning() {
        // Only the caller that flips the flag from false to true submits the runner. Concurrent
        // callers do nothing.
        if (mIsRunning.compareAndSet(false, true)) {
            mExecutor.execute(mTaskRunner);
        }
    }

    private void cancelCurrentTask() {
        // The volatile field is read once, so the runner clearing it between the null check and
        // cancel() cannot cause a NullPointerException.
        final DownloadExecutorTask executingTaskCopy = this.mExecutingTask;

        if (executingTaskCopy != null) {
            executingTaskCopy.cancel();
        }
    }

    /**
     * Task that will continuously pick new download items from the {@link DownloadQueue} and execute them until the
     * executor is shutdown, downloads are disabled, the data connection is lost or the queue is empty.
     */
    private final Runnable mTaskRunner = new Runnable() {

        @Override
        public void run() {
            try {
                // Shutdown, the enabled flag and connectivity are rechecked before every item. Any of
                // them ending stops the loop after the current task.
                while (!(mExecutor.isShutdown()) && mDownloadIsEnabled.get() && mDataConnection.hasDataConnection()) {
                    // Take the next item to process from the queue
                    final DownloadItem nextItem = mDownloadQueue.getNextItem();

                    if (nextItem == null) {
                        break;
                    }

                    // Create its task and set it as the current executing task
                    mExecutingTask = mTaskFactory.newTaskForItem(nextItem);
                    final DownloadExecutorTask.Result result = mExecutingTask.execute();
                    // The result is written back even for a cancelled task, so a cancelled download
                    // goes back into the queue in its returned state.
                    mDownloadQueue.updateItem(nextItem, result.getNewState(), result.getSessionData());
                }
            } finally {
                // Cleared before mIsRunning is released, so a cancel after this point finds no task.
                // Items added after the loop exits are picked up only when start or refreshCurrentTask
                // runs again.
                mExecutingTask = null;
                mIsRunning.set(false);
            }
        }
    };

}
