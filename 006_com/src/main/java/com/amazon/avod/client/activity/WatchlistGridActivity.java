/*
 * Shows the user's watchlist as a paged grid of cover art for one content type, with refine
 * filters and sort order, and switches among loading, grid, partially empty and tutorial views.
 * processIntent runs on create, restart and new intent. It picks the content type, applies the
 * filters, shows the spinner and asks the paged request manager for item 0. makeRequest serves
 * that first page from the data manager's recent items when it can, and otherwise fetches on
 * worker threads. Results come back through updateAdapterWithResults or onNoResults, and
 * onNoResults chooses the tutorial or the empty message from whether the data manager holds any
 * items. Between start and stop, a broadcast receiver drops removed titles or relaunches on
 * additions, and every reload restarts the activity with an intent that carries the current
 * filters.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.page.SubPageTypeWatchlist;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.controller.ContentTypeViewController;
import com.amazon.avod.config.WatchlistConfig;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.policy.GridCachePolicy;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.BroadcastReceiverUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataManagerItemList;
import com.amazon.avod.util.DataManagerSortOption;
import com.amazon.avod.util.PagedRequestManagerConfig;
import com.amazon.avod.util.PagedResponse;
import com.amazon.avod.util.WatchlistDataManager;
import com.amazon.avod.util.compare.FilterBy;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.util.watchlist.WatchlistItemListKey;
import com.amazon.avod.util.watchlist.WatchlistRequest;
import com.amazon.avod.watchlist.WatchlistActivityIntentBuilder;
import com.amazon.avod.watchlist.controller.WatchlistRefineMenuController;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * WatchListGridActivity displays the user's watchlist items in a grid.
 */
public class WatchlistGridActivity extends BaseGridWithOverlayActivity<PaginatedListContainer<CoverArtTitleModel>> {
    /**
     * Extra value containing the content type (movie, season) to show, or null to use the last
     * used content type.
     */
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    /** Extra value containing the string representing order by, or null if none is specified. */
    public static final String ORDER_BY_EXTRA = "order_by";
    /** Extra value containing the boolean flag for whether CC rent/buy titles should be included. */
    public static final String USE_CC_EXTRA = "use_cc";
    /** Extra value containing the boolean flag for whether AVOD titles should be included. */
    public static final String USE_AVOD_EXTRA = "use_avod";
    /** Extra value containing the boolean flag for whether Prime titles should be included. */
    public static final String USE_PRIME_EXTRA = "use_prime";

    /**
     * Handed to the base grid through getAdapterSizeGuess.
     */
    private static final int ADAPTER_SIZE_GUESS = 100000;
    /**
     * Used as the paged request manager's thread count and as the pool size in
     * fetchPageFromServer, where two threads let the page fetch and the whole-list probe run at
     * the same time.
     */
    private static final int PAGE_REQUEST_THREADS = 2;
    /**
     * PAGE_SIZE is returned from getPageSize and, with FIRST_PAGE_SIZE and MAX_PAGE_RESULTS, is
     * passed to PagedRequestManagerConfig in getPagedRequestManagerConfig.
     */
    private static final int PAGE_SIZE = 100;
    private static final int FIRST_PAGE_SIZE = 20;
    private static final int MAX_PAGE_RESULTS = Integer.MAX_VALUE;
    /**
     * Maps content type, then whether the Prime filter is selected, to an accessibility
     * description. For example, SEASON with Prime selected gives the tv_prime string. Only MOVIE
     * and SEASON have entries.
     */
    private static final ImmutableMap<ContentType, ImmutableMap<Boolean, Integer>> TITLE_IDS =
            ImmutableMap.<ContentType, ImmutableMap<Boolean, Integer>>builder()
                    .put(ContentType.MOVIE, ImmutableMap.<Boolean, Integer>builder()
                            .put(true, R.string.description_watchlist_activity_movie_prime)
                            .put(false, R.string.description_watchlist_activity_movie_all)
                            .build())
                    .put(ContentType.SEASON, ImmutableMap.<Boolean, Integer>builder()
                            .put(true, R.string.description_watchlist_activity_tv_prime)
                            .put(false, R.string.description_watchlist_activity_tv_all)
                            .build())
                    .build();
    /**
     * Maps the order-by key returned by the filter controller to the label shown by setSubHeader.
     * Only "date_added" and "title" have entries.
     */
    private static final Map<String, Integer> mOrderByResourceIdMap = initializeOrderByResourceIdMap();
    private static final PageType PAGE_TYPE = PageType.WATCHLIST;

