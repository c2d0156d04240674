/*
 * Base activity that wraps each screen's content in a navigation controller, which owns the
 * header, the navigation pane and the right panel. getOrCreateNavigationController builds the
 * controller once, on first use, from the injected factories, and later calls reuse the same
 * instance. Lifecycle callbacks pass through to the controller only if it already exists. The
 * header helpers (title, subtitle, search, refine menu, scrolling body) always go through
 * getOrCreate, so calling any of them creates the controller. Search is enabled from the network
 * state when the controller is built. If the search box expands while there is no data connection,
 * a no-connection dialog is shown.
 */
package com.amazon.avod.client.activity;

import amazon.widget.HeaderActionBar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.controller.NavigationController;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.views.CloudDeviceSwitch;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.marketplace.MarketplaceProperties;
import com.amazon.avod.marketplace.MarketplacePropertiesFactory;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.rightpanel.RightPanelControllerFactory;
import com.amazon.avod.secondscreen.client.controller.SecondScreenNavPaneConfigurator;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.upnavigation.UpNavigatesToHomeScreen;
import com.amazon.avod.upnavigation.UpNavigationBehavior;
import com.amazon.avod.upnavigation.UpNavigator;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.Event;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Base activity that inserts itself into PV's nav pane framework.
 */
public abstract class BaseClientActivity extends BaseActivity {

    /**
     * These fields are package-private so the generated adapter in this package can assign them
     * directly.
     */
    @Inject LinkActionResolver mLinkActionResolver;
    @Inject ClientDownloadManager mClientDownloadManager;
    @Inject UnifiedDialogsFactory mDialogFactory;
    @Inject HeaderController.Factory mHeaderControllerFactory;
    @Inject NavigationPaneFactory mNavigationPaneFactory;
    @Inject RightPanelControllerFactory mRightPanelControllerFactory;

    /**
     * Assigned in onCreateAfterInject rather than injected; getMarketplaceProperties reads it.
     */
    MarketplacePropertiesFactory mMarketplacePropertiesFactory;

    /**
     * Defaults to true, so each stop closes the search box unless a subclass opts out through
     * setCloseSearchBoxOnStop.
     */
    private boolean mCloseSearchBoxOnStop = true;
    
    // Created on demand by getOrCreateNavigationController.
    private NavigationController mNavigationController;

    // Notifies the navigation controller once ATF has been reached.
    private final Event.EventObserver mOnATFLoaded = new Event.EventObserver() {
        @Override
        public void onEvent() {
            // Registered with the ATF tracker in onCreateAfterInject, and calls the controller
            // field directly without creating it.
            mNavigationController.onATFLoaded();
        }
    };
    
    @Override
    protected void onCreateAfterInject(Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        
        // Created before the ATF observer is registered, so this factory is ready before any later
        // callback uses it.
        mMarketplacePropertiesFactory = new MarketplacePropertiesFactory();

        mActivityLoadtimeTracker.addObserverToATF(mOnATFLoaded);
    }

