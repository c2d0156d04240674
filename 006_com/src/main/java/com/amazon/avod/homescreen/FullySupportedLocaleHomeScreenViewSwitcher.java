/*
 * Chooses which home screen view state is attached to the root container: a loading dialog while
 * config loads, then either the welcome web view (once per URL) or the carousel, or an empty state
 * on timeout. initialize, setActivityLoadtimeTracker and setHomeScreenConfigLoader must run before
 * startLoading, because startLoading and the config listener use the container, tracker, loader
 * and activity they set. Each switch of view goes through transitionTo, which removes the current
 * state, clears the container and attaches the new one. Lifecycle events fan out to the states in
 * mAllStates, and a full teardown drops the cached config so the next start reloads.
 */
package com.amazon.avod.homescreen;

import amazon.android.di.events.LifecycleEventWithIntentData;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnActivityResult;
import amazon.android.di.events.OnConfigurationChanged;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.HomeScreenUpdateHelper;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * Decides between the view states of the home screen.
 */
public class FullySupportedLocaleHomeScreenViewSwitcher extends HomeScreenViewSwitcherEmptyImpl {
    /**
     * Holds the web view, loading dialog and carousel states; EMPTY_STATE is not in it, so setup,
     * teardown and configuration fan-out never reach it.
     */
    private final ImmutableSet<HomeScreenViewState> mAllStates;
    private final CarouselHomeScreenViewState mCarouselState;
    private final UserConfig mUserConfig;
    private final MarketplaceManager mMarketplaceManager;
    /**
     * Registered with the config loader. On success it stores the result, passes it and the
     * offline feature to every state, may show a toast, then picks the web view or the carousel.
     */
    private final HomeScreenConfigLoader.ConfigLoadingListener mOnConfigLoaded = new HomeScreenConfigLoader.ConfigLoadingListener() {

        @Override
        public void onConfigLoaded(final HomeScreenUpdateHelper.HomeSectionsConfigResult homeConfigResult) {
            mHomeConfigResult = homeConfigResult;
            // Pass the new config on to every view state
            for (final HomeScreenViewState state : mAllStates) {
                state.setOfflineTransitionFeature(mOfflineTransitionFeature);
                state.setConfig(homeConfigResult);
            }

            // The flag is set only after the toast is shown, and only for the JP marketplace;
            // elsewhere it stays unset and the check repeats on later loads.
            if (!mUserConfig.wasPersonalVideosLocationToastShown()) {
                if (mMarketplaceManager.getMarketplaceFromCache() == Marketplace.JP) {
                    final Context context = mRootContainer.getContext();
                    final Toast toast = Toast.makeText(context,
                            context.getString(R.string.personal_videos_location_message),
                            Toast.LENGTH_LONG);
                    toast.show();
                    mUserConfig.setPersonalVideosLocationToastShown(true);
                }
            }

            final String webUrl = mWebviewState.getUrl();
            boolean webViewAccepted;
            // show the webview if its url has not been displayed yet
            if (!Strings.isNullOrEmpty(webUrl)
                    && !mUserConfig.wasLastWelcomeScreenDisplayedForUrl(webUrl)) {
                // Installed before the web view is attached, so a later load failure still falls
                // back to the carousel.
                mWebviewState.setViewLoadStatusListener(new HomeScreenViewState.ViewLoadStatusListener() {
                    @Override
                    public void onViewLoadStatus(final HomeScreenViewState.LoadStatus status) {
                        // if the webstate fails, then show the carousel
                        if (status == HomeScreenViewState.LoadStatus.LOAD_FAIL && mCarouselState != null) {
                            showCarousel();
                        }
                    }
                });

                // If attach refuses the web view, the URL is not recorded; control falls through
                // to the carousel and the web view is tried again on the next load.
                webViewAccepted = showWebview();
                if (webViewAccepted) {
                    mUserConfig.setWelcomeScreenDisplayedUrl(webUrl);
                    // Returning here skips the carousel fallback below.
                    return;
                }
            }

            // if we didn't show the webview show the carousel
            if (mCarouselState != null) {
                showCarousel();
            }

        }

        @Override
        public void onConfigTimeOut() {
            // On timeout the loading dialog is replaced by the empty state.
            transitionTo(EMPTY_STATE);
        }

    };

    private final WelcomeScreenWebViewState mWebviewState = new WelcomeScreenWebViewState();
    private final LoadingDialogHomeScreenViewState mLoadingDialogState = new LoadingDialogHomeScreenViewState();

    private LinearLayout mRootContainer;
    private HomeScreenViewState mCurrentViewState;

    private BaseClientActivity mActivity;
    private OfflineTransitionFeature mOfflineTransitionFeature;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private HomeScreenConfigLoader mHomeScreenConfigLoader;

    /**
     * Null means no config yet or a teardown happened; startLoading then reloads.
     */
    private HomeScreenUpdateHelper.HomeSectionsConfigResult mHomeConfigResult = null;

    /**
     * Static, so one empty state is shared by all switcher instances.
     */
    private static final HomeScreenViewState EMPTY_STATE = new HomeScreenViewStateEmptyImpl();
    private boolean mShouldFullyTearDown;

    /**
     * @param carouselState the carousel home view state
     * @param userConfig the user config
     * @param marketplaceManager the marketplace manager
     */
    @Inject
    public FullySupportedLocaleHomeScreenViewSwitcher(
            final CarouselHomeScreenViewState carouselState,
            final UserConfig userConfig, final MarketplaceManager marketplaceManager) {

        mCarouselState = carouselState;
        mUserConfig = userConfig;
        mMarketplaceManager = marketplaceManager;
        mAllStates =
                ImmutableSet.of(mWebviewState, mLoadingDialogState, carouselState);
    }