    /**
     * The top level container view of the empty message.
     */
    private View mMessageView;
    /**
     * The main text of the empty message.
     */
    private TextView mMessageText;
    /**
     * The additional text of the empty message that provides more detail on the user's
     * specific filter choices.
     */
    private TextView mAdditionalMessageText;

    /**
     * The top level container view of the tutorial view.
     */
    private View mTutorialView;
    private Button mBrowseMoviesButton;
    private Button mBrowseTVButton;

    /** The 'browse all' button used when the list is partially empty. */
    private Button mPartiallyEmptyButton;

    /**
     * These three fields are filled by the inject adapter before onCreateAfterInject runs.
     */
    @Inject WatchlistDataManager mWatchlistDataManager;
    @Inject LinkActionResolver mLinkActionResolver;
    @Feature @Inject DeleteExpiredContent mDeleteExpiredContentFeature;

    private WatchlistRefineMenuController mWatchlistFilterController;
    private RefMarkerFormatter mRefMarkerFormatter;

    /**
     * Set by processIntent; the content-type selection listener compares against it to skip
     * reloads for the type already shown.
     */
    private ContentType mSelectedContentType;
    /**
     * Recorded by setVisibilityState so that onConfigurationChangedAfterInject can restore the
     * same view after the layout is rebuilt.
     */
    private VisibilityState mLastVisibilityState;

