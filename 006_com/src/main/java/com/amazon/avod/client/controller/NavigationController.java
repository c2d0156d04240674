/*
 * Builds a screen's navigation shell: a side-panel layout whose left panel holds a navigation
 * pane, whose right panel may hold an optional controller, and whose main content is the header
 * controller's view. createControllerAndViews checks its inputs, creates the layout and the
 * left-panel controller, and passes them to the private constructor. The constructor attaches the
 * header's navigation-button listener and places the header view as the layout's main content. The
 * activity's lifecycle calls (start, resume, pause, stop, finish) are forwarded to the child
 * controllers, and each right-panel call is guarded because that controller may be absent. Page
 * content goes into the header through setMainContent, not directly into the layout.
 */
package com.amazon.avod.client.controller;

import amazon.widget.HeaderActionBar;
import amazon.widget.SidePanelLayout;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.rightpanel.RightPanelController;
import com.amazon.avod.rightpanel.RightPanelControllerFactory;
import com.amazon.avod.secondscreen.client.controller.SecondScreenNavPaneConfigurator;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.EACUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public final class NavigationController
{
    private final Activity mActivity;
    private final LeftPanelController mLeftPanelController;
    /**
     * Absent when the factory gives no right-panel controller for this activity. Every use checks
     * isPresent first, so callers never need to know whether one exists.
     */
    private final Optional<RightPanelController> mRightPanelController;
    private final SidePanelLayout mSidePanelLayout;
    private final HeaderController mHeaderController;

    /**
     * Handles the header's navigation button: UP reports a click and then behaves like Back, and
     * LEFT toggles the left panel. Other settings and all action-menu items are ignored.
     */
    private final HeaderActionBar.OnHeaderActionBarClickListener mHeaderClickListener =
            new HeaderActionBar.OnHeaderActionBarClickListener()
    {
        @Override
        public void onNavigationClick(final HeaderActionBar.NavigationSetting navigationSetting)
        {
            switch (navigationSetting)
            {
                case UP:
                    Clickstream.reportClickstream(mActivity.getResources().getString(R.string.ref_navcontroller_upbtn_header), mActivity, PageAction.CLICK);
                    // Delegates to the activity's own Back handling, so the up button does exactly
                    // what Back does for this activity rather than going to a fixed parent screen.
                    mActivity.onBackPressed();
                    break;
                case LEFT:
                    // A click is reported only when the panel is opened; closing it with the same
                    // button records nothing.
                    if (!mLeftPanelController.isPanelOpened())
                    {
                        Clickstream.reportClickstream(mActivity.getResources().getString(R.string.ref_navcontroller_leftpanel_header), mActivity, PageAction.CLICK);
                        mLeftPanelController.openPanel();
                    }
                    else
                    {
                        mLeftPanelController.closePanel();
                    }
                    break;
                default:
                    // unmanaged navigation setting
            }
        }

        @Override
        public void onActionClick(final MenuItem menuItem)
        {
            // unmanaged action
        }
    };

    /**
     * Creates the necessary views and wires up the controller
     */
    public static NavigationController createControllerAndViews(@Nonnull final Activity activity,
                                                                @Nonnull final LinkActionResolver linkActionResolver,
                                                                @Nonnull final CategoryConfigResultManager navigationConfigResultManager,
                                                                @Nonnull final ClientDownloadManager downloadManager,
                                                                @Nonnull final SecondScreenNavPaneConfigurator listItemConfigurator,
                                                                @Nonnull final HeaderController headerController,
                                                                @Nonnull final NavigationPaneFactory navigationPaneFactory,
                                                                @Nonnull final RightPanelControllerFactory rightPanelControllerFactory)
    {
        // Fails fast before any view is created, using the argument's type name as the message, so
        // a missing dependency surfaces here and not later inside a child controller.
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(linkActionResolver, "LinkActionResolver");
        Preconditions.checkNotNull(navigationConfigResultManager, "CategoryConfigResultManager");
        Preconditions.checkNotNull(downloadManager, "ClientDownloadManager");
        Preconditions.checkNotNull(listItemConfigurator, "SecondScreenNavPaneConfigurator");
        Preconditions.checkNotNull(headerController, "HeaderController");
        Preconditions.checkNotNull(navigationPaneFactory, "NavigationPaneFactory");
        Preconditions.checkNotNull(rightPanelControllerFactory, "RightPanelControllerFactory");

        // The layout is created before the left-panel controller because that controller builds
        // its views into the layout's left panel.
        final SidePanelLayout sidePanelLayout =  new SidePanelLayout(activity);
        // A fixed resource id lets other code find this layout with findViewById.
        sidePanelLayout.setId(R.id.SidePanelLayout);

        final LeftPanelController navigationPaneController =
                LeftPanelController.createControllerAndViews(
                        activity,
                        linkActionResolver,
                        navigationConfigResultManager,
                        downloadManager,
                        listItemConfigurator,
                        navigationPaneFactory,
                        sidePanelLayout.getLeftPanel());

        return new NavigationController(activity, navigationPaneController, headerController, rightPanelControllerFactory, sidePanelLayout);

    }

    /**
     * The layout must already exist, because the right-panel factory is handed the layout's right
     * panel.
     */
    private NavigationController(final Activity activity,
                                 final LeftPanelController navigationPaneController,
                                 final HeaderController headerController,
                                 final RightPanelControllerFactory rightPanelControllerFactory,
                                 final SidePanelLayout sidePanelLayout)
    {
        mActivity = activity;

        mSidePanelLayout = sidePanelLayout;
        // Fills the parent in both directions, because this layout wraps the whole screen: the
        // header with its content and both side panels.
        mSidePanelLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        EACUtils.disablePeekTiltIfNecessary(mSidePanelLayout);

        mLeftPanelController = navigationPaneController;
        // The factory decides whether this activity gets a right panel. An absent result makes
        // every right-panel call below a no-op.
        mRightPanelController = rightPanelControllerFactory.create(activity, mSidePanelLayout.getRightPanel());

        mHeaderController = headerController;
        // Routes the header's navigation clicks to the listener above, so the header button drives
        // the panels.
        mHeaderController.setOnHeaderActionBarClickListener(mHeaderClickListener);

        // The layout's main content is the header view, not the page content. Page content is
        // nested inside the header through setMainContent.
        mSidePanelLayout.setMainContent(mHeaderController.getView());
    }

    /**
     * Only the right panel receives page context; the left panel is not told about page changes.
     */
    public void onPageContextUpdate(@Nonnull final PageContext pageContext)
    {
        if (mRightPanelController.isPresent())
        {
            mRightPanelController.get().onPageContextUpdate(pageContext);
        }
    }

    /**
     * Passes the ATF-loaded signal to the right panel only. Nothing happens if there is no right
     * panel.
     */
    public void onATFLoaded() {
        if (mRightPanelController.isPresent()) {
            mRightPanelController.get().onATFLoaded();
        }
    }

    /**
     * Lets the controller know that the Activity this is associated with has been started.
     */
    public void start() {
        // delegate to child controllers as necessary
        if (mRightPanelController.isPresent())
        {
            mRightPanelController.get().start();
        }
    }


    /**
     * Registers the left panel listeners and resumes the header.  Listeners are unregistered again in #pause().
     */
    public void resume()
    {
        // Listeners are registered before the header resumes, and pause undoes these steps in
        // reverse order, so each resume should be paired with one pause.
        mLeftPanelController.registerListeners();
        mHeaderController.onResume();
    }

    /**
     * Pauses the header and unregisters the left panel listeners.
     */
    public void pause()
    {
        // Reverse of resume: the header pauses first, and then the left panel's listeners are
        // removed.
        mHeaderController.onPause();
        mLeftPanelController.unregisterListeners();
    }

    /**
     * Lets the controller know that the associated Activity has been stopped
     */
    public void stop()
    {
        // delegate to child controllers as necessary
        if (mRightPanelController.isPresent())
        {
            mRightPanelController.get().stop();
        }
    }

    /**
     * Lets the controller know that the associated Activity has been destroyed
     */
    public void finish()
    {
        // delegate to child controllers as necessary
        if (mRightPanelController.isPresent())
        {
            mRightPanelController.get().finish();
        }
        // The left panel is torn down only here and not in stop, so an activity that stops and
        // restarts keeps its navigation pane.
        mLeftPanelController.destroyView();
    }

    /**
     * Retrieves the View held by this controller.
     */
    @Nonnull
    public View getView()
    {
        return mSidePanelLayout;
    }

    public void setMainContent(final View view)
    {
        // The content goes to the header controller, and the side-panel layout's own main content
        // remains the header view.
        mHeaderController.setMainContent(view);
    }

    public void setLeftPanelEnabled(final boolean enabled)
    {
        // Only the left panel can be switched on or off here; there is no matching switch for the
        // right panel.
        mLeftPanelController.setEnabled(enabled);
    }

    public void setHeaderButtonStyle(final HeaderActionBar.NavigationSetting navigationSetting)
    {
        mHeaderController.setNavigationSetting(navigationSetting);
    }

    @Nonnull
    public HeaderController getHeaderController()
    {
        return mHeaderController;
    }

    public void onConfigurationChanged()
    {
        // Forwards the change using the layout's own context. The activity has to call this from
        // its configuration-change callback for the layout to hear about it.
        mSidePanelLayout.onConfigurationChanged(mSidePanelLayout.getContext());
    }

    /**
     * Returns whether or not the left panel is open
     */
    public boolean isLeftPanelOpen()
    {
        return mLeftPanelController.isPanelOpened();
    }

    /**
     * Returns whether or not the right panel is open
     */
    public boolean isRightPanelOpen()
    {
        // With no right-panel controller, the right panel counts as closed.
        return mRightPanelController.isPresent() ? mRightPanelController.get().isOpen() : false;
    }
}
