/*
 * Shows search results a page of 20 at a time for a query taken from the intent. Before injection
 * it reads the query and prefix and prefetches the first page once the activity is created. After
 * injection it wires the controller, whisper cache and load-time events, then
 * resetUIAndFetchResults clears state and starts fetchResults. fetchResults tracks one request in
 * mCurrentFetchRequest, and success appends titles to the controller and updates mCanFetchMore.
 * The scroll listener asks for the next page near the list's end, and a refine click restarts from
 * an empty list.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.activity.BaseActivityLifecycleListener;
import amazon.android.di.events.Feature;

import android.app.Activity;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.api.A9SearchData;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.controller.SearchResultsController;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.util.ActivityFutureCallback;
import com.amazon.avod.client.views.models.SearchResultViewModel;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.search.SearchConfig;
import com.amazon.avod.search.SearchPageContentFetcher;
import com.amazon.avod.search.SearchRefineMenuModelCreator;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.service.SearchServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Event;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.whispercache.SearchResultWhisperCache;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Activity that displays a list of Search Results.
 */
@SuppressWarnings("deprecation")
public class SearchListActivity extends BaseClientActivity
{
    /**
     * Shared by the page hit reporter and getPageInfo, so both report the same search page.
     */
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.SEARCH).build();
    
    /**
     * Bound to CF and triggered whenever a fetch succeeds or fails.
     */
    private static final String LOADTIME_DATA = "DATA";
    /**
     * Bound to ATF and triggered when the controller reports that all images have loaded.
     */
    private static final String LOADTIME_IMAGE = "IMAGE";
    
    /**
     * Used by resetUIAndFetchResults so that fast responses hide the spinner before it ever
     * appears.
     */
    private static final int SPINNER_DELAY_MILLIS = 1000;

    /**
     * Registered as a before-inject lifecycle listener and moved to this page on each resume.
     */
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);
    /**
     * The prefetch, the paged fetches, the invalidation on failure and the cancellation in
     * onDestroy all go through this one fetcher.
     */
    private final SearchPageContentFetcher mSearchPageContentFetcher = SearchPageContentFetcher.getInstance();
    private final SearchConfig mSearchConfig = SearchConfig.getInstance();

    /**
     * Listener notified when all images are loaded.
     */
    public interface OnAllImagesLoadedListener {
        /**
         * Passed to the controller in initialize; its one implementation here triggers the IMAGE
         * event.
         */
        void onAllImagesLoaded();
    }

    /**
     * The initial search query from the intent.
     */
    private String mSearchQuery;

    /**
     * The search prefix to be added to the refMarker for calls to searchService
     */
    private String mSearchPrefix;

    /**
     * The total number of the results.
     */
    private int mTotalNumberOfResults;

    /**
     * Only fetch more if this value is true. Set to false once all results have been fetched.
     */
    private boolean mCanFetchMore = true;

    /**
     * Properly handle the Refine menu creation and its interactions.
     */
    private SearchRefineMenuModelCreator mRefineMenuModelCreator;

    /**
     * Current state of the lists of Search Refine criteria
     */
    private RefineMenuModel mSearchRefineMenuModel;

    /**
     * Whether or not the search header message has been updated
     */
    private boolean mIsSearchHeaderUpdated;

    /**
     * Whether a fetch in progress, non-null indicating an in-progress fetch.
     */
    private @Nullable SearchPageContentFetcher.FetchRequest mCurrentFetchRequest;

    /** Whisper cache for search results. */
    private SearchResultWhisperCache mSearchResultWhisperCache;

    /**
     * Initialized in onCreateAfterInject before resetUIAndFetchResults calls reset or any fetch
     * reads its result count.
     */
    @Feature
    @Inject
    SearchResultsController mSearchResultsController;

    /**
     * Wrapped by the whisper cache, and its search entry point is destroyed in onDestroy.
     */
    @Inject
    ReactiveCache mReactiveCache;

    @Override
    protected void configureRefMarkerTracker(final @Nonnull ActivityRefMarkerTracker refMarkerTracker) {
        // The same "sr" value serves as the incoming fallback suffix and as the prefix for back
        // presses that leave this page.
        refMarkerTracker.configureIncomingFallbackSuffix("sr");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("sr");
    }

    // Prefetch search results when activity is created ahead
    @Override
    protected void onBeforeInject(final Bundle savedInstanceState)
    {
        super.onBeforeInject(savedInstanceState);
        
        // Registering before injection lets the page hit reporter receive lifecycle callbacks from
        // creation on.
        registerBeforeInjectLifecycleListener(mPageHitReporter);
        
        // The spinner stays hidden until resetUIAndFetchResults shows it with its delay.
        getLoadingSpinner().hide();
        
        final Bundle extras = getIntent().getExtras();
        // If the key is absent the query is null, which skips the prefetch and the fetch and makes
        // resume focus the search view.
        mSearchQuery = extras.getString("intent_extra_data_key");
        mSearchPrefix = getIntent().getExtras().getString("com.amazon.avod.EXTRA_STRING_SEARCH_PREFIX");

        // The query and prefix are read above first, because this listener's onCreate uses them to
        // build the prefetch request.
        registerBeforeInjectLifecycleListener(new BaseActivityLifecycleListener()
        {
            @Override
            public void onCreate(final @Nonnull Activity activity, final @Nullable Bundle savedInstanceState)
            {
                prefetchResults();
            }
        });
    }
    
    @Override
    protected void onCreateAfterInject(final Bundle savedInstanceState)
    {
        super.onCreateAfterInject(savedInstanceState);

        setContentView(R.layout.activity_search_list);
        
        setHeaderTitle(R.string.search);
        setHeaderSubtitle("");

        // Must exist before resetUIAndFetchResults runs, since that method reads its menu model.
        mRefineMenuModelCreator = new SearchRefineMenuModelCreator(this, mRefineTabItemClickListener, getMarketplaceProperties());
        
        final ListView searchList = ViewUtils.findViewById(this, R.id.SearchListView, ListView.class);
        onScrollableBodyChanged(searchList);

        // The controller receives the scroll listener that drives paging and the listener that
        // triggers the IMAGE event.
        mSearchResultsController.initialize(this, mDataConnection, mFetchOnScrollListener, mOnAllImagesLoadedListener);

        // Set up a whisper cache instance to prefetch the assets of search result items.
        mSearchResultWhisperCache = new SearchResultWhisperCache(mReactiveCache);
        
        // Bound before the first fetch so that its DATA trigger reaches a bound tracker.
        bindLoadtimeEvents();

        // Starts the first page; nothing happens here when the query is null or empty.
        resetUIAndFetchResults();
    }

    private void focusSearchViewIfNeeded()
    {
        // Null and empty queries are treated alike.
        if (Strings.isNullOrEmpty(mSearchQuery))
        {
            focusSearchView();
        }
    }
    
    private void bindLoadtimeEvents()
    {
        mActivityLoadtimeTracker.bindToCF(LOADTIME_DATA);
        mActivityLoadtimeTracker.bindToATF(LOADTIME_IMAGE);
        
        // The observer runs when the ATF event completes and starts whisper caching of the first
        // results.
        mActivityLoadtimeTracker.addObserverToATF(mATFObserver);
    }
    
    @Override
    protected void onNewIntentAfterInject(final Intent newIntent)
    {
        super.onNewIntentAfterInject(newIntent);
        // Replacing the intent makes the getIntent calls below, and any later ones, read the new
        // extras.
        setIntent(newIntent);
        final Bundle extras = getIntent().getExtras();
        mSearchQuery = extras.getString("intent_extra_data_key");
        mSearchPrefix = getIntent().getExtras().getString("com.amazon.avod.EXTRA_STRING_SEARCH_PREFIX");
        // Resetting clears the tracked request, so a fetch still in flight for the old query is
        // ignored when it returns.
        resetUIAndFetchResults();
    }
    
    @Override
    protected void onRestartAfterInject()
    {
        super.onRestartAfterInject();
        
        // A restart issues no new fetch, so both events are triggered here directly.
        mActivityLoadtimeTracker.trigger(LOADTIME_DATA);
        mActivityLoadtimeTracker.trigger(LOADTIME_IMAGE);
    }
    
    @Override
    protected void onResumeAfterInject()
    {
        super.onResumeAfterInject();
        
        // getRefMarkerOrThrow throws when no ref marker is present.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
        
        /*
         * Give the search view focus if there's no search query (i.e. this is the very
         * first time the activity is shown.
         */
        focusSearchViewIfNeeded();
    }
    
    @Override
    protected void onPauseAfterInject()
    {
        // Cleared before super runs, so a later resume or restart measures again from a fresh
        // tracker.
        mActivityLoadtimeTracker.reset();
        
        super.onPauseAfterInject();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before onCreateAfterInject created the cache.
        if (mSearchResultWhisperCache != null) {
            mSearchResultWhisperCache.close();
        }
        // Cancellation may deliver onCancellation to a pending callback, which clears the tracked
        // request.
        mSearchPageContentFetcher.cancelAllRequests();
        mReactiveCache.destroy(ReactiveCacheEntryPoint.SearchPage);
        super.onDestroy();
    }

    private void prefetchResults()
    {
        // Same guard as resetUIAndFetchResults, so no request is built for an empty query.
        if (!Strings.isNullOrEmpty(mSearchQuery))
        {
            // Same page shape as the first fetchResults call, start index 0 and 20 items, but with
            // no filter parameters.
            final SearchPageContentFetcher.FetchRequest request =
                    new SearchPageContentFetcher.FetchRequest(mSearchQuery, 0, 20, ImmutableMap.<String, String>of(), createA9String());
            // Every other request the fetcher holds is cancelled before this one is prefetched.
            mSearchPageContentFetcher.cancelAllRequestsExcept(request);
            mSearchPageContentFetcher.prefetchContent(request);
        }
    }
    
    private void resetUIAndFetchResults()
    {
        if (!Strings.isNullOrEmpty(mSearchQuery))
        {
            // A new query or filter set gets a fresh header, and paging is allowed again.
            mIsSearchHeaderUpdated = false;
            mCanFetchMore = true;
            // The checked items of this model drive both the filter parameters and the filter text
            // in the header.
            mSearchRefineMenuModel = mRefineMenuModelCreator.getRefineMenuModel();
            setRefineMenu(mSearchRefineMenuModel);
            // Clearing the controller makes the next start index come from an emptied result
            // count.
            mSearchResultsController.reset();
            mActivityLoadtimeTracker.reset();

            mSearchResultWhisperCache.reset();

            /*
             * Delay showing the spinner by SPINNER_DELAY_MILLIS millis.
             */
            getLoadingSpinner().show(SPINNER_DELAY_MILLIS);
            
            // Saves the query to the search history suggestions provider so it appears in later
            // suggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.amazon.avod.searchhistory", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(mSearchQuery, null);

            // Any earlier request still in flight is dropped so the new query and filters are fetched.
            mCurrentFetchRequest = null;
            fetchResults();
            // The page context is keyed by the query string.
            Optional<String> pageId = Optional.of(mSearchQuery);
            PageContext pageContext = new PageContext(PageContext.Type.SEARCH, pageId);
            
            setPageContext(pageContext);
        }
    }

    /**
     * Fetches the results. Loads the results for the current start index.
     */
    private void fetchResults()
    {
        // At most one request is tracked at a time. The field is the guard, and every callback
        // outcome of the tracked request clears it; outcomes of dropped requests are ignored.
        if (mCurrentFetchRequest == null && !Strings.isNullOrEmpty(mSearchQuery))
        {
            // The start index equals the number of titles already shown; after two full pages it
            // is 40.
            final int startingIndex = mSearchResultsController.getNumberOfResults();
            final SearchPageContentFetcher.FetchRequest request = new SearchPageContentFetcher.FetchRequest(
                    mSearchQuery, startingIndex, 20, getSearchFilterParams(), createA9String());
            mCurrentFetchRequest = request;
            // The callback methods receive the activity as an argument, so each branch works
            // through that parameter.
            mSearchPageContentFetcher.fetchContent(mCurrentFetchRequest, new ActivityFutureCallback<SearchListActivity, SearchServiceClient.SearchResults>(this) {
                @Override
                public void onSuccess(final SearchListActivity activity, final SearchServiceClient.SearchResults searchResults) {
                    // A request dropped by a reset, or replaced by a newer one, no longer matches
                    // the field, so its page is not appended.
                    if (activity.mCurrentFetchRequest != request) {
                        return;
                    }
                    activity.mCurrentFetchRequest = null;
                    activity.onFetchResultsSuccess(searchResults);
                }

                @Override
                public void onCancellation(final SearchListActivity activity) {
                    if (activity.mCurrentFetchRequest != request) {
                        return;
                    }
                    activity.mCurrentFetchRequest = null;
                }

                @Override
                public void onFailure(final SearchListActivity activity, final Throwable t) {
                    if (activity.mCurrentFetchRequest != request) {
                        return;
                    }
                    activity.mCurrentFetchRequest = null;
                    // The failed request is passed on so the fetcher can invalidate it.
                    activity.onFetchResultsFailure(request);
                }
            });
        }
    }
    
    private ImmutableMap<String, String> getSearchFilterParams()
    {
        // Each checked item's data is cast to RefineItemData; items holding other data types would
        // throw here.
        final List<RefineItem> refineItems = mSearchRefineMenuModel.getCheckedItems();
        final List<RefineItemData> refineItemDataList = Lists.newArrayList();
        for(final RefineItem item : refineItems)
        {
            refineItemDataList.add((RefineItemData)item.getData());
        }
        
        // An empty list of checked items still yields a map, built by createParamMap.
        return SearchServiceClient.createParamMap(refineItemDataList);
    }

    private String createA9String()
    {
        // If the tracker has no marker, the ref_first_visit string is used instead and a warning
        // is logged.
        String a9refMarker = getRefMarkerTracker().getRefMarkerOrFallback();
        if (Strings.isNullOrEmpty(a9refMarker))
        {
            DLog.warn("Missing ref data from feature");
            a9refMarker = getString(R.string.ref_first_visit);
        }
        // Orientation is taken from the current screen, and the prefix comes from the intent and
        // may be null.
        final A9SearchData a9SearchData =
                new A9SearchData(a9refMarker, isLandscapeOrientation() ? DeviceOrientation.HORIZONTAL : DeviceOrientation.VERTICAL,
                        null, mSearchPrefix);
        final Collection<String> transformedEntries = Collections2.transform(a9SearchData.getData().entrySet(), new Function<Map.Entry<String, String>, String>()
        {
            @Override
            public String apply(@Nullable final Map.Entry<String, String> input)
            {
                // A null or empty value becomes null and skipNulls drops it; otherwise the entry
                // becomes key=value with the value URI-encoded, so a value of "tv show" is written
                // as tv%20show.
                return Strings.isNullOrEmpty(input.getValue())
                       ? null : String.format("%s=%s", input.getKey(), Uri.encode(input.getValue()));
            }
        });
        // Surviving entries are joined with "&"; if every value is empty the result is an empty
        // string.
        return Joiner.on("&").skipNulls().join(transformedEntries);
    }

    /**
     * Handle the results returned from the server
     * @param searchResults Raw results from the content fetcher
     */
    private void onFetchResultsSuccess(final @Nonnull SearchServiceClient.SearchResults searchResults)
    {
        final List<SearchResultTitleModel> fetchResults;
        // Each successful page overwrites the total with the count the server reports.
        mTotalNumberOfResults = searchResults.getTotalNumberOfResults();
        if (mTotalNumberOfResults > 0)
        {
            fetchResults = searchResults.getTitles();
        }
        else
        {
            // A zero or negative total shows no titles, clamps the total to 0 and stops further
            // paging.
            fetchResults = Lists.newArrayList();
            mTotalNumberOfResults = 0;
            mCanFetchMore = false;
        }
        
        // Counted before the new titles are appended; with 40 shown, 20 fetched and a total of 55,
        // 60 >= 55 stops paging.
        int resultsAlreadyDisplayed = mSearchResultsController.getNumberOfResults();
        int resultsFetched = fetchResults.size();

        /*
         * Need to take into account that when this fetch is complete, if the number (already displayed) +
         * (total new) is at least the number available then there's no need to fetch more
         */
        if (resultsAlreadyDisplayed + resultsFetched >= mTotalNumberOfResults)
        {
            mCanFetchMore = false;
        }
        
        // The flag tells the controller whether more pages are expected after these titles.
        mSearchResultsController.onSearchComplete(fetchResults, mCanFetchMore);

        // The header is written only after the first successful page following a reset, not on
        // later pages.
        if (!mIsSearchHeaderUpdated)
        {
            updateSearchHeaderAndTitle();
            mIsSearchHeaderUpdated = true;
        }

        // Hides the spinner and triggers DATA for both success and failure.
        reportResultsLoaded();
    }

    private void onFetchResultsFailure(final SearchPageContentFetcher.FetchRequest capturedCurrentFetchRequest)
    {
        DLog.warn("Search results has a failed service response, or returned null list or unexpected object!");
        // mCanFetchMore stays unchanged, so a later scroll can retry once the tracked request has
        // been cleared.
        this.mSearchPageContentFetcher.invalidateRequest(capturedCurrentFetchRequest);
        reportResultsLoaded();
    }
    
    /**
     * Reports that the results have finished loading.
     */
    private void reportResultsLoaded()
    {
        mActivityLoadtimeTracker.trigger(LOADTIME_DATA);
        getLoadingSpinner().hide();
    }

    private void updateSearchHeaderAndTitle()
    {
        final String filterText = getFilterText();
        
        // The summary string receives the total, the filter text and the query, in that order.
        final String searchResultText = getString(R.string.search_result_summary, mTotalNumberOfResults, filterText, mSearchQuery);
        setHeaderSubtitle(searchResultText);
        
        AccessibilityUtils.setDescription(this, R.string.search_result_accessibility_description, mTotalNumberOfResults, filterText, mSearchQuery);
        announceTitle();
    }

    private String getFilterText()
    {
        final Resources resources = getResources();
        int contentSelectionResId = R.plurals.all_filter_description; // Default to 'all' unless we know otherwise
        String primeSelection = null;

        final ImmutableList<RefineItem> checkedRefineItems = mSearchRefineMenuModel.getCheckedItems();
        // Titles are compared with localized strings; if both movie and TV are checked, the later
        // one in the list wins.
        for (final RefineItem refineItem : checkedRefineItems)
        {
            final String title = refineItem.getTitle();
            
            if (title.equals(resources.getString(R.string.search_filter_movies)))
            {
                contentSelectionResId = R.plurals.movie_filter_description;
            }
            else if (title.equals(resources.getString(R.string.search_filter_tv)))
            {
                contentSelectionResId = R.plurals.tv_filter_description;
            }
            else if (title.equals(resources.getString(R.string.search_filter_prime)))
            {

                primeSelection = title;
            }
        }
        
        // The plural form is chosen by the result total, so a single result uses the singular
        // wording.
        final String contentSelection = resources.getQuantityString(contentSelectionResId, mTotalNumberOfResults);
        
        /*
         * skipNulls() drops primeSelection when no prime filter is selected
         */
        return Joiner.on(" ").skipNulls().join(primeSelection, contentSelection);
    }
    
    @Override
    protected void onNetworkConnectivityChanged(final @Nonnull DetailedNetworkInfo networkInfoBeforeChange,
                                                final @Nonnull DetailedNetworkInfo networkInfoAfterChange)
    {
        // Only a change to a state without full network access, before ATF has completed, shows
        // the no-Wi-Fi dialog.
        if (!networkInfoAfterChange.getNetworkState().isFullNetworkAccessState())
        {
            if (!mActivityLoadtimeTracker.hasATFCompleted())
            {
                mOfflineTransitionFeature.showNoWifiDialogAndProcessYVLTransition(getReceivedRefMarker());
            }
        }
    }
        
    private void handleRefineMenuItemClick(final @Nonnull RefineItem refineItem)
    {
        // Reported before the reset, using the item's checked state as seen at that moment.
        reportClickstream(refineItem);

        // The cache policy is reset before the new filtered fetch starts.
        mSearchResultsController.resetCachePolicy();

        resetUIAndFetchResults();
    }

    private void reportClickstream(final @Nonnull RefineItem refineItem)
    {
        final RefineItemData refineItemData = (RefineItemData) refineItem.getData();
        if (refineItemData.getRefMarker() != null)
        {
            final String selectState = refineItem.isChecked() ? "on" : "off";
            // The ref marker is used as a format string with one slot, so a marker of "f_%s"
            // becomes "f_on" when checked.
            final String changedFilterClickstreamRefMarker = String.format(refineItemData.getRefMarker(), selectState);
            Clickstream.reportClickstream(changedFilterClickstreamRefMarker, this, PageAction.CLICK);
        }
    }

    /**
     * Fetches more results when the list is scrolled near its end.
     */
    private final AbsListView.OnScrollListener mFetchOnScrollListener = new AbsListView.OnScrollListener()
    {
        // Fetching starts once the visible window comes within two items of the end of the list.
        private static final int PREFETCH_THRESHOLD = 2;

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
            // We don't care about the scrolling state
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            // With firstVisibleItem 15, visibleItemCount 4 and totalItemCount 20, 19 >= 18
            // triggers a fetch; a zero visible count never does.
            if ((mCurrentFetchRequest == null)
                && mCanFetchMore
                    && !isPaused()
                    && !isFinishing()
                    && ((visibleItemCount != 0)
                    && ((visibleItemCount + firstVisibleItem) >= (totalItemCount - PREFETCH_THRESHOLD))))
            {
                DLog.log("fetching more, current fetch count: ", mSearchResultsController.getNumberOfResults());
                // fetchResults checks the tracked request again, so repeated scroll events start
                // at most one request.
                fetchResults();
            }
        }
    };

    private final RefineTabModel.RefineTabItemClickListener mRefineTabItemClickListener = new RefineTabModel.RefineTabItemClickListener()
    {
        @Override
        public void onRefineTabItemClick(final RefineItem refineItem)
        {
            // Every refine tab click resets the list and refetches using the new set of checked
            // items.
            handleRefineMenuItemClick(refineItem);
        }
    };
    
    private final OnAllImagesLoadedListener mOnAllImagesLoadedListener = new OnAllImagesLoadedListener() 
    {
        @Override
        public void onAllImagesLoaded() 
        {
            // Marks the ATF event complete, which in turn runs mATFObserver.
            mActivityLoadtimeTracker.trigger(LOADTIME_IMAGE);
        }
    };

    private final Event.EventObserver mATFObserver = new Event.EventObserver()
    {
        @Override
        public void onEvent()
        {
            // Enqueues a whisper cache of the first several detail pages.
            final ImmutableList<SearchResultViewModel> searchResults = mSearchResultsController.getSearchResults(mSearchConfig.getNumOfDetailPageToPrefetch());
            // An empty result list skips whisper caching altogether.
            if (!searchResults.isEmpty()) {
                mSearchResultWhisperCache.startWhisperCaching(searchResults);
            }
        }
    };

    @Override
    public PageInfo getPageInfo()
    {
        // Returns the reporter's page info, built from PAGE_INFO.
        return mPageHitReporter.getPageInfo();
    }

    @Override
    protected Extra getActivityExtra()
    {
        // Marks this activity as the search screen for performance extras.
        return ActivityExtras.SEARCH;
    }
}
