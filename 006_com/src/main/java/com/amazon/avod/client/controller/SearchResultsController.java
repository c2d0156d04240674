package com.amazon.avod.client.controller;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnNewIntent;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.SearchListActivity;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.views.SearchResultView;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.client.views.models.SearchResultViewModel;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.cache.policy.SearchListCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.AbsListViewUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.widget.RefMarkerPositionListAdapter;
import com.amazon.avod.widget.SearchListArrayAdapter;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

/**
 * Sets up and manages container view for search results and its associated adapter.
 */
@NotThreadSafe
public class SearchResultsController {
    private static final String DRAWABLE_CACHE_NAME = "SearchResultThumbnailCache";

    /**
     * The %s is filled with the runtime simple class name, so subclasses get their own trace
     * label.
     */
    private static final String INITIALIZE_FORMAT = "HorizontalSeasonTabScrollView:initialize:%s";
    private static final int MAX_SCROLL_VELOCITY = 4000;

    private ListView mListView;
    private View mFooterView;
    private SearchListArrayAdapter mSearchListResultsAdapter;
    private SearchListCachePolicy mCachePolicy;
    private DrawableSupplier mDrawableSupplier;
    private final PlaceholderImageCache mPlaceholderCache;
    private final ClickListenerFactory mClickListenerFactory;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final DrawableAvailabilityListener mDrawableAvailabilityListener = new SearchListDrawableAvailabilityListener();
    private AbsListView.OnScrollListener mScrollResultsListener;
    /**
     * Lifecycle events can arrive before initialize. The stop and destroy handlers check this flag
     * so they never touch the cache policy or list while they are still unset.
     */
    private boolean mIsInitialized;
    private final IDeviceCapability mDeviceCapability;
    private final NitroController mNitroController;
    private final SicsCacheServerConfig mSicsCacheServerConfig;
    private SearchListActivity.OnAllImagesLoadedListener mOnAllImagesLoadedListener;
    private final SearchImageLoadtimeTracker mLoadtimeTracker;

    /**
     * @param placeholderCache the cache used for the placeholders while images finish loading in
     * the background.
     * @param clickListenerFactory the factory used to generate a click listener for a cover art
     * container.
     * @param marketplaceAwarePriceFormatter An object to display price based on the current marketplace.
     */
    @Inject
    public SearchResultsController(@Nonnull final PlaceholderImageCache placeholderCache,
            @Nonnull final ClickListenerFactory clickListenerFactory,
            @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
            @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
            @Nonnull final IDeviceCapability deviceCapability,
            @Nonnull final Config config,
            @Nonnull final NitroController nitroController) {
        mPlaceholderCache = placeholderCache;
        mClickListenerFactory = clickListenerFactory;
        mDrawableSupplierFactory = drawableSupplierFactory;
        mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
        mDeviceCapability = deviceCapability;
        mNitroController = nitroController;
        mSicsCacheServerConfig = SicsCacheServerConfig.getInstance();
        mLoadtimeTracker = new SearchImageLoadtimeTracker();
    }

