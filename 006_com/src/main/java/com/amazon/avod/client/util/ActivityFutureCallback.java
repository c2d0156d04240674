/*
 * Wraps a Guava FutureCallback so that results, failures and cancellations reach an Activity on
 * its UI thread, and only while that activity is neither collected nor finishing. Each callback
 * reads the activity from a weak reference, checks isFinishing, posts a Runnable with
 * runOnUiThread, then repeats the check inside it before calling the overload that takes the
 * activity. Outcomes that are dropped are logged as warnings instead of delivered.
 */
package com.amazon.avod.client.util;

import android.app.Activity;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;

/**
 * A class to be used in place of {@link FutureCallback} that manages interaction with Activities
 * including memory leaks, finishing activities, and ensuring we are running on the UI Thread.
 *
 * Please note; this leverages the {@link WeakReference} Java class which may be cleaned up at
 * anytime during garbage collection.  This could occur during the current method invocation, or the
 * following one, this edge case is handled and will gracefully handle {@link NullPointerException}.
 *
 * @param <T> This parameter should extend an {@link Activity}
 * @param <V> The type of the task's output
 * @see FutureCallback
 */
public abstract class ActivityFutureCallback<T extends Activity, V> implements FutureCallback<V> {
   /**
    * Held weakly so a pending future does not keep the activity alive after it is destroyed.
    */
   private final WeakReference<T> mActivity;

   public ActivityFutureCallback(@Nonnull final T activity) {
      // A null activity fails immediately here, rather than being silently dropped on every later
      // callback.
      Preconditions.checkNotNull(activity);
      mActivity = new WeakReference<T>(activity);
   }

   /**
    * This method is only called when the {@link Activity} hosting passed through is not
    * in the process of being finished.  {@link #onSuccess(Activity, Object)} is called
    * on the UI thread to help ease callers pain and suffering.  :^)
    * 
    * @param activity The Activity for the caller
    * @see FutureCallback#onSuccess(Object)
    */
   public abstract void onSuccess(@Nonnull T activity, V result);

   /**
    * This method is only called when the {@link Activity} hosting passed through is not
    * in the process of being finished.  {@link #onFailure(Activity, Throwable)} is called
    * on the UI thread to help ease callers pain and suffering.  :^)
    * 
    * @param activity The Activity for the caller
    * @param throwable A Throwable which caused the task to fail
    * @see FutureCallback#onFailure(Throwable)
    */
   public abstract void onFailure(@Nonnull T activity, Throwable throwable);

   /**
    * This method is only called when the {@link Activity} hosting passed through is not
    * in the process of being finished.  {@link #onCancellation(Activity)} is called
    * on the UI thread to help ease callers pain and suffering.  :^)
    * 
    * @param activity The Activity for the caller
    */   
   public void onCancellation(@Nonnull T activity) {
      // Empty by default; override to handle cancellation.
   }
   
   @Override
   public final void onSuccess(final V result) {
      // Checked on the future's callback thread so that nothing is posted for an activity that is
      // gone or finishing.
      T activity = mActivity.get();
      if (activity != null && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Read again on the UI thread, since the activity may have been collected or
               // started finishing after the post.
               final T act = mActivity.get();
               if (act != null && !act.isFinishing()) {
                  onSuccess(act, result);
               } else {
                  DLog.warn("Future finished but the activity was finishing or null, so ignoring result.");
               }
            }
         });
      } else {
         DLog.warn("Future finished but the activity was finishing or null, so ignoring result.");
      }
   }
   
   @Override
   public final void onFailure(final Throwable e) {
      T activity = mActivity.get();
      if (activity != null && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               final T act = mActivity.get();
               if (act != null && !act.isFinishing()) {
                  // A cancelled future reports a CancellationException through onFailure; it is
                  // routed to onCancellation, and any other throwable goes to the onFailure
                  // overload.
                  if (e instanceof CancellationException) {
                     onCancellation(act);
                  } else {
                     onFailure(act, e);
                  }
               } else {
                  DLog.warn("Future finished but the activity was finishing or null, so ignoring error.");
               }
            }
         });
      } else {
         DLog.warn("Future finished but the activity was finishing or null, so ignoring error.");
      }
   }
}
