package com.amazon.avod.client.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.ContentTypeViewController;
import com.amazon.avod.client.controller.RadioBarContentTypeViewController;
import com.amazon.avod.client.controller.SwitchContentTypeViewController;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.views.grid.GridAdapter;
import com.amazon.avod.client.views.grid.GridConfiguration;
import com.amazon.avod.client.views.grid.GridConfigurationFactory;
import com.amazon.avod.client.views.grid.GridTileViewController;
import com.amazon.avod.client.views.grid.ResettableGridView;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.PostErrorMessageAction;
import com.amazon.avod.errorhandlers.actions.ActivityDismissAction;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.cache.policy.GridCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.AbsListViewUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PagedRequestManager;
import com.amazon.avod.util.PagedRequestManager.PagedRequestExecutor;
import com.amazon.avod.util.PagedRequestManagerConfig;
import com.amazon.avod.util.PagedResponse;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ServiceResponseStatus;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.config.categories.LinkToBrowseAction;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import javax.inject.Inject;

/**
 * A base class for activities that display grid views whose elements are derived from
 * PaginatedListContainers and where the user can switch between TV and movie content.
 * 
 * @param <T>
 *            type of model containers the adapter this grid renders contains. Basically
 *            this is the type of the model objects rendered by this grid.
 */
