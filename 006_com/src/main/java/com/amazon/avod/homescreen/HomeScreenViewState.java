package com.amazon.avod.homescreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.util.HomeScreenUpdateHelper;

/**
 * Interface for showing Home screen states.
 */
public interface HomeScreenViewState {

    /** Status of loading a view. */
    enum LoadStatus {
        /**
         * Passed to ViewLoadStatusListener#onViewLoadStatus when a view state's loading ends.
         */
        LOAD_SUCCESS,
        /**
         * The status a view state reports to ViewLoadStatusListener when its loading fails.
         */
        LOAD_FAIL;
    }

    /**
     * Add a view to the container, called after the view is constructed.
     *
     * @param container The container to hold the view
     * @return Whether the function succeeds in attaching the view or not.
     */
    boolean attach(final ViewGroup container);

    /**
     * Called when this HomeScreenViewState is going to be displayed.
     */
    void resume();

    /**
     * Called when this HomeScreenViewState is going to be hidden.
     */
    void pause();

    /**
     * Called when this HomeScreenViewState is detached and needs cleanup.
     */
    void remove();

    /**
     * Set the offline transition feature.
     *
     * @param feature OfflineTransitionFeature feature
     */
    void setOfflineTransitionFeature(final OfflineTransitionFeature feature);

    /**
     * Set the config result to this HomeScreenViewState to start loading.
     *
     * @param config Config used to construct the home screen view
     */
    void setConfig(final HomeScreenUpdateHelper.HomeSectionsConfigResult config);

    /**
     * Handles back navigations when a back key has been clicked.
     *
     * @return true if the back navigation has been handled by the view state, false otherwise.
     */
    boolean goBack();

    /**
     * Called when memory is low and should be released.
     *
     * @param option Option for the memory clean up.
     */
    void onLowMemory(HomeScreenViewSwitcher.TrimMemoryOption option);

    /**
     * Called when the main activity is being initially created.
     */
    void onSetup(final BaseClientActivity baseClientActivity);

    /**
     * Called when the main activity is being destroyed.
     */
    void onTearDown(final Activity activity);

    /**
     * Called when the device configuration changes.
     */
    void onConfigurationChanged(final Activity activity);

    /**
     * An interface to listen to the loading result of a view state.
     */
    interface ViewLoadStatusListener {

        /**
         * Called with the load status of a view.
         *
         * @param status Success or Fail
         */
        void onViewLoadStatus(final LoadStatus status);

    }
}
