package com.amazon.avod.homescreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.HomeScreenUpdateHelper;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Used to dispatch calls to server to asynchronously fetch home screen section and category
 * configuration, so the UI can be built.
 */
public class HomeScreenConfigLoader {

    /**
     * An abstract class for listeners to implement, and HomeScreenConfigLoader will notify them upon
     * receiving different kinds of events. Note HomeScreenConfigLoader can register several listeners and
     * notify them all. Removal of listeners is left to the owner of the HomeScreenConfigLoader.
     */
    public abstract static class ConfigLoadingListener {
        /**
         * Called when home screen configuration file is loaded.
         * @param homeConfigResult the home configuration result.
         */
        public void onConfigLoaded(final HomeScreenUpdateHelper.HomeSectionsConfigResult homeConfigResult) {
        }

        /**
         * Called when home screen configuration loading is timed out.
         */
        public void onConfigTimeOut() {
        }

        /**
         * Called when loading of resources is canceled.
         */
        public void onCancelLoading() {
        }

    }

    /**
     * The handler ignores msg.what and treats every message as a timeout; this value only matters
     * so that removeMessages can cancel the pending timeout.
     */
    private static final int TIME_OUT_MESSAGE = 0;

    /** Time to wait until we time out config loading. */
    private final long mLoadingTimeoutMillis;

    /** Common utility class to handle tasks related to home screen config. */
    private final HomeScreenUpdateHelper mUpdateHelper;

    /** Listeners to notify when there's any event of interest. Note: HomeScreenConfigLoader will not manage the life
        time of a listener, and it must be manually removed when no longer needed. */
    private final Set<ConfigLoadingListener> mConfigLoadingListeners = Sets.newHashSet();

    /**
     * The constructor.
     * @param loadingTimeoutMillis the period of time to wait until we time out config loading.
     * @param updateHelper Common utility class to handle tasks related to home screen config.
     */
    public HomeScreenConfigLoader(final long loadingTimeoutMillis, final HomeScreenUpdateHelper updateHelper) {
        mLoadingTimeoutMillis = loadingTimeoutMillis;
        mUpdateHelper = updateHelper;
    }

    /**
     * A {@link Handler} on the main looper for notifying listeners that loading of home screen
     * configuration is timed out.
     */
    private final Handler mConfigTimeoutListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // Runs on the main looper, so listeners get onConfigTimeOut on the main thread. This
            // fires once per queued message unless a valid result or cancelLoading removes it
            // first.
            DLog.logf("Timed out loading category config after %d ms.", mLoadingTimeoutMillis);
            // A listener must not register or remove listeners inside a callback, or the HashSet
            // iterator throws ConcurrentModificationException. The same applies to the other loops
            // over this set.
            for (ConfigLoadingListener listener : mConfigLoadingListeners) {
                listener.onConfigTimeOut();
            }
        }
    };

    /**
     * A handler to receive the category config loading result.
     */
    private final HomeScreenUpdateHelper.ConfigLoadListener mConfigLoadListener =
            new HomeScreenUpdateHelper.ConfigLoadListener() {
        @Override
        public void onComplete(final HomeScreenUpdateHelper.HomeSectionsConfigResult homeConfigResult) {
            // A null result or missing home config notifies no one and leaves the timeout pending,
            // so listeners get onConfigTimeOut after the delay instead.
            if ((homeConfigResult == null) || (homeConfigResult.getHomeConfig() == null)) {
                DLog.warn("mConfigLoadListener received a message with no home configuration!");
                return;
            }
            for (ConfigLoadingListener listener : mConfigLoadingListeners) {
                listener.onConfigLoaded(homeConfigResult);
            }
            // Cancels the timeout after a valid result, so listeners told onConfigLoaded are not
            // also told onConfigTimeOut.
            mConfigTimeoutListener.removeMessages(TIME_OUT_MESSAGE);
        }
    };

    /**
     * Register a listener with HomeScreenConfigLoader, so HomeScreenConfigLoader can notify
     * this listener when there's any event to report.
     *
     * @param configLoadingListener the listener to register
     */
    public void registerListener(final ConfigLoadingListener configLoadingListener) {
        // A HashSet backs the listeners, so a listener added twice (per its equals) is notified
        // once.
        mConfigLoadingListeners.add(configLoadingListener);
    }

    /**
     * Remove a listener from HomeScreenConfigLoader.
     *
     * @param configLoadingListener the listener to remove
     */
    public void removeListener(final ConfigLoadingListener configLoadingListener) {
        mConfigLoadingListeners.remove(configLoadingListener);
    }

    /**
     * Clear all listeners from HomeScreenConfigLoader.
     */
    public void clearListeners() {
        mConfigLoadingListeners.clear();
    }

    /**
     * Cancels the current loading tasks.
     */
    public void cancelLoading() {
        // The timeout is removed before listeners hear onCancelLoading, so no onConfigTimeOut
        // follows a cancel.
        mConfigTimeoutListener.removeMessages(TIME_OUT_MESSAGE);
        for (ConfigLoadingListener listener : mConfigLoadingListeners) {
            listener.onCancelLoading();
        }
    }

    /**
     * Load config and set up a timer to notify listener when time is out.
     */
    public void loadConfig() {
        mUpdateHelper.getHomeConfig(mConfigLoadListener);
        // Each call queues another timeout message. removeMessages drops all of them at once, so
        // one valid result or one cancel clears every pending timeout.
        mConfigTimeoutListener.sendEmptyMessageDelayed(TIME_OUT_MESSAGE, mLoadingTimeoutMillis);
    }
}
