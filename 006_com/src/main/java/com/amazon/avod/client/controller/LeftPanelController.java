package com.amazon.avod.client.controller;

import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;
import amazon.widget.SidePanel;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.client.navigation.NavigationPaneItem;
import com.amazon.avod.client.navigation.NavigationTreeModel;
import com.amazon.avod.client.util.ActivityDownloadCallback;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.secondscreen.client.controller.SecondScreenNavPaneConfigurator;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PanelListenerBase;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkToYvlAction;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * This separates the main activity from the LeftPanel logic and handles basic logic like handling
 * item clicks, building the navigation menu, or opening and closing the left panel.
 */
public final class LeftPanelController {
    /**
     * Compared against item ids to pick the custom layout for NORMAL items.
     */
    public static final String YVL_ID = "your_video_library";

    private final Activity mActivity;
    private final SidePanel mLeftPanel;
    private final NavigationPane mNavigationPane;
    private final ActivityUiExecutor mUiExecutor;

    private final LinkActionResolver mLinkActionResolver;
    private final NavigationPaneDownloadCallback mDownloadServiceCallback;
    private final ClientDownloadManager mClientDownloadManager;
    private final NavPaneConfigurator mSecondScreenNavPaneConfigurator;
    private final CategoryConfigResultManager mCategoryConfigResultManager;
    private NavigationTreeModel mNavigationPaneModel;
    /**
     * Instead of triggering a View update every time we need it, we just mark events 'dirty' and then view gets updated the next time the panel is open.
     */
    private boolean mShouldUpdateView;

    /**
     * This will hold all the download related tasks; it's NOT RECOMMENDED that you execute any task other than update download info.
     */
    private ExecutorService mDownloadInfoExecutor;
    private int mNumDownloads = 0;
    private ContentType mDownloadLinkContentType = null;

    private final AtomicBoolean mIsViewDestroyed = new AtomicBoolean(false);
    private final NavPaneConfigurator.DrawTrigger mNavigationPaneDrawTrigger = new NavPaneConfigurator.DrawTrigger() {
        // If the panel is open, the view is updated immediately.
        // Otherwise it is marked as dirty so we update next time the panel opens.
        @Override
        public void signalDraw() {
            // After destroyView sets the flag, draw requests are ignored, so a late signal cannot
            // rebuild a destroyed view.
            if (!isFinished()) {
                mShouldUpdateView = true;
                updateViewIfNecessary();
            }
        }

        @Override
        public boolean isFinished() {
            return mIsViewDestroyed.get();
        }
    };