    /**
     * Carries out initialization of our controller.
     *
     * @param activity to initialize this controller on.
     * @param dataConnection to use for network requests.
     * @param resultsScrollListener interface for bubbling scroll events up to our owner.
     */
    public void initialize(
            @Nonnull final BaseActivity activity,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final AbsListView.OnScrollListener resultsScrollListener,
            @Nonnull final SearchListActivity.OnAllImagesLoadedListener onAllImagesLoadedListener) {
        final String traceString = String.format(INITIALIZE_FORMAT, this.getClass().getSimpleName());
        // This is paired with the endTrace at the end of this method, using the same string and
        // level.
        Profiler.beginTrace(traceString, 2);

        Preconditions.checkNotNull(dataConnection);
        Preconditions.checkNotNull(resultsScrollListener);
        Preconditions.checkNotNull(onAllImagesLoadedListener);

        mOnAllImagesLoadedListener = onAllImagesLoadedListener;
        mScrollResultsListener = resultsScrollListener;

        // This must run before the adapter is built, because the adapter takes mDrawableSupplier
        // and the code below uses mCachePolicy. Both are assigned only here.
        buildDrawableCachePolicyAndSupplier(activity);
        mListView = (ListView) activity.findViewById(R.id.SearchListView);

        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        addFooterToList(mListView);
        AbsListViewUtils.setMaxScrollSpeed(mListView, MAX_SCROLL_VELOCITY);

        mSearchListResultsAdapter = new SearchListArrayAdapter(activity, mPlaceholderCache, dataConnection, mDrawableSupplier,
                mDrawableAvailabilityListener, mClickListenerFactory, mMarketplaceAwarePriceFormatter,
                mDeviceCapability, mNitroController);

        // Hand the search list adapter to the cache policy.
        mCachePolicy.setAdapter(mSearchListResultsAdapter);

        final Resources res = activity.getResources();
        final RefMarkerFormatter refMarkerFormatter = new RefMarkerStringFormatter(res.getString(R.string.ref_fmt_search_item_tile));
        // The ListView sees this wrapper, not the results adapter directly, so every row gets a
        // position-based ref marker from the search tile format.
        final RefMarkerPositionListAdapter refMarkerAdapter =
                new RefMarkerPositionListAdapter(mSearchListResultsAdapter, new RefMarkerPositionListAdapter.DefaultRefMarkerGenerator(refMarkerFormatter));

        // The policy is activated before the scroll listener and adapter are attached, so the
        // first rows bound already load through an active policy.
        mCachePolicy.activate(true);
        mListView.setOnScrollListener(mScrollListener);
        mListView.setAdapter(refMarkerAdapter);

        // This is set only after every field above is assigned. onStop and onDestroy rely on it
        // meaning the policy and list are ready.
        mIsInitialized = true;

        Profiler.endTrace(traceString, 2);
    }

    /**
     * Reset the cleared out state, this includes clearing out the adapter, but also any state
     * related to how search results are displayed.
     */
    public void reset() {
        // This requires initialize. The footer stays hidden until the next onSearchComplete. The
        // tracker restarts so a new result set is counted from zero.
        mListView.removeAllViewsInLayout();
        mFooterView.setVisibility(View.GONE);
        mSearchListResultsAdapter.clear();
        mLoadtimeTracker.reset();
    }

    /**
     * Called when a search completes and the data has been retrieved.
     *
     * @param result to be presented in the ListView.
     * @param canFetchMore is true when there are more than one pages to be loaded.
     */
    public void onSearchComplete(@Nonnull final List<SearchResultTitleModel> result, final boolean canFetchMore) {
        // This is the count before appending and is used only for the log line.
        final int totalDisplayedCount = mSearchListResultsAdapter.getCount();
        final int fetchedCount = result.size();
        if (fetchedCount > 0) {
            DLog.logf("Appending %d search items to the current %d.", fetchedCount, totalDisplayedCount);
            // Per-item change notifications are suppressed while the page is appended. A single
            // notifyDataSetChanged follows the loop, so the list rebinds once per page.
            mSearchListResultsAdapter.setNotifyOnChange(false);
            for (final SearchResultTitleModel titleModel : result) {
                mSearchListResultsAdapter.addTitleModel(titleModel);
            }
            mSearchListResultsAdapter.notifyDataSetChanged();
            mListView.requestFocus();
        } else {
            // An empty fetch brings no images, so the tracker would never fire. The listener is
            // called directly instead, and this also happens when a later page comes back empty.
            mOnAllImagesLoadedListener.onAllImagesLoaded();
        }
        // The footer acts as the loading indicator for the next page and is shown only while more
        // pages can be fetched.
        mFooterView.setVisibility(canFetchMore ? View.VISIBLE : View.GONE);
        mCachePolicy.onNewData(mListView);
    }

    /**
     * Resets the drawable caching strategy.
     */
    public void resetCachePolicy() {
        mCachePolicy.onNewIntent(mListView);
    }

    /**
     * @return The number of search results being managed by the adapter on this controller.
     */
    public int getNumberOfResults() {
        return mSearchListResultsAdapter.getCount();
    }

