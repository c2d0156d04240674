/*
 * Adapts download service callbacks so that status and progress events reach an Activity only on
 * its UI thread, and only while it is in the foreground. Each event first goes through an
 * overridable filter on the calling thread. The activity is then read from a weak reference and
 * checked; if it passes, a ProfiledRunnable is posted with runOnUiThread. Inside that runnable the
 * reference is read and checked again before the abstract OnUI method runs. Because the reference
 * is weak, the callback never keeps the activity alive, and events that arrive after the activity
 * is collected or backgrounded are dropped.
 */
package com.amazon.avod.client.util;

import android.app.Activity;

import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Preconditions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * A class to be used in place of {@link IDownloadServiceCallback} that manages interaction with
 * Activities including memory leaks, finishing activities, and ensuring we are running on the UI Thread.
 *
 * Please note; this leverages the {@link WeakReference} Java class which may be cleaned up at anytime during
 * garbage collection.  This could occur during the current method invocation, or the following one, this
 * edge case is handled and will gracefully handle {@link NullPointerException}.
 *
 * _Always_ use an {@link ActivityDownloadCallback} instead of a {@link IDownloadServiceCallback} when dealing with
 * an {@link Activity} because it will handle memory leaks and will _never_ call its callback if the {@link Activity}
 * is in the background.
 *
 * @param <T>
 *            This parameter should extend an {@link Activity}
 */
public abstract class ActivityDownloadCallback<T extends Activity> implements IDownloadServiceCallback {

    /**
     * These format strings go to ProfiledRunnable together with the callback and activity class
     * names; the status format also takes the DownloadStatus.
     */
    private static final String INNER_UI_TRACE_DOWNLOAD_PROGRESS_FORMAT = "%s:%s";
    private static final String INNER_UI_TRACE_DOWNLOAD_STATUS_FORMAT = "%s:%s:status:%s";
    /**
     * Status changes are traced at INFO, and the more frequent progress updates at DEBUG.
     */
    private static final Profiler.TraceLevel DOWNLOAD_STATUS_UI_TRACE_LEVEL = Profiler.TraceLevel.INFO;
    private static final Profiler.TraceLevel DOWNLOAD_PROGRESS_UI_TRACE_LEVEL = Profiler.TraceLevel.DEBUG;

    /**
     * Held weakly so a long-lived download callback does not keep a destroyed activity in memory;
     * get() may return null at any time.
     */
    private final Reference<T> mActivityRef;
    private final String mCallbackClassName;
    private final String mActivityClassName;

    public ActivityDownloadCallback(@Nonnull final T activity) {
        Preconditions.checkNotNull(activity, "Cannot initialize an ActivityDownloadCallback with a null activity");
        mActivityRef = new WeakReference<T>(activity);
        // Both names are captured now, so trace labels stay available even after the activity has
        // been collected.
        mCallbackClassName = getClass().getSimpleName();
        mActivityClassName = activity.getClass().getSimpleName();
    }

    /**
     * Whether to ignore the download status event. By default the event is never ignored.
     *
     * This method does not run in the UI thread and thus it is not suitable for cases where an
     * operation may update the UI.
     */
    protected boolean shouldHandleDownloadStatusChangedEvent(@Nonnull final String asin,
            @Nonnull final DownloadStatus status) {
      // Subclasses override this to drop status events early, before the activity is looked up or
      // anything is posted.
      return true;
    }

    /**
     * Whether to ignore the download progress event. By default the event is never ignored.
     *
     * This method does not run in the UI thread and thus it is not suitable for cases where an
     * operation may update the UI.
     */
    protected boolean shouldHandleDownloadProgressChangedEvent(@Nonnull final String asin, @Nonnull final float percentage,
            @Nonnull final long readToWatch) {
      // Returning false skips the activity lookup and the UI post for that progress event.
      return true;
    }

