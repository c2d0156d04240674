package com.amazon.avod.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.avod.util.config.categories.BrowseCategoriesConfig;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * Helper class used to alert the home screen when the config changes.
 */
public class HomeScreenUpdateHelper {

    // The delay that will occur when a config is loaded to notify the home screen.
    private static final int HOME_SCREEN_NOTIFY_DELAY_MILLIS = 10;
    /**
     * Starts as a result with no config, so the field is never null and getHomeConfig can
     * dereference it. It is volatile because onUpdate and the main-thread handler both read it.
     */
    private volatile HomeSectionsConfigResultImpl mCurrentHomeConfig =
            new HomeSectionsConfigResultImpl(null);
    private ConfigLoadListener mHomeScreenConfigListener;
    /**
     * Bound to the main looper, so onComplete always runs on the main thread. The listener is
     * cleared in finally, so each request gets at most one callback even if onComplete throws.
     */
    private final Handler mNotifyHomeScreenHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (mHomeScreenConfigListener != null) {
                try {
                    mHomeScreenConfigListener.onComplete(mCurrentHomeConfig);
                } finally {
                    mHomeScreenConfigListener = null;
                }
            }
        }
    };
    private final CategoryConfigResultManager.OnUpdateListener mOnUpdateListener =
            new CategoryConfigResultManager.OnUpdateListener() {

        @Override
        public void onUpdate(final CategoryConfigResult categoryConfig) {
            // Read once so that the comparison and the invalidation act on the same object.
            final HomeSectionsConfigResultImpl oldHomeConfig = mCurrentHomeConfig;
            final String oldIdentifier = (oldHomeConfig == null) ? null : oldHomeConfig.getIdentifier();
            final String newIdentifier = (categoryConfig == null) ? null : categoryConfig.getIdentifier();

            DLog.logf("Processing update. Old ID = [%s]; New ID = [%s].",
                    oldIdentifier, newIdentifier);

            // Equal identifiers, including both null, keep the current result object and its
            // validity.
            if (!Objects.equal(oldIdentifier, newIdentifier)) {
                // The value changed! We need to clear out the old config
                DLog.log("Configuration updated. Invalidating cached copy.");
                // Invalidating lets anyone still holding the earlier result see isValid() become
                // false.
                oldHomeConfig.invalidate();
                mCurrentHomeConfig = new HomeSectionsConfigResultImpl(categoryConfig);
            }

            // Notifies even when nothing changed. The handler does nothing when no listener is
            // waiting.
            notifyHomeScreen();
        }
    };
    private final CategoryConfigProvider mCategoryConfigProvider;
    private final CategoryConfigResultManager mCategoryConfigResultManager;

    public interface HomeSectionsConfigResult {
        /**
         * Determines if the result is valid. This should be checked whenever users fetch/are given
         * a result.
         *
         * @return The current config validity.
         */
        boolean isValid();

        /**
         * Fetches the current {@code HomeSectionsConfig}. This can return {@code null} on failed
         * loads, and it should be checked each time instead of simply once.
         */
        HomeSectionsConfig getHomeConfig();

        BrowseCategoriesConfig getBrowseCategoriesConfig();
    }

    public interface ConfigLoadListener {
        /**
         * Called when the {@link HomeSectionsConfig} completes. Results should be checked
         * for validity using the method provided in {@link HomeSectionsConfigResult}.
         * @param result Resulting config. Can not be null, but may be invalid.
         */
        void onComplete(final HomeSectionsConfigResult result);
    }

    public HomeScreenUpdateHelper(final Context context) {
        mCategoryConfigProvider = CategoryConfigProvider.getInstance();
        mCategoryConfigResultManager = CategoryConfigResultManager.getInstance();
        // Seeds the current result synchronously. The notification it posts finds no listener yet,
        // so it has no effect.
        mOnUpdateListener.onUpdate(mCategoryConfigResultManager.getCurrentCategoryConfiguration());
    }

    private void registerOnUpdateListener() {
        mCategoryConfigResultManager.registerListener(mOnUpdateListener);
    }

    /**
     * Starts the process of fetching for the HomeConfig.
     *
     * @param homeScreenConfigListener
     *        A {@link ConfigLoadListener} where the resulting
     *        {@link HomeSectionsConfigResult} will be given.
     */
    public void getHomeConfig(final ConfigLoadListener homeScreenConfigListener) {
        // Registration happens on every request, before the listener is stored.
        registerOnUpdateListener();

        mHomeScreenConfigListener = homeScreenConfigListener;

        // Without a loaded config a refresh is started. The callback then arrives through
        // onUpdate, which notifies.
        if (mCurrentHomeConfig.getHomeConfig() == null) {
            mCategoryConfigProvider.refreshFromFileOrServer();
        } else {
            // Config is already loaded, notify the listener
            notifyHomeScreen();
        }
    }

    /**
     * Notify any home screen listeners that there is an updated config.
     */
    private void notifyHomeScreen() {
        // Each notification posts its own message. The first one delivers the result and clears
        // the listener, so later ones in the same window do nothing.
        mNotifyHomeScreenHandler.sendEmptyMessageDelayed(0, HOME_SCREEN_NOTIFY_DELAY_MILLIS);
    }

    /**
     * Wraps a category config result and tracks whether it is still the current one.
     */
    private static class HomeSectionsConfigResultImpl implements HomeSectionsConfigResult {
        private final CategoryConfigResult mCategoryConfigResult;
        private volatile boolean mIsValid;

        HomeSectionsConfigResultImpl(final CategoryConfigResult categoryConfigResult) {
            mCategoryConfigResult = categoryConfigResult;
            // a result is invalid when a config result could not be generated
            mIsValid = getHomeConfig() != null;
        }

        @Nullable
        @Override
        public HomeSectionsConfig getHomeConfig() {
            return mCategoryConfigResult == null ? null : mCategoryConfigResult.getHomeSectionsConfig();
        }

        @Nullable
        public String getIdentifier() {
            return mCategoryConfigResult == null ? null : mCategoryConfigResult.getIdentifier();
        }

        @Nullable
        @Override
        public BrowseCategoriesConfig getBrowseCategoriesConfig() {
            return mCategoryConfigResult == null ? null : mCategoryConfigResult.getBrowseCategoriesConfig();
        }

        public void invalidate() {
            mIsValid = false;
        }

        @Override
        public boolean isValid() {
            return mIsValid;
        }
    }
}
