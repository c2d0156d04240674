package com.amazon.avod.util;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Tracks the visibility and movement of the app from foreground to background and vice versa
 * and the screen's on/off state.
 */
public class ApplicationVisibilityTracker {

    /**
     * Guards both state fields so the previous and current values always change together.
     */
    private final Object mStateTransitionLock = new Object();

    @GuardedBy("mStateTransitionLock")
    private ApplicationVisibility mPreviousState;
    @GuardedBy("mStateTransitionLock")
    private ApplicationVisibility mCurrentState;

    private Application mApplication;
    private Handler mHandler;
    private PowerManager mPowerManager;

    private final BroadcastReceiver mScreenReceiver = new ScreenReceiver();
    private final Map<ApplicationStateListener, Long> mListeners = Maps.newConcurrentMap();
    private final Map<ApplicationStateListener, NotifyRunnable> mCurrentRunnables = Maps.newConcurrentMap();
    
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /**
     * Count of unpaired calls between onActivityStart/Stop.  This should only ever be
     * modified by onActivityStart or onActivityStop in order to avoid race conditions
     * caused by repeatedly resetting the num to Zero.
     */
    private final AtomicInteger mNumRunningActivities = new AtomicInteger(0);

    /**
     * Flag value meaning the app is in the foreground.
     */
    private static final boolean APP_IN_FOREGROUND = true;

    /**
     * Package-private for tests; the app uses the Holder singleton.
     */
    @VisibleForTesting
    ApplicationVisibilityTracker() {
     
    }

    /**
     * Returns the singleton instance of the tracker.
     */
    public static ApplicationVisibilityTracker getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * Initializes this singleton.
     */
    public void initializeOnAppCreate(final @Nonnull Application application) {
        mInitializationLatch.start();

        // Must run before addListener or removeListener, because mHandler stays null until here.
        mApplication = checkNotNull(application);
        // The main looper means every listener callback runs on the main thread.
        mHandler = new Handler(application.getMainLooper());
        mPowerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mApplication.registerReceiver(mScreenReceiver, filter);

        synchronized (mStateTransitionLock) {
            // Seeds a previous state so a listener added before any transition still receives an
            // old/new pair.
            mPreviousState = ApplicationVisibility.DEVICE_INACTIVE_IN_BACKGROUND;
            // Before any onActivityStart the count is 0, so the app starts as background.
            mCurrentState = ApplicationVisibility.fromValues(isAppInForeground(), mPowerManager.isScreenOn());
        }

        mInitializationLatch.complete();
    }

    /**
     * Keeps track of the running activities to determine the state of the app.
     *
     * Note:
     *  Requires call to this method for each coupled onStart.
     */
    public void onActivityStart() {
        final int numActivities = mNumRunningActivities.incrementAndGet();

        // Only the 0 → 1 edge reports foreground; later starts change nothing.
        if (numActivities == 1) {
            final ApplicationVisibility newState = ApplicationVisibility.fromValues(APP_IN_FOREGROUND,
                    mPowerManager.isScreenOn());
            transitionTo(newState);
        }
    }

    /**
     * Keeps track of the running activities to determine the state of the app.
     *
     * Note:
     *  Requires call to this method for each coupled onStop.
     */
    public void onActivityStop() {
        final int numActivities = mNumRunningActivities.decrementAndGet();

        // <= 0 means an unmatched stop still reports background. A negative count then needs extra
        // starts before foreground is reported again.
        if ( numActivities <= 0 ) {
            final ApplicationVisibility newState = ApplicationVisibility.fromValues(!APP_IN_FOREGROUND,
                    mPowerManager.isScreenOn());
            transitionTo(newState);
        }
    }

    /**
     * @param listener An ApplicationStateListener to be notified of any app visibility changes.
     * @param backgroundDelay The delay in milliseconds before notifying when the app goes into the background.
     */
    public void addListener(final @Nonnull ApplicationStateListener listener, final long backgroundDelay) {
        checkNotNull(listener, "listener");
        // A negative delay throws IllegalStateException.
        checkState(backgroundDelay >= 0, "Delay must be >= 0");

        // Re-adding the same listener replaces its delay.
        mListeners.put(listener, backgroundDelay);

        // Notify the newly added listener once about the last known state transition of the app.
        mHandler.post(new NotifyRunnable(listener, mPreviousState, mCurrentState));
    }

    /**
     * Removes a ApplicationStateListener to stop being notified of future application
     * visibility changes.
     */
    public void removeListener(final @Nonnull ApplicationStateListener listener) {
        checkNotNull(listener, "listener");
        mListeners.remove(listener);

        // Clean up any listeners currently set to be notified.
        final NotifyRunnable runnable = mCurrentRunnables.remove(listener);
        mHandler.removeCallbacks(runnable);
    }

