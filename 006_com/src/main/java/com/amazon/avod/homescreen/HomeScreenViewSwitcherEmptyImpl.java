package com.amazon.avod.homescreen;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.perf.ActivityLoadtimeTracker;

/**
 * Empty implementation will simply do nothing.
 */
public class HomeScreenViewSwitcherEmptyImpl implements HomeScreenViewSwitcher {

    /**
     * Every method here is a no-op, so this switcher can be used wherever no home screen should
     * load.
     */
    @Override
    public void initialize(final BaseClientActivity invoker) {
        // Do nothing
    }

    @Override
    public void setActivityLoadtimeTracker(final ActivityLoadtimeTracker activityLoadtimeTracker) {
        // Do nothing
    }

    @Override
    public void setShouldFullyTearDown(final boolean fullyTearDown) {
        // Do nothing
    }

    @Override
    public void setHomeScreenConfigLoader(final HomeScreenConfigLoader homeScreenConfigLoader) {
        // Do nothing
    }

    @Override
    public void setOfflineTransitionFeature(final OfflineTransitionFeature offlineTransitionFeature) {
        // Do nothing
    }

    /**
     * No config is requested and no loader is used, so no load result or timeout is ever reported.
     */
    @Override
    public void startLoading() {
        // Do nothing
    }

    @Override
    public void onReturn() {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        // Do nothing
    }

    /**
     * Returning false leaves back navigation to the caller.
     */
    @Override
    public boolean goBack() {
        // Do nothing initially.
        // It will be upto the valid view state implementations to decide on navigation and override this method.
        return false;
    }

    @Override
    public void handleMemoryCleanup(final TrimMemoryOption trimMemoryOption) {
        // Do nothing
    }
}