    /**
     * Registered in onStart and unregistered in onStop, so watchlist change broadcasts are acted
     * on only while the activity is started. Other action values are ignored.
     */
    private final BroadcastReceiver mWatchlistChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getStringExtra("action");
            if ("remove".equals(action)) {
                // remove item from list and check for empty watchlist
                final String asin = intent.getStringExtra("asin");
                mGridAdapter.removeForAsin(asin);

                // The cache policy for the current content type is told the grid data changed
                // after the removal.
                final GridCachePolicy gridCachePolicy = mDrawableCachePolicy.apply(getCurrentContentType());
                gridCachePolicy.onDataChange(mGridView);

                // When the grid has no valid items left, the tutorial is shown only if the data
                // manager's last valid item count is exactly 1. Any other count shows the
                // filtered-empty message instead.
                if (mGridAdapter.getNumberValidItems() == 0) {
                    if (mWatchlistDataManager.getLastValidItemCount() == 1) {
                        setVisibilityState(WatchlistGridActivity.VisibilityState.TUTORIAL);
                    } else {
                        setVisibilityState(WatchlistGridActivity.VisibilityState.EMPTY);
                    }
                }
            } else if ("add".equals(action)) {
                // had a user add an item to the list so reload the entire list.
                reloadActivity(true, getReceivedRefMarker(), mSelectedContentType);
            }
        }
    };

    /**
     * Built in the constructor, registered before injection, and moved to new page info on each
     * resume.
     */
    private final ActivityPageHitReporter mPageHitReporter;

    private static Map<String, Integer> initializeOrderByResourceIdMap() {
        return (new ImmutableMap.Builder<String, Integer>())
                .put("date_added", R.string.sort_option_recently_added)
                .put("title", R.string.sort_option_title)
                .build();
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        // Fallback and back-press prefixes used by the ref marker tracker for this page.
        refMarkerTracker.configureIncomingFallbackSuffix("wtl");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("wtlp");
    }

    public WatchlistGridActivity() {
        // Created here so that it already exists when onBeforeInject registers it as a lifecycle
        // listener.
        mPageHitReporter = new ActivityPageHitReporter(PageInfoBuilder.newBuilder(PAGE_TYPE).build());
    }

    @Override
    protected void onBeforeInject(Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    public void onCreateAfterInject(Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        // Get the filter controller for show/hiding the UI and getting the selected values.
        mWatchlistFilterController = new WatchlistRefineMenuController(getMarketplaceProperties(),
                this, mUserConfig, ClickstreamUILogger.getInstance());

        // Formatter for the ref markers of grid tiles, returned by getTileRefMarkerFormatter.
        mRefMarkerFormatter = new RefMarkerStringFormatter(getString(R.string.ref_fmt_watchlist_item_tile));

        initializeUIElements();

        // Expired licenses only refresh the grid when at least one title is reported.
        mDeleteExpiredContentFeature.onDeleteExpiredContentNotifyCallback(
                new DeleteExpiredContent.LicenseExpiredCallback() {
                    @Override
                    public void onLicensesExpired(final List<String> expiredTitles) {
                        if (!expiredTitles.isEmpty()) {
                            mGridAdapter.notifyDataSetChanged();
                        }
                    }
                });
        setHeaderTitle(R.string.your_watchlist);

        // processIntent runs last, because it needs the filter controller and the views set up
        // above.
        processIntent();
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();
        // Paired with the unregister in onStopAfterInject.
        registerReceiver(mWatchlistChangedReceiver, new IntentFilter("com.amazon.avod.watchlist.CHANGED"));

        setUIChangeListeners();
    }

    @Override
    public void onResumeAfterInject() {
        super.onResumeAfterInject();
        // Requires a ref marker, since getRefMarkerOrThrow throws without one. The page info
        // reflects the filter and sort order chosen at that moment.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), determinePageInfo());
    }

    @Override
    public void onRestartAfterInject() {
        // On restart, the intent is processed again before the base class handles the restart.
        processIntent();
        super.onRestartAfterInject();
    }

    @Override
    public void onStopAfterInject() {
        BroadcastReceiverUtils.unregisterReceiver(this, mWatchlistChangedReceiver);
        super.onStopAfterInject();
    }

    @Override
    public void onConfigurationChangedAfterInject(final Configuration newConfig) {
        // Rebuild the views for the new configuration and restore the current content type
        // and visibility state.
        setContentView();
        // The views must be found again after setContentView replaces the layout.
        // setVisibilityState below depends on these new references.
        initializeUIElements();
        setupGridView();
        setUIChangeListeners();
        mGridAdapter.notifyDataSetChanged();
        mContentTypeViewController.get().setContentType(mSelectedContentType);
        setVisibilityState(mLastVisibilityState);
        super.onConfigurationChangedAfterInject(newConfig);
    }

    private void initializeUIElements() {
        mMessageView = findViewById(R.id.MessageView);
        // The partially empty button is looked up inside the message view, not the whole layout.
        mPartiallyEmptyButton = (Button) mMessageView.findViewById(R.id.PartiallyEmptyBrowseButton);
        mMessageText = (TextView) findViewById(R.id.MessageText);
        mAdditionalMessageText = (TextView) findViewById(R.id.AdditionalMessageText);

        mTutorialView = findViewById(R.id.TutorialView);
        mBrowseMoviesButton = (Button) findViewById(R.id.BrowseMoviesButton);
        mBrowseTVButton = (Button) findViewById(R.id.BrowseTVButton);

        configureContentTypeViewSwitch();

        // Selecting the tab already shown does nothing. Any other tab relaunches the activity with
        // a movies or TV toggle ref marker.
        mContentTypeViewController.get().setContentTypeSelectedListener(new ContentTypeViewController.OnContentTypeSelectedListener() {
            @Override
            public void onSelection(final ContentType contentType) {
                if (!mSelectedContentType.equals(contentType)) {
                    final int refMarkerResourceId = ContentType.isMovie(contentType) ? R.string.ref_watchlist_headerbar_toggle_movies : R.string.ref_watchlist_headerbar_toggle_tv;
                    final String refMarker = mActivity.getString(refMarkerResourceId);
                    reloadActivity(true, refMarker, contentType);
                }
            }
        });
    }

    /**
     * onClick listener for the "browse all movies" button.
     */
    private final View.OnClickListener mMoviesClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The ref marker is set on the view before launching, so the browse screen receives
            // it.
            RefMarkerUtils.setRefMarker(view, getString(R.string.ref_watchlist_fully_empty_to_browse_all_movies));
            launchBrowseForContentType(ContentType.MOVIE, view);
        }
    });

    /**
     * onClick listener for the "browse all tv" button.
     */
    private final View.OnClickListener mTvClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            RefMarkerUtils.setRefMarker(view, getString(R.string.ref_watchlist_fully_empty_to_browse_all_tv));
            launchBrowseForContentType(ContentType.SEASON, view);
        }
    });

    /**
     * Called from onStart and after configuration changes, because the buttons may be new view
     * objects each time.
     */
    private void setUIChangeListeners() {
        mBrowseMoviesButton.setOnClickListener(mMoviesClickListener);
        mBrowseTVButton.setOnClickListener(mTvClickListener);
    }

    @Override
    public void onNewIntentAfterInject(final Intent intent) {
        super.onNewIntentAfterInject(intent);
        // setIntent comes first, so that processIntent reads the new intent through getIntent.
        setIntent(intent);
        processIntent();
    }

    @Override
    protected void processIntent() {
        super.processIntent();

        final Intent intent = getIntent();
        final ContentType contentType = getSelectedContentType(intent);
        // The toggle view is only updated when the content type actually changes.
        if (!contentType.equals(mSelectedContentType)) {
            mSelectedContentType = contentType;
            mContentTypeViewController.get().setContentType(mSelectedContentType);
        }

        // Always persist the most recent Content type tab as the last user context
        mUserConfig.setWatchlistLastUsedContentType(mSelectedContentType);

        // Apply any filters
        mWatchlistFilterController.setup(intent, mSelectedContentType);
        // setup must run before getModel, isPrimeSelected or getSelectedOrderBy are read, since it
        // loads the filters from the intent.
        setRefineMenu(mWatchlistFilterController.getModel());

        if (WatchlistConfig.getInstance().shouldShowSortOption()) {
            setSubHeader();
        }

        updateActivityDescription();

        // If we were clicking anything else and were obscured behind this screen, stop that click
        // now.
        setClickInProgress(false);

        // The spinner is shown before the grid is reset and the first page is requested.
        setVisibilityState(WatchlistGridActivity.VisibilityState.LOADING);

        // Initialize the grid paging and make an initial request
        initializeGrid();
        // Requesting item 0 starts paging. The results later arrive through
        // updateAdapterWithResults or onNoResults.
        mPagedRequestManager.makeRequestForItem(0);
        final PageContext pageContext = new PageContext(PageContext.Type.WATCHLIST, Optional.<String>absent());
        setPageContext(pageContext);
    }

    /**
     * If the content type extra does not resolve to a ContentType, the last used type from user
     * config is returned.
     */
    private ContentType getSelectedContentType(final Intent intent) {
        final String sContentType = intent.getStringExtra(CONTENT_TYPE_EXTRA);
        ContentType contentType = ContentType.lookup(sContentType);
        if (contentType == null) {
            contentType = mUserConfig.getWatchlistLastUsedContentType();
        }
        return contentType;
    }

    /**
     * The description depends on both the content type and the Prime filter; see TITLE_IDS.
     */
    private void updateActivityDescription() {
        final ContentType currentContentType = getCurrentContentType();
        final boolean isPrimeSelected = mWatchlistFilterController.isPrimeSelected();
        AccessibilityUtils.setDescription(this,
                TITLE_IDS.get(currentContentType).get(isPrimeSelected), new Object[0]);
    }

    /**
     * Each state hides the other custom views and sets the base grid state. TUTORIAL also hides
     * the spinner, the refine menu, the subtitle and the toggle, and reports load time as
     * complete. Whatever value is passed, it is recorded as the last state.
     */
    private void setVisibilityState(final VisibilityState visibilityState) {
        final LoadingSpinner loadingSpinner = getLoadingSpinner();
        if (VisibilityState.LOADING.equals(visibilityState)) {
            mMessageView.setVisibility(View.GONE);
            mTutorialView.setVisibility(View.GONE);
            setBaseVisibilityState(BaseGridActivity.BaseVisibilityState.LOADING);
        } else if (VisibilityState.GRID.equals(visibilityState)) {
            mTutorialView.setVisibility(View.GONE);
            mMessageView.setVisibility(View.GONE);
            mContentTypeViewController.get().setViewVisibility(View.VISIBLE);
            setBaseVisibilityState(BaseGridActivity.BaseVisibilityState.GRID);
        } else if (VisibilityState.EMPTY.equals(visibilityState)) {
            mTutorialView.setVisibility(View.GONE);
            mContentTypeViewController.get().setViewVisibility(View.VISIBLE);
            // The message text and button are set before the message view becomes visible.
            setPartiallyEmptyMessaging();
            setBaseVisibilityState(BaseGridActivity.BaseVisibilityState.EMPTY);
            mMessageView.setVisibility(View.VISIBLE);
            onScrollableBodyChanged(mMessageView);
        } else if (VisibilityState.TUTORIAL.equals(visibilityState)) {
            loadingSpinner.hide();
            announceTitle();
            mGridView.setVisibility(View.GONE);
            mMessageView.setVisibility(View.GONE);
            mTutorialView.setVisibility(View.VISIBLE);
            removeRefineMenu();
            setHeaderSubtitle(null);
            mContentTypeViewController.get().setViewVisibility(View.GONE);
            mLoadtimeMetricTracker.reportComplete();
            onScrollableBodyChanged(mTutorialView);
        }

        mLastVisibilityState = visibilityState;
    }

    /**
     * With any filter active, the message is generic. With no filter, it names movies or TV
     * according to the current content type.
     */
    private void setPartiallyEmptyMessaging() {
        final boolean isMovies = ContentType.MOVIE.equals(getCurrentContentType());
        if (isFilterSelected()) {
            mMessageText.setText(getString(R.string.watchlist_noitems_in_current_filter));
            mAdditionalMessageText.setText(R.string.watchlist_noitems_additional);
        } else {
            mMessageText.setText(isMovies ? getString(R.string.watchlist_noitems_online_all_movies) : getString(R.string.watchlist_noitems_online_all_tv));
            mAdditionalMessageText.setText(isMovies ? getText(R.string.watchlist_partially_empty_movie) : getText(R.string.watchlist_partially_empty_tv));
        }
        setBrowseButton(mPartiallyEmptyButton);
    }

    /**
     * AVOD counts as a filter only for seasons. For example, MOVIE with only AVOD selected returns
     * false.
     */
    private boolean isFilterSelected() {
        final boolean isSeason = ContentType.SEASON.equals(getCurrentContentType());
        return mWatchlistFilterController.isPrimeSelected()
                || mWatchlistFilterController.isCCSelected()
                || (isSeason && mWatchlistFilterController.isAVODSelected());
    }

    /**
     * Builds a cache key and a request from the current filter and order. Only a request starting
     * at 0 whose size fits the data manager's cache size is tried against recent items. For
     * example, startIndex 0 with numResults 20 is served from the cache when cached items exist.
     * Otherwise, or when nothing is cached, the page comes from fetchPageFromServer.
     */
    @Override
    public PaginatedListContainer<CoverArtTitleModel> makeRequest(final int startIndex, final int numResults) {
        final OrderBy selectedOrderBy = mWatchlistFilterController.getSelectedOrderBy();
        final FilterBy filterBy = mWatchlistFilterController.getFilterBy();
        final WatchlistItemListKey watchlistKey = new WatchlistItemListKey(filterBy, selectedOrderBy);
        final WatchlistRequest request = new WatchlistRequest(selectedOrderBy, filterBy, startIndex, numResults);

        // First see if we can handle the request from the cache below a certain size
        if (startIndex == 0 && numResults <= mWatchlistDataManager.getCacheSize()) {
            final DataManagerItemList cachedData = mWatchlistDataManager.getRecentItems(watchlistKey);
            if (cachedData != null && cachedData.getItems() != null) {
                DLog.devf("Found cached watchlist data for page=%d, size=%d", startIndex, numResults);
                return cachedData.getItems();
            }
        }

        return fetchPageFromServer(request, startIndex, numResults);
    }

    /**
     * Fetches a paged list from the watch list service, in parallel with a request for the first
     * item of the entire list when the data manager holds no items. If there are no results on the
     * paged request, there may still be items in the list; the tutorial screen is used if there are not.
     */
    private PaginatedListContainer<CoverArtTitleModel> fetchPageFromServer(final WatchlistRequest request, final int startIndex, final int numResults) {
        // Starts a new pool for each call, submits the page fetch, and returns its container.
        Preconditions.checkNotNull(request, "Cannot fetch watch list items without an watchlistRequest");
        DLog.devf("Getting service watchlist data for page=%d, size=%d", startIndex, numResults);

        final PaginatedListContainer<CoverArtTitleModel> EMPTY_CONTAINER = PaginatedListContainer.emptyContainer();
        // The pool is created per call and shut down in finally whichever way the method exits.
        final ExecutorService service = NamedExecutors.newFixedThreadPool(PAGE_REQUEST_THREADS, getClass().getSimpleName() + "-%d");
        PaginatedListContainer<CoverArtTitleModel> container = null;

        try {
            final WatchListPageFetcher pageItemFetcher = new WatchListPageFetcher(request, mWatchlistDataManager);
            final Future<PaginatedListContainer<CoverArtTitleModel>> pageItemsFuture = service.submit(pageItemFetcher);

            // Filters may hide all the items on the requested page. When the data manager holds no items,
            // request the first item of the entire list in parallel to find out whether the watchlist is empty.
            // This request avoids any filters, sorting, or paging.
            Future<PaginatedListContainer<CoverArtTitleModel>> allWatchlistItemFuture = null;
            // The probe asks for one item sorted by recently added from index 0, with no filter.
            // It is only sent when the data manager holds no items.
            if (mWatchlistDataManager.isEmpty()) {
                final WatchlistRequest allWatchListItemRequest = new WatchlistRequest(DataManagerSortOption.SortByRecentlyAdded, 0, 1);
                final WatchListPageFetcher watchlistItemFetcher =
                        new WatchListPageFetcher(allWatchListItemRequest, mWatchlistDataManager);
                allWatchlistItemFuture = service.submit(watchlistItemFetcher);
            }

            // Get the results from the page fetcher
            container = pageItemsFuture.get();
            final ImmutableList<CoverArtTitleModel> itemList = container.getList();
            if (!itemList.iterator().hasNext()) {
                // The list we got back when fetching the current page is empty.
                // We are going to assume that the watchlist may be empty
                if (allWatchlistItemFuture != null) {
                    // Wait for the call for the 1st item in the entire watchlist to complete to ensure that the cache is updated.
                    // We don't care about those results but we do care about the cache on the manager being updated before the onNoResults method is called.
                    allWatchlistItemFuture.get();
                }
            }
        } catch (Exception e) {
            return EMPTY_CONTAINER;
        } finally {
            // shutdownNow also interrupts a probe that is still running. This happens when the
            // page had items and the probe was never waited on.
            service.shutdownNow();
        }

        return container;
    }

    /**
     * Runs one WatchlistRequest through the data manager on a pool thread; it is static, so it
     * holds only the request and the manager.
     */
    private static class WatchListPageFetcher implements Callable<PaginatedListContainer<CoverArtTitleModel>> {
        private final WatchlistRequest mWatchlistRequest;
        private final WatchlistDataManager mWatchlistDataManager;

        public WatchListPageFetcher(final WatchlistRequest watchlistRequest, final WatchlistDataManager watchlistDataManager) {
            mWatchlistRequest = watchlistRequest;
            mWatchlistDataManager = watchlistDataManager;
        }

        @Override
        public PaginatedListContainer<CoverArtTitleModel> call() throws Exception {
            return mWatchlistDataManager.fetchDataFromCacheOrServer(mWatchlistRequest);
        }
    }

    @Override
    public void onNoResults(final PagedResponse<PaginatedListContainer<CoverArtTitleModel>> response) {
        DLog.dev("Received no results");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWatchlistDataManager.isEmpty()) {
                    setVisibilityState(VisibilityState.TUTORIAL);
                } else {
                    setVisibilityState(VisibilityState.EMPTY);
                }
            }
        });
    }

    /**
     * Each item is placed at the page's start index plus its offset in the page. For example, with
     * startIndex 20, the third result goes to position 22.
     */
    @Override
    protected void updateAdapterWithResults(final PagedResponse<PaginatedListContainer<CoverArtTitleModel>> response) {
        final int startIndex = response.getStartIndex();
        final Iterable<CoverArtTitleModel> results = response.getResults().getList();

        // Update the cover art data with the results from the returned page.
        int index = 0;
        // The download size spec is read once and used for every item on the page.
        final ImageSizeSpec gridImageSizeSpec = mGridConfigFactory.getDownloadSizeSpec();
        for (CoverArtTitleModel coverArt : results) {
            final int itemIndex = startIndex + index;
            setCoverArtDataAt(coverArt, gridImageSizeSpec, itemIndex);
            index++;
        }
    }

    @Override
    protected RefMarkerFormatter getTileRefMarkerFormatter() {
        return mRefMarkerFormatter;
    }

    @Override
    protected int getAdapterSizeGuess() {
        return ADAPTER_SIZE_GUESS;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_watchlist_grid);
    }

    @Override
    protected PagedRequestManagerConfig getPagedRequestManagerConfig() {
        // Named config with two threads, no practical result cap, a first page of 20 items and
        // later pages of 100.
        return new PagedRequestManagerConfig("WatchlistGridPageManager", PAGE_REQUEST_THREADS, MAX_PAGE_RESULTS, FIRST_PAGE_SIZE, PAGE_SIZE);
    }

    @Nonnull
    private PageInfo determinePageInfo() {
        final SubPageType subPageType = new SubPageTypeWatchlist(mWatchlistFilterController.getFilterBy(),
                mWatchlistFilterController.getSelectedOrderBy());
        return PageInfoBuilder.newBuilder(PAGE_TYPE)
                .withSubPageType(subPageType)
                .build();
    }

    /**
     * Returns the reporter's page info rather than building a new one with determinePageInfo.
     */
    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

    @Override
    protected ContentType getCurrentContentType() {
        return mSelectedContentType;
    }

    /** The various visibility states that can be set on the grid. */
    private enum VisibilityState {
        /** Displays the loading spinner. */
        LOADING,
        /** Displays content results. */
        GRID,
        /** Displays a tutorial when the whole watch list is empty. */
        TUTORIAL,
        /** Displays a partially empty message when there are filters that resulted in no entries. */
        EMPTY,
    }

    /**
     * Looks up the sort label for the selected order-by key and formats it into the sorted_by
     * string. For example, "title" gives the sorted_by text filled with the sort_option_title
     * label.
     */
    private void setSubHeader() {
        String orderByStringKey = mWatchlistFilterController.getSelectedOrderBy().getOrderBy();
        int orderById = mOrderByResourceIdMap.get(orderByStringKey);
        String orderByString = String.format(getResources().getString(R.string.sorted_by),
                getResources().getString(orderById));
        setHeaderSubtitle(orderByString);
    }

    /**
     * Any received grid data switches the view to GRID.
     */
    @Override
    protected void onGridDataReceived() {
        setVisibilityState(VisibilityState.GRID);
    }

    @Override
    protected void reloadActivity() {
        reloadActivity(false, getReceivedRefMarker(), mSelectedContentType);
    }

    /**
     * Relaunches the watchlist activity with the given content type and ref marker. It keeps the
     * current Prime, CC and AVOD filters and sort order, so the new instance reads them back in
     * processIntent.
     */
    private void reloadActivity(final boolean bForcedReload, final String refMarker, final ContentType contentType) {
        if (!bForcedReload && !ActivityUtils.isActivityInForeground(this)) {
            DLog.warnf("Not reloading %s; activity is currently not in the foreground.", getClass().getSimpleName());
            return;
        }
        final Intent currentActivityIntent = WatchlistActivityIntentBuilder.newBuilder(this)
                .withContentType(contentType)
                .withPrimeFilter(mWatchlistFilterController.isPrimeSelected())
                .withCCFilter(mWatchlistFilterController.isCCSelected())
                .withAVODFilter(mWatchlistFilterController.isAVODSelected())
                .withOrderBy(mWatchlistFilterController.getSelectedOrderBy())
                .withRefMarker(refMarker)
                .build();
        ActivityUtils.startWatchlistActivity(this, currentActivityIntent);
    }

    /**
     * Left empty because the watchlist grid shows no download state.
     */
    @Override
    public void updateDownloadStatus(final String asin, final DownloadStatus downloadStatus) {
        //Watchlist does not support download.
    }

    /**
     * Identifies this screen to the performance extras as the watchlist.
     */
    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.WATCHLIST;
    }
}