    private void transitionTo(final @Nonnull ApplicationVisibility newState) {
        synchronized(mStateTransitionLock) {
            // The state is recorded even when unchanged, so previous equals current after a
            // repeated event.
            mPreviousState = mCurrentState;
            mCurrentState = newState;

            //Only notifyListeners when there has been a change to the app's state
            if (mCurrentState != mPreviousState){
                startNotifyCallbacks(mPreviousState, mCurrentState);
            }
        }
    }

    private void startNotifyCallbacks(final @Nonnull ApplicationVisibility oldState,
            final @Nonnull ApplicationVisibility newState) {
        DLog.logf("App is in %s and device is %s, notifying listeners",
                newState.isAppInForeground() ? "foreground" : "background",
                newState.isDeviceActive() ? "active" : "inactive");

        // Only a flip of the foreground flag counts; screen on/off alone is neither.
        final boolean goToBackground = oldState.isAppInForeground() && !newState.isAppInForeground();
        final boolean goToForeground = !oldState.isAppInForeground() && newState.isAppInForeground();

        for (final ApplicationStateListener listener : mListeners.keySet()) {
            // If we are entering or leaving the background, remove any previously scheduled callback
            // in case it is still scheduled to run when we notify for this change. At that point
            // it will be odd to first call background and then call foreground again immediately.
            if (goToBackground || goToForeground) {
                final NotifyRunnable runnable = mCurrentRunnables.remove(listener);
                mHandler.removeCallbacks(runnable);
            }

            final NotifyRunnable notifyRunnable = new NotifyRunnable(listener, oldState, newState);

            // If going to the background, apply the listener's delay.
            if (goToBackground) {
                final long delay = mListeners.get(listener);
                // With a delay of 5000, background is reported 5 s later. A return to foreground
                // within that time cancels it, and the listener gets only the foreground change.
                mHandler.postDelayed(notifyRunnable, delay);

                // Record which listeners are about to go to the background. If they need to come
                // back quickly before going to the background, we'll have the handle to their runnable
                // to remove it.
                mCurrentRunnables.put(listener, notifyRunnable);
            } else {
                // Foreground changes and screen changes are delivered without delay.
                mHandler.post(notifyRunnable);
            }
        }
    }

    private boolean isAppInForeground() {
        return mNumRunningActivities.get() > 0;
    }

    /**
     * Runnable that notifies a listener of a state change and then forgets its pending callback.
     */
    private class NotifyRunnable implements Runnable {

        private final ApplicationStateListener mListener;
        private final ApplicationVisibility mOldState;
        private final ApplicationVisibility mNewState;

        /**
         * Runnable that calls the listener method onApplicationStateChanged,
         * on listener provided, with the old and new state.
         * @param listener Nonnull
         * @param oldState Nonnull
         * @param newState Nonnull
         */
        public NotifyRunnable(@Nonnull final ApplicationStateListener listener,
                              @Nonnull final ApplicationVisibility oldState,
                              @Nonnull final ApplicationVisibility newState){
            mListener = checkNotNull(listener);
            mOldState = checkNotNull(oldState);
            mNewState = checkNotNull(newState);
        }

        @Override
        public void run() {
            // The pending entry is forgotten after delivery, so a later removeListener has nothing
            // to cancel.
            mListener.onApplicationStateChanged(mOldState, mNewState);
            if (mCurrentRunnables.get(mListener) == this) {
                mCurrentRunnables.remove(mListener);
            }
        }
    }


    /**
     * Detects changes in the screen state.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Other actions are ignored. The foreground flag comes from the running count, not
            // from the broadcast.
            final boolean isDeviceInactive = Intent.ACTION_SCREEN_OFF.equals(action);
            final boolean isDeviceActive = Intent.ACTION_SCREEN_ON.equals(action);

            if (isDeviceInactive || isDeviceActive) {
                DLog.devf("Received intent: %s", intent.getAction());
                final ApplicationVisibility newState = ApplicationVisibility.fromValues(
                        isAppInForeground(), isDeviceActive);
                transitionTo(newState);
            }
        }
    }

    /**
     * Implementers may register and become notified when the application becomes visible or hidden.
     *
     * <p/>Visible means the user can interact with the app since there is an {@link android.app.Activity} visible to
     * the end user; hidden means that the user cannot interact with the active app.
     */
    public interface ApplicationStateListener {

        /**
         * Called on the main thread when the application state changes.  If it must be synchronized
         * with other data structures, lock the object, and make a local copy before returning.
         */
        void onApplicationStateChanged(ApplicationVisibility oldState, ApplicationVisibility newState);
    }

    /**
     * This holder class ensures that the singleton instance can be initialized and referenced
     * in a thread-safe manner without requiring synchronization and failed attempts at the double
     * checked locking pattern.  The instance will not be created until getInstance is called.
     */
    private static class Holder {
        private static final ApplicationVisibilityTracker INSTANCE = new ApplicationVisibilityTracker();
    }
}
