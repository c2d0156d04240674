package amazon.android.di.internal;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Runs {@link IAsyncTask}s one after another on a single background thread, and each task's
 * {@link IAsyncTask#onPostExecute} on the UI thread, in the order the tasks were executed.
 */
@ThreadSafe
public class SingleAsyncTaskExecutor {
    private final ExecutorService mExecutor;
    private final Handler mUiHandler;
    /**
     * Tasks executed whose onPostExecute has not run (or will not run because they failed) yet.
     */
    private final AtomicInteger mPendingWork = new AtomicInteger(0);

    /**
     * @param name the name of the background thread
     */
    SingleAsyncTaskExecutor(@Nonnull final String name) {
        Preconditions.checkNotNull(name, "name");
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                final Thread thread = new Thread(runnable, "DI:" + name);
                thread.setDaemon(true);
                return thread;
            }
        });
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queues the task. Nothing happens if the executor is shut down.
     *
     * @param task the task to run
     * @param params the parameters for its background step
     */
    @SafeVarargs
    public final <Params, Progress, Result> void execute(@Nonnull final IAsyncTask<Params, Progress, Result> task,
            final Params... params) {
        Preconditions.checkNotNull(task, "task");
        mPendingWork.incrementAndGet();
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Result result;
                    try {
                        result = task.doInBackground(params);
                    } catch (final InterruptedException e) {
                        DLog.warnf("%s was interrupted", task);
                        mPendingWork.decrementAndGet();
                        Thread.currentThread().interrupt();
                        return;
                    } catch (final Exception | Error e) {
                        mPendingWork.decrementAndGet();
                        // A failed background step fails the app on its UI thread, as an uncaught
                        // exception on an Android worker thread would.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                throw new IllegalStateException("Background step of " + task + " failed", e);
                            }
                        });
                        return;
                    }
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.onPostExecute(result);
                            } finally {
                                mPendingWork.decrementAndGet();
                            }
                        }
                    });
                }
            });
        } catch (final RejectedExecutionException e) {
            mPendingWork.decrementAndGet();
            DLog.warnf("Executor is shut down; dropping %s", task);
        }
    }

    /**
     * @return true while a task executed here has not finished its UI step
     */
    public boolean isWorkPending() {
        return mPendingWork.get() > 0;
    }

    /**
     * @return true once {@link #shutdown()} or {@link #shutdownNow()} was called
     */
    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }

    /**
     * Lets the queued tasks finish but takes no new ones.
     */
    public void shutdown() {
        mExecutor.shutdown();
    }

    /**
     * Drops the queued tasks and interrupts the running one.
     */
    public void shutdownNow() {
        final int dropped = mExecutor.shutdownNow().size();
        mPendingWork.addAndGet(-dropped);
    }
}