    @Override
    public void onConfigurationChangedAfterInject(final Configuration newConfig) {
        // A configuration change that arrives before the controller exists is ignored here. When
        // the controller does exist, it is notified before the superclass handles the change.
        if (mNavigationController != null) {
            mNavigationController.onConfigurationChanged();
        }
        super.onConfigurationChangedAfterInject(newConfig);
    }
    
    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();
        // The controller is started only after the superclass start, and these lifecycle forwards
        // never create the controller.
        if (mNavigationController != null) {
            mNavigationController.start();
        }
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        if (mNavigationController != null) {
            mNavigationController.resume();
        }
    }
    
    @Override
    protected void onPauseAfterInject() {
        super.onPauseAfterInject();
        if (mNavigationController != null) {
            mNavigationController.pause();
        }
    }
    
    /**
     * Sets focus on the search view for typing.
     */
    protected void focusSearchView() {
        getOrCreateNavigationController().getHeaderController().focusSearchView();
    }

    @Override
    protected void onStopAfterInject() {
        if (mNavigationController != null) {
            mNavigationController.stop();
        }       
        
        // Closing the search box should come down here, so when we come back to this screen,
        // the search box is already closed.
        if (mCloseSearchBoxOnStop) {
            // This goes through getOrCreate, so if no controller was built yet, stopping builds
            // one just to close its search box.
            getOrCreateNavigationController().getHeaderController().closeSearchBox();
        }
        
        super.onStopAfterInject();
    }
    
    @Override
    protected void onDestroyAfterInject() {
        if (mNavigationController != null) {
            // The controller is finished before the superclass destroy runs, mirroring stop, which
            // also reaches the controller first.
            mNavigationController.finish();
        }
        super.onDestroyAfterInject();
    }

    @Override
    protected View addOuterViews(final View innerView) {
        // The inner content becomes the controller's main content. The controller's root view,
        // which now contains it, is what the superclass wraps, so every screen sits inside the
        // header and panel layout.
        final NavigationController navigationController = getOrCreateNavigationController();
        navigationController.setMainContent(innerView);

        final View headerView = navigationController.getHeaderController().getView();
        optOutOfFocusOverlay(headerView, true);

        configureHeaderUpNavigation();
        
        // Up navigation is configured before the wrapped view is returned, so the header's up
        // action is in place when the view is shown.
        return super.addOuterViews(navigationController.getView());
    }

    /*
     * getXXX from superclass methods should only be called after the activity is created
     */
    protected MarketplaceProperties getMarketplaceProperties() {
        // Marketplace comes from the superclass's getMarketplaceForPage and is resolved through
        // the factory on each call.
        return mMarketplacePropertiesFactory.getMarketplaceProperties(getMarketplaceForPage());
    }
    
   protected void setHeaderTitle(final int titleRes) {
        // Resolves the string resource ID and delegates to the String overload, which creates the
        // controller if needed.
        setHeaderTitle(getResources().getString(titleRes));
   }

    protected void setHeaderTitle(final String title) {
        getOrCreateNavigationController().getHeaderController().setTitle(title);
    }

    protected void setHeaderSubtitle(final int subtitleRes) {
        setHeaderSubtitle(getResources().getString(subtitleRes));
   }

    protected void setHeaderSubtitle(final String subtitle) {
        getOrCreateNavigationController().getHeaderController().setSubtitle(subtitle);
    }

    public void onScrollableBodyChanged(@Nonnull final View scrollableView) {
        getOrCreateNavigationController().getHeaderController().onScrollableBodyChanged(scrollableView);
    }

    protected void onScrollableBodyRemoved() {
        getOrCreateNavigationController().getHeaderController().onScrollableBodyRemoved();
    }

    protected void configureHeaderUpNavigation() {
        // Home screen is the logical root for up navigation. UpNavigator also receives the
        // entry-point tracker, which it uses alongside that fallback.
        final UpNavigationBehavior logicalRootUpNavigationBehavior = new UpNavigatesToHomeScreen(mActivity);
        final UpNavigator upNavigator = new UpNavigator(mActivity, mEntryPointTracker, logicalRootUpNavigationBehavior);
        getOrCreateNavigationController().getHeaderController().setUpNavigator(upNavigator);
    }

    protected void setSearchQuery(final String searchQuery) {
        getOrCreateNavigationController().getHeaderController().setSearchQuery(searchQuery);
    }
    
    /*
     * @param closeSearchBoxOnStop if true, close the search box when the activity is stopped. See
     *                             onStopAfterInject for details. Default is true.
     */
    protected void setCloseSearchBoxOnStop(final boolean closeSearchBoxOnStop) {
        // Only onStopAfterInject reads this flag.
        this.mCloseSearchBoxOnStop = closeSearchBoxOnStop;
    }

    protected CloudDeviceSwitch getHeaderCloudDeviceSwitch() {
        return getOrCreateNavigationController().getHeaderController().getCloudDeviceSwitch();
    }

    public void setPageContext(@Nonnull final PageContext pageContext) {
        getOrCreateNavigationController().onPageContextUpdate(pageContext);
    }

    public NavigationController getOrCreateNavigationController() {
        if (mNavigationController == null) {
            // Tracing covers only the creation path; later calls return the cached controller
            // untraced.
            final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "getOrCreateNavigationController");
            final SecondScreenNavPaneConfigurator secondScreenConfigurator = new SecondScreenNavPaneConfigurator(
                    new GetAsinDetailsServiceClient(DownloadAwareItemFactory.getInstance()), 
                    mActivity);

            // Header controller and views are created here exactly once, inside the null check,
            // and handed to the navigation controller along with the injected factories.
            mNavigationController = NavigationController.createControllerAndViews(mActivity,
                    mLinkActionResolver,
                    CategoryConfigResultManager.getInstance(),
                    mClientDownloadManager,
                    secondScreenConfigurator,
                    mHeaderControllerFactory.createControllerAndViews(mActivity),
                    mNavigationPaneFactory,
                    mRightPanelControllerFactory);

            // Must follow the assignment above, because configureSearch reads
            // mNavigationController.
            configureSearch();

            Profiler.endTrace(trace);
        }

        return mNavigationController;
    }
    
    private void configureSearch() {
        // Connectivity is sampled once, at controller creation. For example, if the device is
        // offline then, search is disabled and no state listener is attached, and nothing here
        // re-enables it later.
        final boolean isSearchEnabled = mNetworkConnectionManager.hasDataConnection();
        mNavigationController.getHeaderController().setSearchEnabled(isSearchEnabled);
        if (isSearchEnabled) { 
            mNavigationController.getHeaderController().setOnSearchStateChangeListener(new SearchStateChangeListener());
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        focusSearchView();
        // Returning true reports the system search request as handled after focusing the header
        // search view.
        return true;
    }
    
    private final class SearchStateChangeListener implements HeaderActionBar.OnSearchStateChangeListener {

        @Override
        public void onSearchStateChange(final HeaderActionBar.SearchState previousState,
                final HeaderActionBar.SearchState currentState) {
            // The dialog is shown only when the box moves into EXPANDED with no data connection;
            // other transitions, or any transition while connected, do nothing.
            if (!mNetworkConnectionManager.hasDataConnection() 
                    && (currentState == HeaderActionBar.SearchState.EXPANDED)) {

                final AlertDialog noConnectionDialog = mDialogFactory.createNoConnectionDialog(BaseClientActivity.this);
                noConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling the dialog collapses the search box, so it does not stay
                        // expanded while offline.
                        getOrCreateNavigationController().getHeaderController().closeSearchBox();
                    }
                });
                noConnectionDialog.show();
            }
        }
    }

    /**
     * Marks this activity as "not" having an attached refine menu anymore. This is as
     * opposed to the "having a menu but the menu having no items" case we have when we use
     * the setRefineMenu(RefineMenuModel) signature below.
     */
    protected void removeRefineMenu() {
        getOrCreateNavigationController().getHeaderController().removeRefineMenu();
    }

    /**
     * Hides the refine menu popup if it's currently popped up
     */
    protected void hideRefineMenuPopup() {
        getOrCreateNavigationController().getHeaderController().hideRefineMenuPopup();
    }

    /**
     * Sets the header's refine menu.
     */
    protected void setRefineMenu(final RefineMenuModel refineMenuModel) {
        getOrCreateNavigationController().getHeaderController().setRefineMenu(refineMenuModel);
    }
    
    public boolean isLeftPanelOpen() {
        // Reports false when no controller exists, without creating one.
        return mNavigationController != null ? mNavigationController.isLeftPanelOpen(): false;
    }

    public boolean isRightPanelOpen() {
        return mNavigationController != null ? mNavigationController.isRightPanelOpen(): false;
    }

}
