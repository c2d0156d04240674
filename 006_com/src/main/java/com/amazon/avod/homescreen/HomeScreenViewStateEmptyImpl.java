package com.amazon.avod.homescreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.util.HomeScreenUpdateHelper;

/**
 * Empty implementation of the {@link HomeScreenViewState}. When activated, the state
 * is empty and will do nothing.
 */
public class HomeScreenViewStateEmptyImpl implements HomeScreenViewState {

    /**
     * Reports success even though nothing is added to the container, so callers proceed as if
     * attached.
     */
    @Override
    public boolean attach(final ViewGroup container) {
        // Do nothing.
        return true;
    }

    @Override
    public void resume() {
        // Do nothing.
    }

    @Override
    public void pause() {
        // Do nothing.
    }

    @Override
    public void remove() {
        // Do nothing.
    }

    @Override
    public void setOfflineTransitionFeature(final OfflineTransitionFeature feature) {
        // Do nothing.
    }

    @Override
    public void setConfig(final HomeScreenUpdateHelper.HomeSectionsConfigResult config) {
        // Do nothing.
    }

    /**
     * Returning false leaves the back navigation unhandled, so the caller handles it instead.
     */
    @Override
    public boolean goBack() {
        // Do nothing initially.
        // It will be upto the valid view state implementations to decide on navigation and override this method.
        return false;
    }

    /**
     * No resources are held here, so either trim option has nothing to release.
     */
    @Override
    public void onLowMemory(final HomeScreenViewSwitcher.TrimMemoryOption trimMemoryOption) {
        // Do nothing.
    }

    @Override
    public void onSetup(final BaseClientActivity invoker) {
        // Do nothing.
    }

    @Override
    public void onTearDown(final Activity activity) {
        // Do nothing.
    }

    @Override
    public void onConfigurationChanged(final Activity activity) {
        // Do nothing.
    }
}