    @Override
    public void startLoading() {
        mActivityLoadtimeTracker.reset();
        // Reload unless no full tear down is pending and the current config is still valid
        final boolean shouldReload = mShouldFullyTearDown || mHomeConfigResult == null
                || !mHomeConfigResult.isValid();

        // Example: after fullTearDown the result is null, so the loading dialog is attached and
        // the config is reloaded; with a still-valid result the current state is simply resumed.
        if (shouldReload) {
            transitionTo(mLoadingDialogState);
            mHomeScreenConfigLoader.loadConfig();
        } else {
            DLog.log("Home config is valid. Not refreshing home screen.");
            mCurrentViewState.resume();
            // No load happens on the warm path, so the load-time markers are fired at once.
            reportWarmLoad();
            mActivity.announceTitle();
        }
    }

    @Override
    public void onReturn() {
        // Going back to the home screen from the welcome web view switches to the carousel.
        if (mCurrentViewState == mWebviewState && mCarouselState != null) {
            showCarousel();
        }
    }

    /**
     * Remove the current view, and set the view to the new state
     */
    private boolean transitionTo(final HomeScreenViewState newState) {
        if (mCurrentViewState != null) {
            // The old state is removed before the container is emptied; on the first transition
            // there is no old state.
            mCurrentViewState.remove();
        }

        mRootContainer.removeAllViews();
        mCurrentViewState = newState;
        // mCurrentViewState is updated even if attach returns false; the caller gets the result.
        return mCurrentViewState.attach(mRootContainer);
    }

    @ListensTo(OnStop.class)
    public void maybeTearDown(final OnStop event) {
        // With a full teardown pending, stop tears down all states and drops the config; otherwise
        // it only pauses the current state.
        if (mShouldFullyTearDown){
            final Activity activity = event.getTargetActivity();
            fullTearDown(activity);
        } else if (mCurrentViewState !=null){
            mCurrentViewState.pause();
        }
    }

    @ListensTo(OnConfigurationChanged.class)
    public void onConfigurationChanged(final OnConfigurationChanged event) {
        for (final HomeScreenViewState state : mAllStates) {
            state.onConfigurationChanged(event.getTargetActivity());
        }
    }

    @ListensTo(OnDestroy.class)
    public void fullTearDown(final OnDestroy event) {
        fullTearDown(event.getTargetActivity());
    }

    @ListensTo(LifecycleEventWithIntentData.class)
    public void handleNewIntentData(final LifecycleEventWithIntentData event) {
        // Compares exact classes, so only OnActivityResult itself is excluded from the scroll, not
        // its subclasses.
        if (event.getClass() == OnActivityResult.class) {
            // Don't scroll to top on activity results.
            return;
        }
        // The carousel scrolls even when it is not the current state.
        mCarouselState.scrollToTop();
    }

    private void fullTearDown(final Activity activity) {
        // Clearing the result makes the next startLoading reload the config.
        mHomeConfigResult = null;

        for (final HomeScreenViewState state : mAllStates) {
            state.onTearDown(activity);
        }
    }

    private void reportWarmLoad() {
        mActivityLoadtimeTracker.fireCF();
        mActivityLoadtimeTracker.fireATF();
        mActivityLoadtimeTracker.firePL();
    }

    @Override
    public void setShouldFullyTearDown(boolean shouldFullyTearDown) {
        mShouldFullyTearDown = shouldFullyTearDown;
    }

    @Override
    public void initialize(BaseClientActivity activity) {
        // The activity layout must contain HomeViewRoot as a LinearLayout, or the cast fails.
        mRootContainer = (LinearLayout) activity.findViewById(R.id.HomeViewRoot);
        mActivity = activity;
        AccessibilityUtils.setDescription(mActivity, R.string.description_homescreen_activity, new Object[0]);
        for (final HomeScreenViewState state : mAllStates) {
            state.onSetup(activity);
        }
    }

    @Override
    public void setActivityLoadtimeTracker(ActivityLoadtimeTracker tracker) {
        mActivityLoadtimeTracker = tracker;
        mWebviewState.setActivityLoadtimeTracker(tracker);
        mCarouselState.setActivityLoadtimeTracker(tracker);
        mLoadingDialogState.setActivityLoadtimeTracker(tracker);
    }

    @Override
    public void setHomeScreenConfigLoader(
            HomeScreenConfigLoader screenConfigLoader) {
        // The old loader is detached first so it no longer drives this switcher; the same listener
        // instance is then registered with the new one.
        if (mHomeScreenConfigLoader != null) {
            mHomeScreenConfigLoader.removeListener(mOnConfigLoaded);
        }
        mHomeScreenConfigLoader = screenConfigLoader;
        mHomeScreenConfigLoader.registerListener(mOnConfigLoaded);
    }

    @Override
    public void setOfflineTransitionFeature(OfflineTransitionFeature offlineTransitionFeature) {
        mOfflineTransitionFeature = offlineTransitionFeature;
    }

    private boolean showWebview() {
        mActivity.announceTitle();
        return transitionTo(mWebviewState);
    }

    private boolean showCarousel() {
        mActivity.announceTitle();
        return transitionTo(mCarouselState);
    }

    @Override
    public boolean goBack() {
        // With no state attached yet, back is reported as not handled.
        return mCurrentViewState == null ? false : mCurrentViewState.goBack();
    }

    @Override
    public void handleMemoryCleanup(HomeScreenViewSwitcher.TrimMemoryOption trimMemoryOption) {
        // If we don't have a currentviewstate yet, this won't do anything
        if (mCurrentViewState != null) {
            // The trim option is passed through unchanged; only the attached state reacts.
            mCurrentViewState.onLowMemory(trimMemoryOption);
        }
    }
}
