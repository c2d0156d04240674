/*
 * Hosts the home screen and delegates its content to a view switcher picked by marketplace.
 * postInjectionInitializeInBackground chooses the switcher and builds the config loader,
 * onCreateAfterInject wires them together, onStartAfterInject starts loading and onStopAfterInject
 * cancels it. Before loading, abortStorefrontIfNecessary checks connectivity, task root and
 * sign-in, and a positive result is kept in mAbortedStorefront so later starts skip loading. Back
 * presses, memory trimming, new intents and connectivity changes go to the switcher or to the
 * offline transition feature.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.activity.util.TaskActivityRootUtils;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.cms.CMSStoreItem;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.homescreen.FullySupportedLocaleHomeScreenViewSwitcher;
import com.amazon.avod.homescreen.HomeScreenConfigLoader;
import com.amazon.avod.homescreen.HomeScreenConfigLoader.ConfigLoadingListener;
import com.amazon.avod.homescreen.HomeScreenViewSwitcher;
import com.amazon.avod.homescreen.HomeScreenViewSwitcher.TrimMemoryOption;
import com.amazon.avod.homescreen.UnknownHomeScreenViewSwitcher;
import com.amazon.avod.homescreen.UnsupportedHomeScreenViewSwitcher;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.HomeScreenUpdateHelper;
import com.amazon.avod.util.ServiceResponseStatus;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Home screen containing different components.
 */
