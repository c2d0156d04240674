package com.amazon.avod.homescreen;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.perf.ActivityLoadtimeTracker;

/**
 * Is the coordinator(facade) class between home activity, view state, and resource loading.
 */
public interface HomeScreenViewSwitcher {

    /** Whether to clean all memory usage or the off-screen only. */
    enum TrimMemoryOption {
        /**
         * Frees memory held by all views, including those currently on screen.
         */
        TRIM_ALL_MEMORY,
        /**
         * Frees memory only for views that are not currently on screen.
         */
        TRIM_OFFSCREEN_MEMORY;
    }

    /**
     * Initializes the switcher with the activity that uses it.
     * @param invoker Base client activity which is calling the HomeScreenViewSwitcher.
     */
    void initialize(final BaseClientActivity invoker);

    /**
     * Setter injection method to configure the viewSwitcher with the offline transition feature.
     */
    void setOfflineTransitionFeature(final OfflineTransitionFeature offlineTransitionFeature);

    /**
     * Sets whether a full tear down should be performed.
     * @param fullyTearDown when {@code true} additional teardown work is performed.
     */
    void setShouldFullyTearDown(final boolean fullyTearDown);

    /**
     * Setup the activity load-times tracker.
     *
     * @param activityLoadtimeTracker To-be-notified load-times tracking object.
     */
    void setActivityLoadtimeTracker(final ActivityLoadtimeTracker activityLoadtimeTracker);

    /**
     * This is a start of loading.
     */
    void startLoading();

    /**
     * Sets the home screen config loader used for loading the home screen configuration.
     */
    void setHomeScreenConfigLoader(final HomeScreenConfigLoader homeScreenConfigLoader);

    /**
     * Called when the activity is returning visible.
     */
    void onReturn();

    /**
     * Called when the activity is destroyed.
     */
    void onDestroy();

    /** @see HomeScreenViewState#goBack() */
    boolean goBack();

    /**
     * Called to release memory, for example when memory is low.
     */
    void handleMemoryCleanup(final HomeScreenViewSwitcher.TrimMemoryOption trimMemoryOption);
}