    @Override
    public final void onDownloadStatusChanged(@Nonnull final String asin, @Nonnull final DownloadStatus status) {
      // The filter runs first, on whatever thread delivered the event.
      if (!shouldHandleDownloadStatusChangedEvent(asin, status)) {
         return;
      }

      // This first check runs on the callback thread and avoids posting work for an activity that
      // is gone or in the background.
      final T activityInCallbackThread = mActivityRef.get();
      if (ActivityUtils.isActivityInForeground(activityInCallbackThread)) {
         final Runnable uiThreadRunnable = new Runnable() {
            @Override
            public void run() {
               // Read and checked again on the UI thread, because the activity can be collected or
               // leave the foreground between posting and running; in that case the event is
               // dropped silently.
               final T activity = mActivityRef.get();
                if (ActivityUtils.isActivityInForeground(activity)) {
                    onDownloadStatusChangedOnUI(activity, asin, status);
                }
            }
        };
        // The status is passed as an extra argument, so each trace label records the status that
        // event carried.
        activityInCallbackThread.runOnUiThread(new ProfiledRunnable(uiThreadRunnable,
                DOWNLOAD_STATUS_UI_TRACE_LEVEL, INNER_UI_TRACE_DOWNLOAD_STATUS_FORMAT, mCallbackClassName, mActivityClassName, status));
      }
    }

    @Override
    public final void onDownloadProgressChanged(@Nonnull final String asin, final float percentage, final long readyToWatch) {
      if (!shouldHandleDownloadProgressChangedEvent(asin, percentage, readyToWatch)) {
         return;
      }

      // Progress events get the same two-stage check as status events: once before posting and
      // once inside the runnable.
      final T activityInCallbackThread = mActivityRef.get();
      if (ActivityUtils.isActivityInForeground(activityInCallbackThread)) {
         final Runnable uiThreadRunnable = new Runnable() {
            @Override
            public void run() {
               final T activity = mActivityRef.get();
                if (ActivityUtils.isActivityInForeground(activity)) {
                    onDownloadProgressChangedOnUI(activity, asin, percentage, readyToWatch);
                }
            }
        };
        // Only the two class names are passed for progress traces; no percentage or position
        // values are included.
        activityInCallbackThread.runOnUiThread(new ProfiledRunnable(uiThreadRunnable,
                DOWNLOAD_PROGRESS_UI_TRACE_LEVEL, INNER_UI_TRACE_DOWNLOAD_PROGRESS_FORMAT, mCallbackClassName, mActivityClassName));
      }
    }

    /**
     * This method is only called when the {@link Activity} hosting this download callback is running in the
     * foreground.  {@link #onDownloadStatusChangedOnUI(Activity, String, DownloadStatus)} is called on the
     * UI thread to ensure proper assumptions are made when updating UI components.
     *
     * @param activity
     *            Reference to the Activity since the object we are backed by is a weak reference.
     * @param asin The ASIN which is associated with the DownloadStatus being passed through.
     * @param status The current {@link DownloadStatus} for the {@code asin} title
     * @see IDownloadServiceCallback
     * @see DownloadStatus
     */
    protected abstract void onDownloadStatusChangedOnUI(@Nonnull T activity, @Nonnull String asin,
            @Nonnull DownloadStatus status);

    /**
     * This method is only called when the {@link Activity} hosting this download callback is running in the
     * foreground.  {@link #onDownloadProgressChangedOnUI(Activity, String, float, long)} is called on the
     * UI thread to ensure proper assumptions can be made when updating UI components.
     *
     * Please note; this may be called very frequently during a download and any heavy weight computations
     * should likely be done on a separate thread. However, this implementation is running on the UI thread
     * so it is probably best to offload long running computations to another thread.
     *
     * @param activity
     *            Reference to the Activity since the object we are backed by is a weak reference.
     * @param asin The ASIN which is associated with the % Downloaded which is being passed through.
     * @param percentDownloaded How much of the video is downloaded
     * @param readyToWatchPosition How much of the video is available to watch.
     * @see IDownloadServiceCallback
     * @see #onDownloadStatusChangedOnUI(Activity, String, DownloadStatus)
     */
    protected abstract void onDownloadProgressChangedOnUI(@Nonnull T activity, @Nonnull String asin,
            float percentDownloaded, long readyToWatchPosition);
}
