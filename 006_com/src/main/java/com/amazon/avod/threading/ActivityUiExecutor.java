package com.amazon.avod.threading;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * Posts work to the UI thread on behalf of an Activity, holding only a weak reference to it.
 * Work is dropped while the executor is stopped or after it has been shut down.
 *
 * Callers instantiating this class are responsible for communicating lifecycle events:
 *
 *  Activity.onResume() -> executor.restart()
 *
 *  Activity.onPause() -> executor.stop()
 *
 *  Activity.onDestroy() -> executor.shutdown()
 */
public class ActivityUiExecutor {
    private volatile boolean mIsStopped;
    private volatile boolean mIsShutdown;
    private final Object mLock = new Object();
    private final WeakReference<Activity> mActivity;
    private final Handler mHandler;

    /**
     * Only a weak reference is kept, so queued work does not keep the Activity alive.
     */
    public ActivityUiExecutor(@Nonnull final Activity activity) {
        Preconditions.checkNotNull(activity);
        mActivity = new WeakReference<Activity>(activity);
        // Always posts to the main looper, whichever thread builds the executor.
        mHandler = new Handler(Looper.getMainLooper());
        mIsStopped = false;
        mIsShutdown = false;
    }

    /**
     * Posts a profiled Runnable to the UI thread, unless the executor is stopped or shut down.
     *
     * @param profiledRunnable The runnable that will be executed on the UI thread.
     */
    public void execute(@Nonnull final ProfiledRunnable profiledRunnable) {
        Preconditions.checkNotNull(profiledRunnable);
        // Flags are checked under the same lock that stop() and shutdown() hold while clearing the
        // queue. Any post either happens before the clear and is removed, or sees the flag and is
        // dropped.
        synchronized (mLock) {
            if (!mIsStopped && !mIsShutdown) {
                final Runnable action = new ActivityUIRunnable(mActivity, profiledRunnable);
                mHandler.post(action);
            }
        }
    }

    public void stop() {
        ThreadUtils.throwIfNotOnUIThread();
        synchronized (mLock) {
            mIsStopped = true;
            cancelAllPendingCalls();
        }
    }

    public void restart() {
        ThreadUtils.throwIfNotOnUIThread();
        // Clears only the stop flag; after shutdown() work is still dropped.
        mIsStopped = false;
    }

    public void shutdown() {
        ThreadUtils.throwIfNotOnUIThread();
        synchronized (mLock) {
            // A second shutdown throws IllegalStateException.
            Preconditions.checkState(!mIsShutdown, "Cannot shutdown executor twice");
            mIsShutdown = true;
            cancelAllPendingCalls();
        }
    }

    public void cancelAllPendingCalls() {
        // A null token removes every callback and message posted through this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static final class ActivityUIRunnable implements Runnable {
        private final WeakReference<Activity> mActivity;
        private final ProfiledRunnable mRunnable;

        public ActivityUIRunnable(
                @Nonnull final WeakReference<Activity> weakActivity,
                @Nonnull final ProfiledRunnable uiRunnable) {
            mActivity = Preconditions.checkNotNull(weakActivity);
            mRunnable = Preconditions.checkNotNull(uiRunnable);
        }

        @Override
        public void run() {
            final Activity activity = mActivity.get();
            // Throws NullPointerException if the Activity has already been collected.
            Preconditions.checkNotNull(activity);

            // Work reaching a finishing Activity is dropped with a warning instead of run.
            if (activity.isFinishing()) {
                DLog.warnf("%s: UI task is executing after activity has finished for",
                        activity.getClass().getSimpleName());
                return;
            }
            mRunnable.run();
        }
    }
}