    /**
     * @param numberOfResults retrieve this number of search results.
     * @return unmodifiable list of the SearchResultViewModels currently being managed by the adapter.
     */
    @Nonnull
    public ImmutableList<SearchResultViewModel> getSearchResults(final int numberOfResults) {
        final ImmutableList.Builder<SearchResultViewModel> searchItems = ImmutableList.builder();

        final int itemsAvailable = mSearchListResultsAdapter.getCount();
        final int itemsToTransfer;

        // The request is clamped to what the adapter holds. For example, asking for 10 with 4
        // available returns 4. A zero or negative request returns an empty list.
        if (numberOfResults > itemsAvailable) {
            itemsToTransfer = itemsAvailable;
        } else {
            itemsToTransfer = numberOfResults;
        }

        for (int i = 0; i < itemsToTransfer; i++) {
            searchItems.add(mSearchListResultsAdapter.getItem(i));
        }

        return searchItems.build();
    }

    /**
     * Creates cache and policy to associate to the {@link SearchListArrayAdapter}. The cache and
     * policy handles loading of images during scroll events.
     */
    private void buildDrawableCachePolicyAndSupplier(@Nonnull final BaseActivity activity) {
        final Resources res = activity.getResources();

        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        // The movie placeholder's aspect ratio is used for every result, including TV rows.
        final float heroAspectRatio = aspectRatioCache.getAspectRatio(activity.getResources(), R.drawable.loading_movie);

        final int heroImageMaxWidth = res.getDimensionPixelSize(R.dimen.avod_search_hero_image_width);
        // The width is fixed from resources and the height is derived from the ratio. Together
        // they cap the image size the cache will hold.
        final ImageSizeSpec imageSize = ImageSizeCalculator.calculateForFixedWidth(heroImageMaxWidth, heroAspectRatio);

        final int availableCacheSize = mSicsCacheServerConfig.getCacheSize(SicsCacheServerConfig.SicsCacheType.SEARCH_RESULTS);

        final SicsCacheConfig sicsCacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(DRAWABLE_CACHE_NAME)
                .setAvailableCacheSize(availableCacheSize)
                .setMaxImageHeight(imageSize.getHeight())
                .setMaxImageWidth(imageSize.getWidth())
                .setThreadingModel(activity.getSicsThreadingModel())
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .build();

        mCachePolicy = DrawableCachePolicyFactory.createSearchListPolicy(activity, sicsCacheConfig);
        mDrawableSupplier = mDrawableSupplierFactory.newSupplier(mCachePolicy, true);
    }

    /**
     * Lets the cache policy know when we receive a new Intent.
     */
    @ListensTo(OnNewIntent.class)
    public void onNewIntentTellCachePolicy(@Nonnull final OnNewIntent onNewIntentEvent) {
        mCachePolicy.onNewIntent(mListView);
    }