public class HomeScreenActivity extends BaseClientActivity {
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.HOME).build();

    /**
     * Registered in onBeforeInject, moved to PAGE_INFO on every resume, and read by getPageInfo.
     */
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);

    /**
     * Only consulted for marketplaces that are neither UNKNOWN nor UNSUPPORTED, so the full
     * switcher is never created for those two values.
     */
    @Inject Provider<FullySupportedLocaleHomeScreenViewSwitcher> mFullySupportedLocaleHomeScreenViewSwitcherProvider;
    @Feature @Inject 
    DeleteExpiredContent mQueryExpiredContentFeature;
    @Inject MarketplaceManager mMarketplaceManager;
    @Inject ExternalLauncherNotifier mLauncherNotifier;

    /**
     * Assigned in postInjectionInitializeInBackground. onCreateAfterInject dereferences it without
     * a null check, so that method must have run first; handleLowMemory does check for null.
     */
    @Feature private HomeScreenViewSwitcher mViewSwitcher;
    private HomeScreenUpdateHelper mHomeScreenUpdateHelper;

    /**
     * Restart the {@link HomeScreenActivity} using its {@link #getIntent()}.
     * Note this is not simply calling {@link #recreate()}.
     */
    public static final String EXTRAS_RESTART = "extras_restart";

    /**
     * Built together with mViewSwitcher, with its timeout read from the
     * homescreen_loading_timeout_millis integer resource.
     */
    private HomeScreenConfigLoader mConfigLoader;
    private boolean mIsEmbeddedApp;

    /**
     * Once set to true it stays true for this instance, so onStartAfterInject neither re-checks
     * nor starts loading again.
     */
    private boolean mAbortedStorefront = false;

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix("hm");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("hm");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    protected void configureHeaderUpNavigation() {
        // Home screen is the top level, so no need for an 'up' button.
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        setHeaderTitle(R.string.short_app_name);
        // Read before abortStorefrontIfNecessary runs, because that method skips the task-root
        // check for embedded builds.
        mIsEmbeddedApp = getResources().getBoolean(R.bool.is_embedded_app);

        // When aborting, the layout is never set, the switcher is never initialized or given the
        // config loader, and the timeout listener is not registered.
        if (abortStorefrontIfNecessary()) {
            mAbortedStorefront = true;
        } else {
            mViewSwitcher.setShouldFullyTearDown(false);

            setContentView(R.layout.activity_home_screen);

            // Set up the view switcher feature
            mViewSwitcher.setActivityLoadtimeTracker(mActivityLoadtimeTracker);
            mViewSwitcher.initialize(this);

            mViewSwitcher.setHomeScreenConfigLoader(mConfigLoader);
            mViewSwitcher.setOfflineTransitionFeature(mOfflineTransitionFeature);

            // Registered here and removed in onDestroyAfterInject; a config timeout then shows the
            // network error dialog.
            mConfigLoader.registerListener(mConfigLoadingListener);
        }
    }

    /*
     * Check whether we should abort this Homescreen.
     * Abort this if any of the following conditions is true:
     * 1. The user has no data-connection.
     * 2. The app is not embedded and TaskActivityRootUtils.enforceTaskActivityRoot() reports
     * that this activity is not the root of its own task.
     * 3. The user is not signed in
     */
    private boolean abortStorefrontIfNecessary() {
        boolean abortStorefront = false;
        // The checks run in order and stop at the first match. With no connection, the offline
        // transition feature takes over and receives the ref marker this screen was opened with.
        // The other two cases only set the flag.
        if (!mDataConnection.hasDataConnection()) {
            abortStorefront = true;
            mOfflineTransitionFeature.processYVLTransitionAndFinish(getReceivedRefMarker());
        } else if (!mIsEmbeddedApp && TaskActivityRootUtils.enforceTaskActivityRoot(this)) {
            abortStorefront = true;
            DLog.warn("Trying to start HomeScreenActivity where it is not the root of its own task. Aborting...");
        } else {
            AccountManager accountManager = Identity.getInstance().getAccountManager();
            // Reached only when there is a connection and, for non-embedded builds, when
            // enforceTaskActivityRoot returned false.
            if (!accountManager.isRegistered()) {
                abortStorefront = true;
            }
        }
        return abortStorefront;
    }

    private void restartWithSameIntent() {
        // Prevents finishing twice and launching a second copy if a restart request arrives while
        // this instance is already going away.
        if (isFinishing()) {
            DLog.log("Can't restart the homescreen as it is already finishing.");
            return;
        }
        DLog.log("restarting the homescreen with the original intent.");
        finish();
        // The activity's getIntent() is started, not the intent that carried EXTRAS_RESTART into
        // onNewIntentAfterInject.
        startActivity(getIntent());
    }

    @Override
    public void onDestroyAfterInject() {
        mConfigLoader.removeListener(mConfigLoadingListener);
        mViewSwitcher.onDestroy();
        super.onDestroyAfterInject();
    }

    private void onStartLoading() {
        mViewSwitcher.startLoading();
    }

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();

        // Screen might await to finish on first onStart lifecycle.
        // There should be no heavy initialization before this point
        if (!isFinishing() && !mAbortedStorefront) {
            // The abort check is repeated on each start, so a lost connection or sign-out while
            // the screen was stopped is caught before loading. Loading restarts on every start
            // because onStopAfterInject cancels it.
            if (abortStorefrontIfNecessary()) {
                mAbortedStorefront = true;
            } else {
                onStartLoading();
            }
        }
    }

    @Override
    public void onNewIntentAfterInject(final Intent intent) {
        super.onNewIntentAfterInject(intent);

        // Only an extra explicitly set to true restarts the screen. A missing extra defaults to
        // false, and the switcher is told the user returned.
        if (intent.getBooleanExtra(EXTRAS_RESTART, false)) {
            restartWithSameIntent();
        } else {
            mViewSwitcher.onReturn();
        }
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);

        // On every resume, the external launcher's store item is marked as accessed by the user at
        // the current time.
        final CMSStoreItem storeItem = CMSStoreItem.newBuilder(CMSStoreItem.CreateReason.USER_ACTION)
                .setLastAccessed(System.currentTimeMillis())
                .build();
        mLauncherNotifier.updateCMSStoreItem(storeItem);
    }

    @Override
    protected void onStopAfterInject() {
        // Cancelled before super, so no config load keeps running while stopped; the next
        // onStartAfterInject begins a fresh one.
        mConfigLoader.cancelLoading();
        super.onStopAfterInject();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // When already stopped, nothing is on screen, so all memory can be trimmed; while visible,
        // only offscreen memory is released.
        handleLowMemory(isStopped() ? TrimMemoryOption.TRIM_ALL_MEMORY : TrimMemoryOption.TRIM_OFFSCREEN_MEMORY);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Levels below TRIM_MEMORY_BACKGROUND (40), such as TRIM_MEMORY_UI_HIDDEN (20) or the
        // RUNNING_ levels (5, 10, 15), trim only offscreen memory. BACKGROUND, MODERATE (60) and
        // COMPLETE (80) trim everything.
        handleLowMemory(level < TRIM_MEMORY_BACKGROUND ? TrimMemoryOption.TRIM_OFFSCREEN_MEMORY : TrimMemoryOption.TRIM_ALL_MEMORY);
    }

    private void handleLowMemory(final TrimMemoryOption option) {
        // The null check covers memory callbacks that arrive before
        // postInjectionInitializeInBackground has assigned the switcher.
        if (!isFinishing() && mViewSwitcher != null) {
            this.mViewSwitcher.handleMemoryCleanup(option);
        }
    }

    @Override
    public void onBackPressedAfterInject() {
        // A false result means the switcher did not consume the press, and only then does the
        // activity handle it.
        if (!mViewSwitcher.goBack()) {
            if (mIsEmbeddedApp) {
                super.onBackPressedAfterInject();
            } else {
                // Keep the task alive in the background instead of finishing the home screen.
                moveTaskToBack(true);
            }
        }
    }

    private final ConfigLoadingListener mConfigLoadingListener = new ConfigLoadingListener() {
        @Override
        public void onConfigTimeOut() {
            // A config timeout shows the generic network error dialog; no retry is started here.
            ErrorCodeHandlerBuilder.create(mActivity)
                    .build(ServiceResponseStatus.NETWORK_ERROR).show();
        }
    };

    @Override
    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        // Only a drop out of full network access before hasATFCompleted reports true starts the
        // no-Wi-Fi dialog and transition. After that, connectivity changes are ignored here.
        if (!toNetwork.getNetworkState().isFullNetworkAccessState() && !mActivityLoadtimeTracker.hasATFCompleted()) {
            mOfflineTransitionFeature.showNoWifiDialogAndProcessYVLTransition(getReceivedRefMarker());
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();

        // UNKNOWN and UNSUPPORTED each get a dedicated switcher, and any other cached marketplace
        // gets the full switcher from the provider.
        final Marketplace marketplace = mMarketplaceManager.getMarketplaceFromCache();
        if (marketplace == Marketplace.UNKNOWN) {
            mViewSwitcher = new UnknownHomeScreenViewSwitcher();
        } else if (marketplace == Marketplace.UNSUPPORTED) {
            mViewSwitcher = new UnsupportedHomeScreenViewSwitcher(ClickstreamDialogBuilderFactory.getInstance());
        } else {
            mViewSwitcher = mFullySupportedLocaleHomeScreenViewSwitcherProvider.get();
        }

        // The update helper is shared with the config loader created just below.
        mHomeScreenUpdateHelper = new HomeScreenUpdateHelper(this);

        mConfigLoader = new HomeScreenConfigLoader(
                getResources().getInteger(R.integer.homescreen_loading_timeout_millis),
                mHomeScreenUpdateHelper);
    }

    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.HOMESCREEN;
    }
}