    /**
     * Configuration updates may arrive off the main thread. The model is swapped and the view
     * redrawn on the UI thread.
     */
    private final CategoryConfigResultManager.OnUpdateListener mOnUpdateListener = new CategoryConfigResultManager.OnUpdateListener() {
        @Override
        public void onUpdate(final CategoryConfigResult categoryConfig) {
            // Make sure stuff runs on the main thread
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    mNavigationPaneModel = extractModelFromCategoryConfigResult(categoryConfig);
                    mShouldUpdateView = true;
                    updateViewIfNecessary();
                }
            });
        }
    };

    /**
     * Creates a {@link LeftPanelController} instance and associated views.
     *
     * @param leftPanel The {@link SidePanel} for the left side
     */
    public static LeftPanelController createControllerAndViews(@Nonnull final Activity activity,
                                                               @Nonnull final LinkActionResolver linkActionResolver,
                                                               @Nonnull final CategoryConfigResultManager categoryConfigResultManager,
                                                               @Nonnull final ClientDownloadManager clientDownloadManager,
                                                               @Nonnull final SecondScreenNavPaneConfigurator secondScreenConfigurator,
                                                               @Nonnull final NavigationPaneFactory navigationPaneFactory,
                                                               @Nonnull final SidePanel leftPanel) {
        // The trace is ended even if construction throws.
        final TraceKey initTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "LeftPanelController:init");
        try {
            return new LeftPanelController(
                    activity,
                    linkActionResolver,
                    categoryConfigResultManager,
                    clientDownloadManager,
                    navigationPaneFactory,
                    secondScreenConfigurator,
                    leftPanel);
        } finally {
            Profiler.endTrace(initTrace);
        }
    }

    /**
     * Private to enforce the use of static method to construct instances.
     */
    private LeftPanelController(@Nonnull final Activity activity,
                                @Nonnull final LinkActionResolver linkActionResolver,
                                @Nonnull final CategoryConfigResultManager categoryConfigResultManager,
                                @Nonnull final ClientDownloadManager clientDownloadManager,
                                @Nonnull final NavigationPaneFactory navigationPaneCreator,
                                @Nonnull final SecondScreenNavPaneConfigurator secondScreenNavPaneConfigurator,
                                @Nonnull final SidePanel leftPanel
    ) {

        mActivity = Preconditions.checkNotNull(activity, "activity");
        mLinkActionResolver = Preconditions.checkNotNull(linkActionResolver, "linkActionResolver");
        mCategoryConfigResultManager = Preconditions.checkNotNull(categoryConfigResultManager, "categoryConfigResultManager");
        mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager, "clientDownloadManager");
        // The factory is only checked and used during construction, never stored.
        Preconditions.checkNotNull(navigationPaneCreator, "navigationPaneCreator");
        mSecondScreenNavPaneConfigurator = Preconditions.checkNotNull(secondScreenNavPaneConfigurator, "secondScreenNavPaneConfigurator");
        mLeftPanel = Preconditions.checkNotNull(leftPanel, "panel");

        mUiExecutor = new ActivityUiExecutor(mActivity);

        // Create & initialize Navigation Pane
        mNavigationPane = navigationPaneCreator.createNavigationPane(mActivity);
        mNavigationPane.setOnNavigationMenuItemClickListener(mOnNavigationMenuItemClickListener);

        // Assign local variables
        mDownloadServiceCallback = new NavigationPaneDownloadCallback(activity, this);

        // Update the model when it's available
        final CategoryConfigResult categoryConfigResult = categoryConfigResultManager.getCurrentCategoryConfiguration();
        mNavigationPaneModel = extractModelFromCategoryConfigResult(categoryConfigResult);

        // Read synchronously so the first menu build already knows whether to show the Downloads
        // item.
        mNumDownloads = mClientDownloadManager.getAllDownloadInfos().size();
        // The configurator holds only a weak reference. The mNavigationPaneDrawTrigger field keeps
        // the trigger alive exactly as long as this controller.
        mSecondScreenNavPaneConfigurator.setDrawTrigger(new WeakReference<>(mNavigationPaneDrawTrigger));

        // Make sure update happens at the end of the constructor
        mShouldUpdateView = true;
        // The panel starts out interactive.
        setEnabled(true);

        mLeftPanel.setContent(mNavigationPane);
        mLeftPanel.addListener(new PanelListenerBase() {
            @Override
            public void onOpened(final SidePanel panel) {
                // This is where updates deferred while the panel was closed are applied.
                updateViewIfNecessary();
            }
        });
    }

    /**
     * Starts the download info executor and registers the configuration and download listeners.
     */
    public void registerListeners() {
        // Shutting down the previous executor keeps repeated register calls from leaving idle
        // threads behind. Tasks already queued on it still run, but their results go through
        // mUiExecutor.
        if (mDownloadInfoExecutor != null) {
            mDownloadInfoExecutor.shutdown();
        }

        mDownloadInfoExecutor = NamedExecutors.newSingleThreadExecutor("LeftPanelController:DownloadCountUpdater", Profiler.TRACE_LV_3);
        // This undoes the stop() done in unregisterListeners, so download results can reach the
        // view again.
        mUiExecutor.restart();

        mCategoryConfigResultManager.registerListener(mOnUpdateListener);

        // The configuration is re-read here because updates made while unregistered were not
        // delivered.
        mNavigationPaneModel = extractModelFromCategoryConfigResult(mCategoryConfigResultManager.getCurrentCategoryConfiguration());

        // Make sure update happens after the new mNavigationPaneModel is set.
        mShouldUpdateView = true;

        mClientDownloadManager.listenToDownloadEvent(mDownloadServiceCallback);
        updateDownloadInfoAsync();
    }

    /**
     * A callback that will stop all tasks running in background thread.
     * Ex: the download count update job.
     */
    public void unregisterListeners() {
        mCategoryConfigResultManager.unregisterListener(mOnUpdateListener);
        mClientDownloadManager.stopListenToDownloadEvent(mDownloadServiceCallback);
        mUiExecutor.stop();

        if (mDownloadInfoExecutor != null) {
            mDownloadInfoExecutor.shutdown();
        }
    }

    public void destroyView() {
        // The UI executor is shut down before unregistering, so queued download updates do not
        // touch the view. The destroyed flag is set last.
        mUiExecutor.shutdown();
        unregisterListeners();
        mSecondScreenNavPaneConfigurator.destroy();
        mIsViewDestroyed.set(true);
    }

    /**
     * The menu is rebuilt only when all three hold. Otherwise mShouldUpdateView stays set, and the
     * onOpened listener retries when the panel next opens.
     */
    private void updateViewIfNecessary() {
        if (mLeftPanel.isOpened()
                && mShouldUpdateView
                && mNavigationPaneModel != null) {
            final NavigationPaneMenu navMenu = new NavigationPaneMenu();

            for (final NavigationPaneItem item : mNavigationPaneModel.getNavigationList()) {
                final String localizedTitle = getLocalizedString(mActivity, item.getTitle());

                switch (item.getType()) {
                    // Dividers are rendered as group headers carrying their title.
                    case HEADER:
                        navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.GROUP_HEADER);
                        break;
                    case DIVIDER :
                        navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.GROUP_HEADER);
                        break;
                    case NORMAL :
                        // The YVL system link is shown with the custom YVL layout.
                        if (item.getId().equals(YVL_ID)) {
                            navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.NORMAL)
                                    .setData(item)
                                    .setCustomLayoutResourceId(R.layout.navigation_pane_item_yvl);
                            break;
                        }
                        navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.NORMAL).setData(item);
                        break;
                    case YOUR_VIDEO_LIBRARY :
                        navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.NORMAL)
                                .setData(item)
                                .setCustomLayoutResourceId(R.layout.navigation_pane_item_yvl);
                        break;
                    case DOWNLOAD:
                        createDownloadLink(navMenu, localizedTitle, item);
                        break;
                    case SECOND_SCREEN:
                        // The configurator decides what, if anything, this item adds to the menu.
                        mSecondScreenNavPaneConfigurator.configureMenu(navMenu, item);
                        break;
                    default:
                        DLog.warn("Attempted to add unrecognized navigation pane item type to nav menu.");
                }
            }

            mNavigationPane.setMenu(navMenu);

            // An empty menu hides the pane entirely rather than showing a blank panel.
            if (navMenu.size() > 0) {
                mNavigationPane.setVisibility(NavigationPane.VISIBLE);
            } else {
                mNavigationPane.setVisibility(NavigationPane.GONE);
            }

            // The flag is cleared only after the new menu has been installed.
            mShouldUpdateView = false;
        }
    }

    /**
     * Never returns the config's model when it or the config is null. The default model is used
     * instead.
     */
    private NavigationTreeModel extractModelFromCategoryConfigResult(final CategoryConfigResult categoryConfigResult) {
        if (categoryConfigResult == null || categoryConfigResult.getNavigationPanelModel() == null) {
            return NavigationTreeModel.getOrCreateDefaultModel(mActivity);
        } else {
            return categoryConfigResult.getNavigationPanelModel();
        }
    }

    private void createDownloadLink(final NavigationPaneMenu navMenu,
                                    final String localizedTitle,
                                    final NavigationPaneItem item) {
        // The Downloads item is left out of the menu while there are no downloads. Its badge shows
        // the count, e.g. "2" for two downloads.
        if (mNumDownloads > 0) {
            final LinkAction downloadLink = item.getLinkAction();
            if (downloadLink instanceof LinkToYvlAction) {
                ((LinkToYvlAction)downloadLink).setContentType(mDownloadLinkContentType);
            } else {
                // Downloads should always navigate to YVL, so log a warning if this isn't the case
                DLog.warn("Downloads navigation item no longer points to YVL. Code needs update.");
            }
            // The download count is shown as the item's badge
            navMenu.addItem(localizedTitle, NavigationPaneMenu.MenuItemType.NORMAL)
                    .setData(item)
                    .setBadgeText(Integer.toString(mNumDownloads));
        }
    }

    /**
     * Converts the server-supplied String to a localized String using the hard coded strings resources
     *
     * @param context       Activity that is currently running
     * @param englishString The English key
     * @return The String associated with the given {@code englishString} if it is
     * present in the hard coded strings, returns {@code englishString} otherwise
     */
    private static String getLocalizedString(final Context context, final String englishString) {
        // The lookup is case-insensitive via Locale.US, so "Movies" and "MOVIES" both match
        // without locale-specific casing rules. The title must be non-null.
        final Integer resId = STRING_RESOURCES.get(englishString.toLowerCase(Locale.US));

        final String value;
        if (resId != null) {
            value = context.getResources().getString(resId);
        } else {
            value = englishString;
        }
        return value;
    }

    /**
     * Requires registerListeners to have created the executor. After unregisterListeners or
     * destroyView it is shut down, and requests are dropped with a warning instead of queued.
     */
    private void updateDownloadInfoAsync() {
        if (mDownloadInfoExecutor.isShutdown()) {
            DLog.warn("Ignoring download info update request with no set upDownloadInfoExecutor");
        } else {
            mDownloadInfoExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // These might take some time; since the executor is a single thread, the results are handed to the UI executor below.
                    final List<ClientDownloadInfo> downloads = mClientDownloadManager.getAllDownloadInfos();
                    final ContentType downloadLinkContentType = getDownloadLinkContentType(mClientDownloadManager.getCurrentDownloadInfo(), downloads);

                    // asynchronously update the views
                    mUiExecutor.execute(new ProfiledRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The pane is marked dirty only on a real change. A count going from 3
                            // to 3 with the same type causes no rebuild.
                            if (mNumDownloads != downloads.size()) {
                                mNumDownloads = downloads.size();
                                mShouldUpdateView = true;
                            }
                            if (mDownloadLinkContentType != downloadLinkContentType) {
                                mDownloadLinkContentType = downloadLinkContentType;
                                mShouldUpdateView = true;
                            }
                            updateViewIfNecessary();
                        }
                    }, Profiler.TraceLevel.DEBUG, "LeftPanelController:UpdateDownloadCount"));
                }
            });
        }
    }

    /**
     * Gets the {@link ContentType} that should be used for the Downloads navigation link.
     *
     * Rules:
     *      1. If currently downloading a title, return the type of that title
     *      (movie, or season for anything else).
     *      2. If all downloaded titles are of a single type, return that type.
     *      3. Otherwise, return null.
     */
    @VisibleForTesting
    static ContentType getDownloadLinkContentType(
            final ClientDownloadInfo currentDownload,
            final List<ClientDownloadInfo> allDownloads) {
        // An active download decides the type even when other downloads differ. Example: two
        // movies, one episode and nothing active gives null. The same set with an active episode
        // gives SEASON.
        if (currentDownload == null) {
            // The types that have been retrieved thus far
            final Set<ContentType> downloadedTypes = EnumSet.noneOf(ContentType.class);
            for (final ClientDownloadInfo download : allDownloads) {
                downloadedTypes.add(getDownloadType(download));

                // If there is more than one type downloaded, return null
                if (downloadedTypes.size() > 1) {
                    break;
                }
            }

            // If only one type downloaded, return that type, o/w return null
            return downloadedTypes.size() == 1 ? Iterables.getOnlyElement(downloadedTypes) : null;
        } else {
            return getDownloadType(currentDownload);
        }
    }

    /**
     * Anything that is not a movie maps to SEASON, so the result is only ever MOVIE or SEASON.
     */
    private static ContentType getDownloadType(final ClientDownloadInfo download) {
        return ContentType.isMovie(download.getLibraryItem().getContentType())
                ? ContentType.MOVIE : ContentType.SEASON;
    }

    public void setEnabled(final boolean enabled) {
        mLeftPanel.setInteractive(enabled);
    }

    public boolean isPanelOpened() {
        return mLeftPanel.isOpened();
    }

    /**
     * Open and close are ignored while the panel is non-interactive, so setEnabled(false) also
     * blocks programmatic opening.
     */
    public void openPanel() {
        if (mLeftPanel.isInteractive()) {
            mLeftPanel.open();
        }
    }

    public void closePanel() {
        if (mLeftPanel.isInteractive()) {
            mLeftPanel.close();
        }
    }

    private final NavigationPane.OnNavigationMenuItemClickListener mOnNavigationMenuItemClickListener = new NavigationPane.OnNavigationMenuItemClickListener() {
        @Override
        public boolean onNavigationMenuItemClick(final NavigationPaneMenuItem item, final View v) {
            boolean isHandled = false;

            // Items with a submenu are not handled here, and the method returns false for them.
            if (!item.hasSubMenu()) {
                // The panel closes on any leaf click, even when the item has no link action and
                // false is returned.
                mLeftPanel.close();
                final NavigationPaneItem navItem = CastUtils.castTo(item.getData(), NavigationPaneItem.class);

                if (navItem != null && navItem.getLinkAction() != null) {
                    final View.OnClickListener linkActionResolved = mLinkActionResolver.newClickListener(navItem.getLinkAction());
                    final String refMarkerPrefix = mActivity.getResources().getString(R.string.ref_left_panel);
                    // ref_left_panel is a format string. The item's ref tag fills its placeholder
                    // before the link action fires.
                    RefMarkerUtils.setRefMarker(v, String.format(refMarkerPrefix, navItem.getRefTag()));
                    linkActionResolved.onClick(v);
                    isHandled = true;
                }
            }

            return isHandled;
        }
    };

    /**
     * Refreshes the download info of the owning {@link LeftPanelController} when a download
     * status changes, so the navigation pane reflects the current downloads.
     */
    private static class NavigationPaneDownloadCallback extends ActivityDownloadCallback<Activity> {
        /**
         * A weak reference keeps the download manager's listener list from holding this
         * controller. Events after collection are ignored.
         */
        private final WeakReference<LeftPanelController> mPaneControllerRef;

        public NavigationPaneDownloadCallback(final Activity activity, final LeftPanelController paneController) {
            super(activity);
            mPaneControllerRef = new WeakReference<LeftPanelController>(paneController);
        }

        @Override
        public void onDownloadStatusChangedOnUI(@Nonnull final Activity activity, @Nonnull final String asin, @Nonnull final DownloadStatus status) {
            final LeftPanelController paneController = mPaneControllerRef.get();

            if (paneController != null) {
                paneController.updateDownloadInfoAsync();
            }
        }

        @Override
        public boolean shouldHandleDownloadProgressChangedEvent(@Nonnull final String asin, final float percentage, final long readyToWatch) {
            return false;
        }

        @Override
        public void onDownloadProgressChangedOnUI(final Activity activity, @Nonnull final String asin, final float percentage, final long readyToWatch) {
            // Do nothing
        }
    }

    /**
     * Keys must stay lowercase to match the lowercased lookup. Titles not listed here are shown
     * unchanged.
     */
    private static ImmutableMap<String, Integer> STRING_RESOURCES = new ImmutableMap.Builder<String, Integer>()
            .put("videos home", R.string.globalmenu_home)
            .put("your watchlist", R.string.your_watchlist)
            .put("your video library", R.string.your_video_library)
            .put("your downloads", R.string.nav_downloads)
            .put("settings", R.string.globalmenu_settings)
            .put("help", R.string.help_title)
            .put("more", R.string.more)
            .put("movies", R.string.movies)
            .put("tv shows", R.string.tv_shows)
            .build();
}