    /**
     * Notify cache policy on {@link Activity#onStart()}.
     */
    @ListensTo(OnStart.class)
    public void onStartTellCachePolicy(@Nonnull final OnStart onStartEvent) {
        // mListView is null before initialize, so an early onStart does nothing. The data set
        // change rebinds the visible rows so they request images again after onStop reverted them
        // to placeholders.
        if (mListView != null) {
            mCachePolicy.activate(true);

            // Issue a data set change so the visible views are rebound.
            mSearchListResultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Notify cache policy on {@link Activity#onStop()}.
     */
    @ListensTo(OnStop.class)
    public void onStopTellCachePolicy(@Nonnull final OnStop onStopEvent) {
        // Only if we have been initialized do we need to turn off the cache policy
        if (mIsInitialized) {
            // Visible rows are switched to placeholders before the policy is deactivated, so no
            // visible row is left showing a drawable from the deactivated cache.
            revertToPlaceholders();
            mCachePolicy.deactivate(true);
        }
    }

    /**
     * Notify cache policy on {@link Activity#onDestroy()}.
     */
    @ListensTo(OnDestroy.class)
    public void onDestroyTellCachePolicy(@Nonnull final OnDestroy onDestroyEvent) {
        if (mIsInitialized) {
             // Before initialize mCachePolicy is null, so there is nothing to destroy.
             mCachePolicy.destroy();
        }
    }

    /**
     * Reverts the cover art in each visible SearchResultView to a placeholder.
     */
    private void revertToPlaceholders() {
        final int start = mListView.getFirstVisiblePosition();
        final int end = mListView.getLastVisiblePosition();

        // p walks list positions and q walks child indexes. Child 0 is always the first visible
        // position. For example, if the first visible position is 5 and the last is 8, the
        // children are 0 to 3.
        for (int p = start, q = 0; p <= end; p++, q++) {
            // A child that is not a SearchResultView, such as the footer, is skipped by the null
            // check below.
            final SearchResultView view = CastUtils.castTo(mListView.getChildAt(q), SearchResultView.class);
            if (view != null) {
                // We need to adjust the position to not include the header views.
                final int dataSetPosition = p - mListView.getHeaderViewsCount();
                final SearchResultViewModel resultDetails = mSearchListResultsAdapter.getItem(dataSetPosition);

                final boolean isMovie = (ContentType.MOVIE == resultDetails.getTitleModel().getContentType());
                final int placeholderResourceId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;

                final Drawable placeholderDrawable =
                        mPlaceholderCache.getPlaceholderDrawable(
                                placeholderResourceId, resultDetails.getImageSize());
                view.setCoverArtDrawable(placeholderDrawable);
            }
        }
    }

    /**
     *
     * The {@link DrawableAvailabilityListener} used to update the corresponding {@link View} in
     * the {@link ListView} controlled by this instance when the {@link Drawable} is retrieved
     */
    private final class SearchListDrawableAvailabilityListener implements DrawableAvailabilityListener {
        @Override
        public void onDrawableAvailable(@Nonnull final IFileIdentifier changedFileId, @Nonnull final Drawable image) {
            // This is negative while header rows are on screen. The loop skips those positions.
            final int firstVisibleDataPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            // The upper bound is clamped to the last data item, so a visible footer row is never
            // read as data. For example, with 10 items, no header and the footer at position 10,
            // the bound becomes 9.
            final int lastVisibleDataPosition = Math.min(mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount(),
                    mSearchListResultsAdapter.getCount() - 1);

            for (int dataPosition = firstVisibleDataPosition; dataPosition <= lastVisibleDataPosition; dataPosition++) {
                if (dataPosition < 0) {
                    continue;
                }

                final SearchResultViewModel stViewModel = mSearchListResultsAdapter.getItem(dataPosition);
                final IFileIdentifier stFileId = stViewModel.getUrlIdentifier();

                if (!changedFileId.equals(stFileId)) {
                    continue;
                }

                // Map the data position to the index of the child view in the list
                final int adjustedPosition = dataPosition - firstVisibleDataPosition;
                final SearchResultView itemView = CastUtils.castTo(mListView.getChildAt(adjustedPosition),
                        SearchResultView.class);

                if (itemView != null) {
                    mSearchListResultsAdapter.updateCoverArt(itemView, dataPosition);
                    // Every matching visible row counts, so a file shown in two visible rows
                    // counts twice.
                    mLoadtimeTracker.increment();
                }
            }
        }
    }

    /**
     * Tracks the count of images that have been loaded from SICS and makes a callback to its
     * listener when all the images have been loaded.
     */
    private final class SearchImageLoadtimeTracker {
        private int mCounter = 0;

        /**
         * Increments initialized image count, and notifies its listener when all images have been
         * initialized.
         */
        public void increment() {
            ++mCounter;
            // Child count can include header and footer rows, so it is capped by the item count.
            // For example, 7 children and 3 results gives a target of 3.
            final int totalVisibleResults =
                    Math.min(mListView.getChildCount(), mSearchListResultsAdapter.getCount());
            // This is an exact match, so the callback fires at most once per reset. Once the
            // counter passes the target, it stays silent until reset.
            if (mCounter == totalVisibleResults) {
                mOnAllImagesLoadedListener.onAllImagesLoaded();
            }
        }

        /**
         * Resets image initialization count to 0.
         */
        public void reset() {
            mCounter = 0;
        }
    }

    /**
     * {@link android.widget.AbsListView.OnScrollListener} to handle scroll and notify
     * {@link SearchListCachePolicy} of the scroll events.
     */
    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Intentionally empty, nothing to do.
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // The cache policy sees each scroll before the owner's listener does.
            mCachePolicy.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (mScrollResultsListener != null) {
                mScrollResultsListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private void addFooterToList(@Nonnull final ListView listView) {
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(listView.getContext());
        // With a null root, the footer is inflated without parent layout params.
        mFooterView = inflater.inflate(R.layout.mlp_incremental_loading_progress, null);
        mFooterView.setVisibility(View.GONE);
        // The false flag makes the footer row not selectable, and it carries no data object.
        listView.addFooterView(mFooterView, null, false);
    }

}