public abstract class BaseGridActivity<T extends PaginatedListContainer<?>> extends BaseClientActivity
    implements PagedRequestExecutor<T>, PagedRequestManager.OnPagedResultsListener<T>,
                AdapterView.OnItemClickListener, OnItemLongClickListener {

    /**
     * Separate names keep the movie and TV caches distinct.
     */
    private static final String MOVIE_CACHE_NAME = "GridCache-movies";
    private static final String TV_CACHE_NAME = "GridCache-tv";

    /**
     * Maximum scroll speed allowed
     */
    private static final int MAX_SCROLL_SPEED = 5000;

    //
    // Protected members
    //

    /**
     * Configuration factory that holds sizes specific to the current display configuration
     * (i.e. the size of the screen).
     */
    protected GridConfigurationFactory mGridConfigFactory;
    /**
     * The GridView that does everything.
     */
    protected GridView mGridView;
    /**
     * Manages making requests.
     */
    protected PagedRequestManager<T> mPagedRequestManager;
    /**
     * The adapter that connects the GridView and the GridModel.
     */
    protected GridAdapter mGridAdapter;
    /**
     * Controller for switching between content types, if one was configured.
     */
    protected Optional<ContentTypeViewController> mContentTypeViewController = Optional.absent();
    /**
     * Used to determine which cache to use based on the current content type.
     */
    protected Function<ContentType, GridCachePolicy> mDrawableCachePolicy;
    /**
     * Supplier for Drawables.
     */
    protected CompositeDrawableSupplier mDrawableSupplier;
    /**
     * Factory for constructing grid navigation click listeners.
     */
    @Inject
    protected ClickListenerFactory mClickListenerFactory;
    /**
     * Tracks the time elapsed until the visible grid images have been set.
     */
    protected GridLoadtimeTracker mLoadtimeMetricTracker;

    /**
     * Image memory configuration used to scale grid images.
     */
    protected final ImageMemoryConfig mImageMemoryConfig = ImageMemoryConfig.getInstance();
    private final SicsCacheServerConfig mSicsCacheServerConfig = SicsCacheServerConfig.getInstance();

    private ViewStub mGridViewStub;
    private long mLoadingDialogDelayMillis;
    private int mLastFirstScrollPosition;
    @Inject
    PlaceholderImageCache mPlaceholderImageCache;
    @Inject
    DrawableSupplierFactory mDrawableSupplierFactory;
    /**
     * Passed to the grid adapter.
     */
    @Inject
    NitroController mNitroController;

    //
    // Private members
    //

    private boolean mInitialCallHasCompleted;
    /**
     * True if a transition is currently in progress.
     */
    private boolean mTransitionInProgress;

    //
    // Constants
    //

    // Metrics tagging
    private static final String LOADTIME_DATA = "DATA";
    private static final String LOADTIME_IMAGE = "IMAGE";

    @Override
    protected void bindLoadtimeElements() {
        // Marker names must match the trigger() calls in onDataReceived() and reportComplete().
        mActivityLoadtimeTracker.bindToCF(LOADTIME_DATA);
        mActivityLoadtimeTracker.bindToATF(LOADTIME_IMAGE);
    }

    /**
     * Simple class for tracking the load time of the images within the grid. Call 
     * {@link #increment()} after each image is set by the grid adapter.
     */
    public final class GridLoadtimeTracker {
        private int mCounter = 0;
        private boolean mIsLoading = true;
        
        /**
         * Increments the counter and reports complete if this counter has reached the
         * number of visible grid items.
         */
        public void increment() {
            // Short-circuits, so the counter only advances while loading. Completion fires only on
            // exact equality with the current child count; once passed, it does not fire again
            // until reset().
            if (mIsLoading && ++mCounter ==  mGridView.getChildCount()) {
                reportComplete();
            }
        }

        /**
         * Resets the tracked loadtime
         */
        public void reset() {
            mCounter = 0;
            mIsLoading = true;
            // Also resets the activity-level tracker, so both CF and ATF can fire again.
            mActivityLoadtimeTracker.reset();
        }
        
        /**
         * Triggers the image (ATF) loadtime marker and stops counting.
         */
        public void reportComplete() {
            // May be called repeatedly, for example on each scroll away from the top. Counting
            // stops until reset().
            mActivityLoadtimeTracker.trigger(LOADTIME_IMAGE);
            mIsLoading = false;
        }
    }
    
    /**
     * Overridable method to indicate that data was returned from the service.
     * 
     *  By default, hides the loading spinner and reports CF.
     */
    protected void onDataReceived() {
        getLoadingSpinner().hide();
        mActivityLoadtimeTracker.trigger(LOADTIME_DATA);
    }

    /**
     * Shows the loading dialog. Defaults to a spinner but can be overridden to implement
     * any default dialog for this activity.
     */
    protected void showLoadingDialog() {
        getLoadingSpinner().show(mLoadingDialogDelayMillis);
    }

    protected void processIntent() {
        mInitialCallHasCompleted = false;
    }

    /**
     * Change the view to be ready for reuse. Essentially means reset the view stub,
     * reinflate the grid and attach listeners again.
     */
    private void makeAndAttachNewGridView() {
        // Replaces the inflated grid with its stub, then detaches everything from the old view
        // before inflating a new one.
        ViewUtils.resetViewStub(mGridView, mGridViewStub);
        mGridView.setOnItemClickListener(null);
        mGridView.setOnItemLongClickListener(null);
        mGridView.setOnScrollListener(null);
        mGridView.setAdapter(null);
        setupGridView();
    }

    /**
     * Sets up the grid view by inflating it and hooking up all listeners and the adapter.
     * Called on creation and when the grid view is rebuilt for a new intent.
     */
    protected void setupGridView() {
        mGridViewStub = getGridViewStub();
        mGridView = (GridView) ProfiledLayoutInflater.inflate(mGridViewStub);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // The scroll listener drives both paging requests and cache tracking.
        mGridView.setOnScrollListener(mCachingPolicy);
        mGridView.setAdapter(mGridAdapter);
        // Caps fling speed at MAX_SCROLL_SPEED.
        AbsListViewUtils.setMaxScrollSpeed(mGridView, MAX_SCROLL_SPEED);
    }

    /**
     * Returns the ViewStub within which the GridView should be inflated.
     */
    private ViewStub getGridViewStub() {
        return (ViewStub) findViewById(R.id.GridView);
    }

    /**
     * Protected method that may be called by subclasses to add sw360p switch
     * or radio bar content type controller. 
     */
    protected void configureContentTypeViewSwitch() {
        boolean isCompactDevice = getResources().getBoolean(R.bool.is_sw360dp_device);
        // On compact devices, don't apply this logic to the browse screen, the browse
        // screen has its own implementation of this.
        if (!(this instanceof BrowseGridActivity) || !isCompactDevice) {
            // Compact devices get the switch control; others get the radio bar.
            mContentTypeViewController = Optional.of(isCompactDevice ?
                (ContentTypeViewController) new SwitchContentTypeViewController()
                    : new RadioBarContentTypeViewController());
            mContentTypeViewController.get().initialize(this);
        }
    }

    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();

        // Dispatch the objects loading that can occur in the background.
        mGridConfigFactory = new GridConfigurationFactory(this.getApplicationContext(), getDisplayConfigHelper());
        // Delay before the spinner appears in showLoadingDialog().
        mLoadingDialogDelayMillis = getResources().getInteger(R.integer.browsescreen_loading_dialog_delay_millis);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
    
        // Initialization of view
        setContentView();
        mLastFirstScrollPosition = 0;
        // Order matters: the supplier reads mDrawableCachePolicy, the adapter needs the supplier
        // and tracker, and setupGridView() attaches the adapter.
        createDrawableCachePolicy();
        createDrawableSupplier();
        mLoadtimeMetricTracker = new GridLoadtimeTracker();

        // Initialization of adapter
        mGridAdapter = new GridAdapter(this,
                                       getAdapterSizeGuess(), 
                                       mPlaceholderImageCache,
                                       mDrawableSupplier,
                                       mLoadtimeMetricTracker,
                                       mDataConnection,
                                       mNitroController);
        // Both content-type policies share the same adapter.
        mDrawableCachePolicy.apply(ContentType.MOVIE).setAdapter(mGridAdapter);
        mDrawableCachePolicy.apply(ContentType.SEASON).setAdapter(mGridAdapter);

        // Runs before the request manager exists. This is safe only because the scroll listener
        // returns early until the first results arrive.
        setupGridView();
        mInitialCallHasCompleted = false;
        // Initialization of paged request
        mPagedRequestManager = new PagedRequestManager<T>(getPagedRequestManagerConfig(), this);
        mPagedRequestManager.setResultsListener(this);
    }
    
    /**
     * This method forwards the {@link Clickstream} call to a private field where the
     * onItemClick method is implemented. This is because the actual onItemClick method
     * from the AbsListView.OnItemClickListener interface needs to be suppressed from
     * the Clickstream check. At the same time, if this method is suppressed as well
     * all clicks on the grid will be unreported. So this way we can avoid adding the
     * suppression annotation to {@link onItemClick} and keep this method clean.
     */
    @Override
    @SuppressClickstreamReason("Already reporting using Clickstream click listener")
    public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long rowId) {
        mItemClickListener.onItemClick(parent, clickedView, position, rowId);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SuppressClickstreamReason("Duplicate report.")
        public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long rowId) {
            final Optional<CoverArtViewModel> viewModel = Optional.fromNullable(mGridAdapter.getItem(position));
            if (viewModel.isPresent()) {
                final CoverArtTitleModel titleModel = viewModel.get().getTitleModel();
                // Clickstream reporting done in the click listener below.
                // This will always be a Tile. These numbers contain absolute positions. For x_y
                // positioning, row contains the row index, rowWidth contains the number of columns
                attachRefMarkerForView(clickedView, position, mGridConfigFactory.getNumColumns());

                final OnClickListener clickListener = buildClickListener(titleModel);
                clickListener.onClick(clickedView);
            }
        }
    };

    /**
     * Build the onClick listener for a view
     * @param titleModel Title model for which the click listener is being built
     * @return Click listener for the specified TitleModel.
     */
    private OnClickListener buildClickListener(final CoverArtTitleModel titleModel) {
        OnClickListener launchDPOnClick = mClickListenerFactory.newBrowseGridOnClickListener(
                titleModel,
                mDataConnection,
                mOfflineTransitionFeature
        );

        // Adult titles are wrapped with the black-curtain listener. Its reset action redraws the
        // grid.
        if (titleModel.isAdultContent()) {
            OnClickListener resetGridOnClick = new OnClickListener() {
                @Override
                @SuppressClickstreamReason("Duplicate report.")
                public void onClick(final View v) {
                    mGridAdapter.notifyDataSetChanged();
                }
            };

            launchDPOnClick = mClickListenerFactory.newBlackCurtainAwareOnClickListener(resetGridOnClick, launchDPOnClick);
        }

        return launchDPOnClick;
    }

    /**
     * Utility method to attach a row_column ref marker to {@link View}
     */
    private void attachRefMarkerForView(final View targetView, final int viewIndex, final int rowWidth) {
        // Converts a flat index to row_column. Example: index 7 with 4 columns gives x = 1, y = 3,
        // so the key is "1_3". rowWidth must be non-zero.
        int x = viewIndex / rowWidth;
        int y = viewIndex % rowWidth;
        String rowKey = x + "_" + y;
        RefMarkerUtils.setRefMarker(targetView, getTileRefMarkerFormatter().apply(rowKey));
        targetView.getTag();
    }

    /**
     * {@inheritDoc}
     * 
     * This method forwards the {@link Clickstream} call to a private field where the
     * onItemLongClick method is implemented. This is because the actual onItemLongClick
     * method from the OnItemLongClickListener interface needs to be suppressed from
     * the Clickstream check. At the same time, if this method is suppressed as well
     * when a longclick occurs, the td-press-item-longclick event will be unreported. So
     * this way we can avoid adding the suppression annotation to {@link onItemLongClick}
     * and keep this method clean.
     */
    @Override
    @SuppressClickstreamReason("Already reporting using Clickstream click listener")
    public boolean onItemLongClick(final AdapterView<?> parent, final View clickedView, final int position, final long rowId) {
        return mItemLongClickListener.onItemLongClick(parent, clickedView, position, rowId);
    }

    private final AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        @SuppressClickstreamReason("Duplicate report.")
        public boolean onItemLongClick(final AdapterView<?> parent, final View clickedView, final int position, final long rowId) {
            final Optional<CoverArtViewModel> viewModel = Optional.fromNullable(mGridAdapter.getItem(position));
            // Returning true consumes the long click even when no item exists at that position.
            if (!viewModel.isPresent()) {
                // Something went wrong. Do nothing.
                return true;
            }

            final CoverArtTitleModel titleModel = viewModel.get().getTitleModel();
            OnLongClickListener listener = buildLongClickListener(titleModel);

            return listener.onLongClick(clickedView);
        }
    };

    private OnLongClickListener buildLongClickListener(final CoverArtTitleModel titleModel) {
        BlackCurtainAgeVerificationListener onAgeVerifiedListener = new BlackCurtainAgeVerificationListener() {

            @Override
            public void onAgeVerified() {
                // Redraws tiles once age verification succeeds.
                mGridAdapter.notifyDataSetChanged();
            }

        };

        return mClickListenerFactory.newWatchOptionsLongClickListener(
            this, 
            titleModel,
            mOfflineTransitionFeature, 
            new ItemLongClickMenuRefMarkerHolder(),
            onAgeVerifiedListener
        );

    }

    @Override
    public void onNewIntentAfterInject(final Intent newIntent) {
        super.onNewIntentAfterInject(newIntent);
        mLoadtimeMetricTracker.reset();

        // Completely nuke the old view and rebuild since it is being reused
        makeAndAttachNewGridView();
        // Runs after the rebuild so the policy sees the new grid view.
        mDrawableCachePolicy.apply(getCurrentContentType()).onNewIntent(mGridView);
    }

    @Override
    public void onRestartAfterInject() {
        super.onRestartAfterInject();
        mLoadtimeMetricTracker.reset();
        // Make sure to update the cache to match what is in view.
        mDrawableCachePolicy.apply(ContentType.MOVIE).activate(false);
        mDrawableCachePolicy.apply(ContentType.SEASON).activate(false);
        mDrawableCachePolicy.apply(getCurrentContentType()).refreshCache(mGridView.getFirstVisiblePosition(),
            mGridView.getLastVisiblePosition());
        // Redraws tiles that onStopAfterInject() replaced with placeholders.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo oldNetworkInfo,
        final DetailedNetworkInfo newNetworkInfo) {
        // When the network transitions to a "limited access" state (not full access),
        // show the no-Wi-Fi dialog and start the offline transition. This is only done
        // while ATF for this activity has not been captured yet.
        if (newNetworkInfo.getNetworkState().isLimitedAccessState()
                && !mActivityLoadtimeTracker.hasATFCompleted()) {
            // Only reacts while ATF has not completed for this activity.
            mOfflineTransitionFeature.showNoWifiDialogAndProcessYVLTransition(getReceivedRefMarker());
        }
    }

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();
        mLoadtimeMetricTracker.reset();
        // Paired with deactivate(true) in onStopAfterInject().
        mDrawableCachePolicy.apply(ContentType.MOVIE).activate(true);
        mDrawableCachePolicy.apply(ContentType.SEASON).activate(true);
    }

    @Override
    protected void onPauseAfterInject() {
        // Drops outstanding page requests before the superclass pauses.
        mPagedRequestManager.reset();
        super.onPauseAfterInject();
    }

    @Override
    protected void onStopAfterInject() {
        // Visible tiles get placeholder drawables first, while the caches are still active.
        revertToPlaceholders();
        mDrawableCachePolicy.apply(ContentType.MOVIE).deactivate(true);
        mDrawableCachePolicy.apply(ContentType.SEASON).deactivate(true);
        super.onStopAfterInject();
    }

    @Override
    protected void onDestroyAfterInject() {
        mDrawableCachePolicy.apply(ContentType.MOVIE).destroy();
        mDrawableCachePolicy.apply(ContentType.SEASON).destroy();
        // Policies are destroyed and the request manager shut down; neither is usable afterwards.
        mPagedRequestManager.shutdown();
        super.onDestroyAfterInject();
    }

    @Override
    public void onConfigurationChangedAfterInject(final Configuration newConfig) {
        // Reset before the superclass handles the change, so the relayout is timed as a new load.
        mLoadtimeMetricTracker.reset();
        super.onConfigurationChangedAfterInject(newConfig);
        mDrawableCachePolicy.apply(getCurrentContentType()).onConfigurationChange(mGridView);
        // Uses the new configuration's orientation rather than reading it back from resources.
        resetGrid(newConfig.orientation);
        // Set grid views selection to avoid blank screen.
        mGridView.setSelection(mLastFirstScrollPosition);
    }

    /**
     * Indicates the visibility state for this activity. 
     * EMPTY means the activity has rendered, but no content exists. 
     * LOADING means the activity is loading. 
     * GRID means some content exists and the activity has rendered body UI to display it.
     */
    protected enum BaseVisibilityState {
        LOADING,
        EMPTY,
        GRID;
    }

    /**
     * Updates the Grid/No Titles/Loading dialog visibility for this activity.
     * 
     * Also triggers ATF.
     */
    protected void setBaseVisibilityState(final BaseVisibilityState state) {
        final LoadingSpinner loadingSpinner = getLoadingSpinner();
        // A null state matches no branch and leaves the views unchanged.
        if (BaseVisibilityState.LOADING.equals(state)) {
            loadingSpinner.show();
            mGridView.setVisibility(View.GONE);
        } else if (BaseVisibilityState.GRID.equals(state)) {
            loadingSpinner.hide();
            announceTitle();
            if (getResources().getBoolean(R.bool.fadeInGrids)) {
                final Animation gridFadeIn = AnimationUtils.loadAnimation(this, R.anim.grid_enter);
                mGridView.startAnimation(gridFadeIn);
            }
            mGridView.setVisibility(View.VISIBLE);
            // The grid is made visible before it is registered as the scrollable body and given
            // focus.
            onScrollableBodyChanged(mGridView);
            mGridView.requestFocus();
        } else if (BaseVisibilityState.EMPTY.equals(state)) {
            loadingSpinner.hide();
            announceTitle();
            mGridView.setVisibility(View.GONE);
            onScrollableBodyRemoved();

            // In this case, we also report ATF, since we won't actually be getting
            // any images to load.
            mLoadtimeMetricTracker.reportComplete();
        }
    }

    /**
     * Returns true if there is currently a transition in progress, and the click should be
     * ignored.
     *
     * @return True if a previous click is in progress, false otherwise.
     */
    protected final boolean isClickInProgress() {
        return mTransitionInProgress;
    }

    /**
     * Marks when a transition has started.
     *
     * @param isInProgress True if a transition is in progress, false otherwise.
     */
    protected final void setClickInProgress(final boolean isInProgress) {
        mTransitionInProgress = isInProgress;
    }

    /**
     * Reverts grid images to placeholder representatives.
     */
    private void revertToPlaceholders() {
        int begin = mGridView.getFirstVisiblePosition();
        int end = mGridView.getLastVisiblePosition();
        int childIndex = 0;
        // getChildAt() indexes from the first visible row, so childIndex runs alongside the
        // adapter position. Example: positions 12..19 map to children 0..7.
        for (int position = begin; position <= end; ++position, ++childIndex) {
            View view = mGridView.getChildAt(childIndex);
            // Rows without a child view or adapter item are skipped.
            if (view != null) {
                CoverArtViewModel viewModel = mGridAdapter.getItem(position);
                if (viewModel != null) {
                    int placeHolderImageId;
                    boolean isMovie = ContentType.MOVIE == viewModel.getTitleModel().getContentType();
                    // Non-movie titles use the TV placeholder.
                    placeHolderImageId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
                    Drawable drawable = mPlaceholderImageCache.getPlaceholderDrawable(placeHolderImageId,
                        viewModel.getImageSize());
                    GridTileViewController.getViewController(view).coverView.setCoverDrawable(drawable);
                }
            }
        }
    }

    /**
     * Reset the grid with fresh UI sizes based on the parameter.
     * 
     * Note: This makes the assumption that grid has already initialized with the right amount of
     * data. So we trust that reset methods on the GridAdapter will do their thing.
     * 
     * @param orientation
     *            - Used to pass in the orientation explicitly, rather than read it from the
     *            configuration, because the configuration doesn't match what we expect on initial
     *            creation.
     */
    protected final void resetGrid(final int orientation) {
        ContentType currentContentType = getCurrentContentType();
        // Switched first so image lookups after the reset use the matching cache.
        mDrawableSupplier.setContentType(currentContentType);
        // Reset grid configuration to match new config
        mGridConfigFactory.resetConfig(orientation, currentContentType);

        mGridAdapter.resetUI(mGridConfigFactory);

        int numColumns = mGridConfigFactory.getNumColumns();
        ImageSizeSpec sizeSpec = mGridConfigFactory.getViewSizeSpec();

        // A null result takes the plain GridView path below.
        final ResettableGridView resizableGridView = CastUtils.castTo(mGridView, ResettableGridView.class);

        // Update UI elements if full-grid view present
        if (resizableGridView == null) {
            DLog.warn("Cannot reset sizes, as this is a generic GridView");
            mGridView.setColumnWidth(sizeSpec.getWidth());
            mGridView.setNumColumns(numColumns);
        } else {
            DLog.dev("Setting view sizes for custom ResizableGridView");
            mGridView.setNumColumns(mGridConfigFactory.getNumColumns());
            // The resettable grid receives width, height and column count together. The plain path
            // sets only the column width and count.
            resizableGridView.resetGridSizes(sizeSpec.getWidth(), sizeSpec.getHeight(), numColumns);
        }
    }

    /**
     * Initializes the grid configuration.
     */
    protected final void initializeGrid() {
        // Reads orientation from the current configuration; then clears the adapter.
        resetGrid(getResources().getConfiguration().orientation);
        mGridAdapter.reset();
    }

    /**
     * Makes a request for the current, next and previous pages of element data.
     */
    private void requestMoreItems() {
        // No requests while paused; pending ones are dropped in onPauseAfterInject().
        if (!isPaused()) {
            int currentIndex = mGridView.getFirstVisiblePosition();
            int pageSize = getPageSize();
            mPagedRequestManager.makeRequestForItem(currentIndex);
            mPagedRequestManager.makeRequestForItem(currentIndex + pageSize);
            // The previous page is clamped at 0. Example: index 10 with page size 25 requests 0
            // rather than -15. The next page is not clamped.
            mPagedRequestManager.makeRequestForItem(Math.max(0, currentIndex - pageSize));
        }
    }

    @Override
    public void onIntermediateResultsReceived(final PagedResponse<T> response) {
        DLog.devf("Received intermediate results of size %d", response.getSize());
        final BaseGridActivity<T> act = this;
        // Results may arrive off the UI thread, so both adapter and view updates are posted. The
        // adapter must be updated before updateUI() notifies or completes it.
        act.runOnUiThread(new Runnable() {
            public void run() {
                act.updateAdapterWithResults(response);
                // False indicates that we have not finished receiving all the data yet,
                // so the grid view will not get completely populated.
                act.updateUI(false, response);
            }
        });

    }

    @Override
    public void onLastResultsReceived(final PagedResponse<T> response) {
        DLog.devf("Received final results of size %d", response.getSize());
        final BaseGridActivity<T> act = this;
        act.runOnUiThread(new Runnable() {
            public void run() {
                act.updateAdapterWithResults(response);
                // True indicates that we have finished receiving all the data, so the grid
                // view will get completely populated.
                act.updateUI(true, response);
            }
        });

    }

    @Override
    public void onError(final PagedResponse<T> response) {
        // Receives only the failing page's start index; which path is taken depends on whether it
        // is the first page.
        handlePageLoadServiceFailure(response.getStartIndex());
    }

    /**
     * The resolution factor to apply to grid images.
     * 
     * @return the configured image resolution factor for grid images.
     */
    protected float getImageResolutionFactor() {
        return mImageMemoryConfig.getImageResolutionFactor(ImageMemoryConfig.ImageWidget.GRID);
    }

    /**
     * Save data that is needed to load the cover art later.
     * 
     * @param model
     *            model object with the right data
     * @param sizeSpec
     *            to be used for the view
     * @param position
     *            in the model
     */
    protected void setCoverArtDataAt(final CoverArtTitleModel model, final ImageSizeSpec sizeSpec, final int position) {
        CoverArtViewModel viewModel = new CoverArtViewModel(model);
        // Size is scaled by the grid image resolution factor before the model is stored.
        viewModel.setSize(sizeSpec, getImageResolutionFactor());
        mGridAdapter.put(position, viewModel);
    }

    /**
     * Update the UI after the data was received.
     * 
     * @param finishedReceivingResults
     *            True if this is the last set of data that this grid needs to show, false
     *            otherwise.
     */
    protected final void updateUI(final boolean finishedReceivingResults, final PagedResponse<T> response) {
        // If this was the first time receiving results, we must call the onGridDataReceived
        // and onDataReceived methods
        if (!mInitialCallHasCompleted) {
            onGridDataReceived();
            onDataReceived();
        }
        mInitialCallHasCompleted = true;

        int responseSize = response.getSize();

        // Update the adapter differently depending if this is the last update we will get.
        if (finishedReceivingResults) {
            // A null result list contributes no items. Example: start 50 with 20 results gives 70;
            // start 50 with null results gives 50.
            int maxAmount = response.getStartIndex() + (response.getResults() == null ? 0 : responseSize);
            mGridAdapter.setCompleted(maxAmount);
            // We need to tell the cache policy about this update as well.
            mDrawableCachePolicy.apply(getCurrentContentType()).onDataChange(mGridView);
        } else {
            // An empty intermediate page does not notify the adapter or cache policy.
            if (responseSize > 0) {
                mGridAdapter.notifyDataSetChanged();
                mDrawableCachePolicy.apply(getCurrentContentType()).onDataChange(mGridView);
            }
        }
    }

    /**
     * Handle failures.
     * <ul>
     *   <li>If this is the first request made, a dialog notifying the user about the failure will be displayed</li>
     *   <li>For all pages after the first request, the failure will be silently reported.
     * </ul>
     *
     * @param pageStartIndex The start index of the page at which the failure occurred.
     */
    private void handlePageLoadServiceFailure(final int pageStartIndex) {
        // Only a failure of the page starting at 0 reaches the user. Later pages are only logged,
        // leaving already loaded items on screen.
        if (pageStartIndex > 0) {
            DLog.warnf("Received an error while requesting page starting at %d", pageStartIndex);
            return;
        }
        
        // If we're still waiting to receive the first set of results, notify the user
        // about the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoadingSpinner().hide();
                onGridDataLoadingFailed();
            }
        });
    }

    /**
     * Handles the scenario in which the grid fails to load for the first page.
     */
    protected void onGridDataLoadingFailed() {
        ErrorCodeHandlerBuilder.create(this).setRetryAction(mOnErrorRetryListener)
            .setPostAction(new ActivityDismissAction(this))
            .build(ServiceResponseStatus.INVALID_SERVICE_RESPONSE_ERROR)
            .showDialog();
    }

    private final PostErrorMessageAction mOnErrorRetryListener = new PostErrorMessageAction() {
        @Override
        public void doAction() {
            reloadActivity();
        }
    };

    /**
     * Reload the activity after something goes wrong
     */
    protected abstract void reloadActivity();

    /**
     * Click handler that launches the browse screen for the current content type.
     */
    private final OnClickListener mBrowseClickListener = Clickstream.newOnClickListener(new OnClickListener() {
        public void onClick(final View v) {
            // The content type is read at click time, while the button text below is fixed when
            // configured.
            launchBrowseForContentType(getCurrentContentType(), v);
        }
    });

    /**
     * Listener that initiates an update to the displayed library when the user scrolls.
     */
    private final AbsListView.OnScrollListener mCachingPolicy = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
            // Scroll events are ignored until the first results arrive. This also keeps
            // requestMoreItems() from running before the request manager has been created in
            // onCreateAfterInject.
            if (!mInitialCallHasCompleted) {
                return;
            }
            // Negative first positions are not recorded.
            if (firstVisibleItem >= 0) {
                mLastFirstScrollPosition = firstVisibleItem;
            }

            // Once the user has scrolled away from the top, image load time is no longer measured.
            if (mGridView.getFirstVisiblePosition() > 0) {
                // The user has scrolled away from the top, so stop tracking image load time.
                mLoadtimeMetricTracker.reportComplete();
            }

            requestMoreItems();
            GridCachePolicy currentPolicy = mDrawableCachePolicy.apply(getCurrentContentType());
            // Let the caching policy follow the scroll position
            currentPolicy.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    /**
     * Extend this abstract method to return the appropriate size of the GridAdapter. This
     * will typically depend on the content type.
     */
    protected abstract int getAdapterSizeGuess();

    /**
     * Extend this abstract method to return the page size of the PagedRequestManager. This
     * will typically depend on the content type.
     */
    protected abstract int getPageSize();

    /**
     * Gets the content type corresponding to the data loaded at the current moment.
     */
    protected abstract ContentType getCurrentContentType();

    /**
     * Gets the PagedRequestManagerConfig, so subclasses can override to provide their own
     * custom configs if need be.
     */
    protected abstract PagedRequestManagerConfig getPagedRequestManagerConfig();

    /**
     * Get a handle to the formatter of tile ref markers.
     * @return The formatter necessary for creating tile ref markers.
     */
    protected abstract RefMarkerFormatter getTileRefMarkerFormatter();

    /**
     * Updates the adapter with a set of results.
     */
    protected abstract void updateAdapterWithResults(final PagedResponse<T> response);

    /**
     * Called as soon as grid data is received from the service.
     * 
     * If implemented, this should include UI-related tasks for the class that extends this
     * activity. For example, you might want to call {@link BaseActionBarActivity#onScrollableBodyChanged}
     * and hide the loading spinner in this method.
     */
    protected abstract void onGridDataReceived();

    /**
     * Launches the browse screen for a particular content type. 
     * Subclasses may choose to tweak this functionality.
     * @param contentType content type to browse
     * @param v view that was clicked
     */
    protected void launchBrowseForContentType(ContentType contentType, View v) {
        LinkToBrowseAction action = new LinkToBrowseAction();
        action.setContentType(contentType);
        mLinkActionResolver.newClickListener(action).onClick(v);
    }

    /**
     * Configures the browse button to launch the browse screen for the current content type.
     * @param button Button view to configure
     */
    protected void setBrowseButton(Button button) {
    	boolean isMovies = ContentType.MOVIE.equals(getCurrentContentType());

    	button.setOnClickListener(mBrowseClickListener);
    	button.setText(isMovies ? getString(R.string.empty_grid_button_browse_movies)
    	                        : getString(R.string.empty_grid_button_browse_tv));
    }
    
    /**
     * Defines the layout file containing the grid view. 
     * Extending classes should implement this method.
     */
    protected abstract void setContentView();

    /**
     * Create the drawable cache policy and all caches.
     */
    private void createDrawableCachePolicy() {
        // Reads mGridConfigFactory, so it depends on postInjectionInitializeInBackground() having
        // already set it.
        final SicsCacheConfig movieSicsCacheConfig = createCacheConfigBuilder(ContentType.MOVIE, MOVIE_CACHE_NAME).build();
        final SicsCacheConfig tvSicsCacheConfig = createCacheConfigBuilder(ContentType.SEASON, TV_CACHE_NAME).build();

        final GridCachePolicy movieCachePolicy = DrawableCachePolicyFactory
                .createGridPolicy(this, movieSicsCacheConfig);
        final GridCachePolicy tvCachePolicy = DrawableCachePolicyFactory.createGridPolicy(this,
            tvSicsCacheConfig);

        // Any content type other than MOVIE, including SEASON, maps to the TV policy. Both
        // policies are built once here and reused for the activity's lifetime.
        this.mDrawableCachePolicy = new Function<ContentType, GridCachePolicy>() {
            @Override
            public GridCachePolicy apply(final ContentType f) {
                return ContentType.MOVIE == f ? movieCachePolicy : tvCachePolicy;
            }
        };
    }

    /**
     * Creates a SicsCacheConfig for the given {@code contentType}, with a suitable {@code cacheName}.
     */
    protected SicsCacheConfig.Builder createCacheConfigBuilder(final ContentType contentType, final String cacheName) {
        GridConfiguration gridConfig = mGridConfigFactory.getConfiguration(contentType);

        int cachedRowCount = mSicsCacheServerConfig.getCachedRowCount(contentType);

        // Cache size is the configured number of rows of images in landscape mode.
        final int cacheSize = gridConfig.getNumColumnsLandscape() * cachedRowCount;
        final SicsErrorHandler.Factory sicsErrorHandlerFactory = SicsObserverActions.createSicsErrorHandlerFactory();

        SicsCacheConfig.Builder cacheConfigBuilder = SicsCacheConfig.newBuilder()
                .setCacheName(cacheName)
                .setAvailableCacheSize(cacheSize)
                .setMaxImageWidth(gridConfig.getDownloadSizeSpec().getWidth())
                .setMaxImageHeight(gridConfig.getDownloadSizeSpec().getHeight())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setThreadingModel(getSicsThreadingModel())
                .setErrorHandlerFactory(sicsErrorHandlerFactory);

        return cacheConfigBuilder;
    }

    /**
     * Creates a drawable supplier, making sure it always uses the correct cache policy.
     */
    private final void createDrawableSupplier() {
        GridCachePolicy moviePolicy = mDrawableCachePolicy.apply(ContentType.MOVIE);
        DrawableSupplier movieSupplier = mDrawableSupplierFactory.newSupplier(moviePolicy, true);
        GridCachePolicy tvPolicy = mDrawableCachePolicy.apply(ContentType.SEASON);
        DrawableSupplier tvSupplier = mDrawableSupplierFactory.newSupplier(tvPolicy, true);
        mDrawableSupplier = new CompositeDrawableSupplier(movieSupplier, tvSupplier);
    }

    /**
     * Utility class to forward a {@link DrawableSupplier} to the supplier that matches
     * {@code setContentType()}.
     */
    final class CompositeDrawableSupplier implements DrawableSupplier {

        private final DrawableSupplier mMovieDrawableSupplier;
        private final DrawableSupplier mTvDrawableSupplier;
        private DrawableSupplier mCurrent;

        CompositeDrawableSupplier(final DrawableSupplier movieDrawableSupplier, final DrawableSupplier tvDrawableSupplier){
            mMovieDrawableSupplier = movieDrawableSupplier;
            mTvDrawableSupplier = tvDrawableSupplier;
        }

        public void setContentType(final ContentType type) {
            // Any type other than MOVIE selects the TV supplier. get() dereferences mCurrent, so
            // this must run before the first image request; resetGrid() does this.
            mCurrent = ContentType.MOVIE == type ? mMovieDrawableSupplier : mTvDrawableSupplier;
        }

        @Override
        public Drawable get(final IFileIdentifier url, final DrawableAvailabilityListener availabilityListener) {
            return mCurrent.get(url, availabilityListener);
        }

        @Override
        public Drawable get(final ImageViewModel image, final DrawableAvailabilityListener availabilityListener) {
            return mCurrent.get(image, availabilityListener);
        }
    }

}
