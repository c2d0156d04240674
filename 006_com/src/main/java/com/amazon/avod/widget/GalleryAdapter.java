package com.amazon.avod.widget;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.loadlistener.LoadEventListening;
import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.RatingsBadgeOptions;
import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.AccessibilityDescriptionUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CollectionChangeManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.UniqueListChangeManager;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Provides cover art views for a {@code Gallery}.
 */
public class GalleryAdapter extends ArrayAdapter<CoverArtViewModel>
    implements LoadEventListening, BusyAdapter, CommonGalleryAdapter, RotationVolatile {
    /**
     * Used by callers of the GalleryAdapter class to get information on when data set updates occur, which is useful
     * since the adapter by definition is always one update cycle behind the latest update due to its async update
     * decoding.
     */
    public interface UpdateListener {
        /**
         * Called immediately after data has been set.
         * @param commitResult The result of the update.
         */
        void onUpdated(CollectionChangeManager.CommitResult<CoverArtViewModel> commitResult);
    }

    /**
     * Stored as the R.id.viewHolder tag of each inflated view, so a reused view does not need to
     * look up its cover view again.
     */
    public static class GalleryItemViewHolder {
        public final BadgeableCoverView coverView;

        public GalleryItemViewHolder(final BadgeableCoverView coverView) {
            this.coverView = coverView;
        }

        public RatingsBadgeOptions getRatingsBadgeOptions() {
            return (RatingsBadgeOptions) coverView.getBadgeOptions(RatingsBadgeOptions.class);
        }
    }

    /**
     * Turns title lists into view models off the UI thread and posts only changed commits back to
     * the adapter. Not thread safe: its methods are meant to be called from one thread.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class GalleryAdapterUpdateManager {
        private final List<Future<?>> mAllScheduledTasks =
                Lists.newLinkedList();
        private final GalleryAdapter mAdapter;
        private final ExecutorService mExecutor;
        private final UniqueListChangeManager<CoverArtViewModel> mItemSetChangeManager;

        public GalleryAdapterUpdateManager(final String name, final GalleryAdapter adapter) {
            mAdapter = Preconditions.checkNotNull(adapter, "GalleryAdapter was null!");
            mExecutor = NamedExecutors.newSingleThreadExecutor(name);
            mItemSetChangeManager = UniqueListChangeManager.newInstance();
        }

        @VisibleForTesting
        public GalleryAdapterUpdateManager(
                final ExecutorService executor,
                final GalleryAdapter adapter,
                final UniqueListChangeManager<CoverArtViewModel> itemSetChangeManager) {
            mAdapter = Preconditions.checkNotNull(adapter, "GalleryAdapter was null!");
            mExecutor = executor;
            mItemSetChangeManager = itemSetChangeManager;
        }

        public void tryUpdateItemSetManager(final List<CoverArtTitleModel> titles) {
            if (mExecutor.isShutdown()) {
                DLog.warn("Gallery adapter already shutdown; not updating it");
            } else {
                // With a single-thread executor, updates commit one at a time in submission order.
                // Futures stay in the list until clear or shutdown.
                mAllScheduledTasks.add(mExecutor.submit(createUpdateRunnable(titles)));
            }
        }

        private Runnable createUpdateRunnable(final List<CoverArtTitleModel> titles) {
            return new Runnable() {
                @Override
                public void run() {
                    final List<CoverArtViewModel> viewModels = obtainViewModelsFromTitleModels(titles);

                    final CollectionChangeManager.OrderedCommitResult<CoverArtViewModel> commitResult =
                            mItemSetChangeManager.replaceAndCommit(viewModels);

                    // Runs on the worker thread. Only a commit that changed the data set is posted
                    // to the UI thread.
                    if (commitResult.hasDataSetChanged()) {
                        mAdapter.synchronousUpdateAdapter(mItemSetChangeManager.getCurrentItems(), commitResult);
                    }
                }
            };
        }

        public void clear() {
            cancelAllTasks();
            mItemSetChangeManager.clear();
        }

        public void shutdown() {
            cancelAllTasks();
            mItemSetChangeManager.clear();
            // After this, tryUpdateItemSetManager drops every new title list with a warning.
            mExecutor.shutdownNow();
        }

        private void cancelAllTasks() {
            for (Future<?> task : mAllScheduledTasks) {
                // Interrupts a task that is already running. An update that has already been
                // posted to the UI thread is still applied.
                task.cancel(true);
            }
            mAllScheduledTasks.clear();
        }
        private List<CoverArtViewModel> obtainViewModelsFromTitleModels(final List<CoverArtTitleModel> titles) {
            final List<CoverArtViewModel> viewModels = Lists.newArrayList();
            for (CoverArtTitleModel title : titles) {
                final CoverArtViewModel viewModel = new CoverArtViewModel(title);
                viewModels.add(viewModel);
            }
            return viewModels;
        }

    }

    private static final String TRACE_MARKER_REFETCH_IMAGE_FOR_VIEW =
        "GalleryAdapter:refetchImageForView";
    private static final String TRACE_MARKER_GET_VIEW = "GalleryAdapter:GetView";
    /**
     * Larger than any real width, so the first laid-out item always replaces it.
     */
    private static final int MIN_ITEM_WIDTH_INITIAL_VALUE = Integer.MAX_VALUE;
    /**
     * Always true, so an uncached image with a URL always starts the load timeout.
     */
    private final boolean mWaitForImagesToLoad = true;
    private final CarouselCache mImageCache;
    private final ImageMemoryConfig mImageMemoryConfig;
    private final PlaceholderImageCache mPlaceholderLoader = PlaceholderImageCache.getInstance();
    private LoadEventListener mGalleryLoadEventListener;
    private int mGalleryHeightId;
    private BusyCause mBusyCause = BusyCause.NONE;
    private boolean mIsInfinite = true;
    private boolean mIsGalleryLoaded = false;
    private int mCoverArtLoaded = 0;
    private int mMinItemWidth = MIN_ITEM_WIDTH_INITIAL_VALUE;
    private UpdateListener mUpdateListener;
    private RefMarkerFormatter mRefMarkerFormatter;
    private final ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(final View parent, final View child) {
        }
        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            mAttachedViews.remove(child);
            // A child removed from the gallery becomes available for reuse through getConvertView.
            mUnAttachedViews.add(child);
        }
    };
    private ViewGroup mParentView;
    private final Set<GalleryItemViewHolder> mViewHolders = Sets.newHashSet();

    private WidgetScreenStateListener.ScreenState mScreenState = WidgetScreenStateListener.ScreenState.OFF;
    private final LoadEventListener mGalleryLoadedListener = new LoadEventListener() {

        @Override
        public void onLoad() {
            mCoverArtLoaded++;

            // Loads are counted against however many children the parent holds right now. With no
            // parent yet the count only grows, and only the timeout can report the gallery as
            // loaded.
            if ((mParentView != null) && (mCoverArtLoaded >= mParentView.getChildCount())) {
                stopLoadCoverArtTimeout();
                reportGalleryLoaded();
            }
        }
    };
    /**
     * Bound to the main looper so the timeout runs on the UI thread, the same thread as getView,
     * which starts it.
     */
    private final Handler mLoadCoverArtTimeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable mOnLoadCoverArtTimeout = new Runnable() {
        @Override
        public void run() {
            reportGalleryLoaded();
        }
    };

    private final GalleryAdapterUpdateManager mAdapterUpdateManager;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final NitroController mNitroController;
    private final Set<View> mUnAttachedViews = Sets.newHashSet();
    private final BiMap<Integer, View> mAttachedViews = HashBiMap.create();
    private final long mGalleryLoadingTimeoutPerImageMillis;
    private BadgeWidgetContext.WidgetContext mGalleryWidgetContext = BadgeWidgetContext.WidgetContext.CAROUSEL;

    /**
     * Simple constructor for this class.
     * @param context The activity this adapter runs in.
     * @param imageCache ImageCache holding borrowed CoverArt images.
     * @param imageMemoryConfig Image scale and download size config data
     */
    public GalleryAdapter(
            final Context context,
            final CarouselCache imageCache,
            final ImageMemoryConfig imageMemoryConfig,
            final NitroController nitroController) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0);

        mImageCache = imageCache;
        mImageMemoryConfig = imageMemoryConfig;

        final Resources resources = context.getResources();
        mGalleryLoadingTimeoutPerImageMillis =
            resources.getInteger(R.integer.gallery_loading_timeout_per_image_millis);

        // The image cache's string form is used only to name the worker thread.
        mAdapterUpdateManager = new GalleryAdapterUpdateManager("GalleryAdapter_" + imageCache.toString(), this);
        mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();
        mNitroController = nitroController;
    }

    public void setUpdateListener(final UpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public void setTitleModels(final List<CoverArtTitleModel> titles) {
        mAdapterUpdateManager.tryUpdateItemSetManager(titles);
    }

    // Called from the update manager's worker thread; the actual update is posted to the UI thread.
    public void synchronousUpdateAdapter(
            final List<CoverArtViewModel> currentItems,
            final CollectionChangeManager.OrderedCommitResult<CoverArtViewModel> commitResult) {
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                updateAdapter(currentItems, commitResult);
            }
        });
    }

    private void updateAdapter(
            final List<CoverArtViewModel> currentItems,
            final CollectionChangeManager.OrderedCommitResult<CoverArtViewModel> commitResult) {

        // Many changes are made in this method; suppress the per-change notifications so that
        // intermediate data set states are not propagated to the view.
        setNotifyOnChange(false);

        // A re-order is handled by rebuilding the whole list; otherwise only the removed and
        // added items are applied.
        if (commitResult.hasItemsChangedOrder()) {
            // clearInternal is used rather than clear, because clear would also cancel updates
            // still queued on the worker. The view recycler and load tracking are reset along with
            // the list, and the whole current list is then appended in its new order.
            clearInternal();
            addViewModels(currentItems);
        } else {
            // Load counting restarts because the visible children may change; the view recycler is
            // kept.
            resetGalleryLoadTracking();
            // Removals go before additions so that each added item's layout position, taken from
            // getItemCount(), is the index it really takes. Added items are always appended at the
            // end.
            final Set<CoverArtViewModel> removed = commitResult.getRemovedItems();
            removeViewModels(removed);

            final Set<CoverArtViewModel> added = commitResult.getAddedItems();
            addViewModels(added);
        }

        if (mUpdateListener != null) {
            mUpdateListener.onUpdated(commitResult);
        }
    }

    private void addViewModels(final Collection<CoverArtViewModel> models) {
        for (CoverArtViewModel model : models) {
            // The size is assigned before the item is added, and getItemCount() here is the index
            // the item is about to take.
            updateGalleryLayoutItem(model, getItemCount());
            add(model);
        }
    }

    private void removeViewModels(final Collection<CoverArtViewModel> models) {
        for (CoverArtViewModel model : models) {
            remove(model);
        }
    }

    /**
     * Returns the number of items to page over. This must be used over getCount(), as the latter
     * returns an arbitrarily large number.
     */
    @Override
    public int getItemCount() {
        return super.getCount();
    }

    /**
     * Returns an artificially high number as the required count to allow the underlying
     * Gallery to loop around.
     */
    @Override
    public int getCount() {
        int count = getItemCount();

        if ((count != 0) && shouldBeInfinite()) {
            // In an effort to emulate infinite scrolling, this never returns
            // the actual count.
            count = 10000000;
        }

        return count;
    }

    /**
     * Returns the view model based on the current position.
     *
     * @param position Position in the gallery.
     */
    @Override
    public CoverArtViewModel getItem(final int position) {
        return super.getItem(getItemPosition(position));
    }

    /**
     * Returns the position of the item in the underlying list of data.
     *
     * @return Item ID in the gallery
     */
    @Override
    public long getItemId(final int position) {
        return getItemPosition(position);
    }

    @Override
    public void resetLoadingStatus() {
        resetGalleryLoadTracking();
    }

    /**
     * Gets the actual position of the requested item in the underlying data.
     * @param position Position in the gallery.
     * @return The true position in the underlying data (where the gallery may be looping).
     */
    @Override
    public int getItemPosition(final int position) {
        // Maps a looping gallery position onto the real list. With 3 items, gallery position 7
        // maps to 1. An empty list maps every position to 0, so the modulo never gets a zero
        // divisor. Positions already in range map to themselves, which is why getView and getItem
        // can both apply the mapping.
        return (getItemCount() == 0) ? 0 : GeneralUtils.modulo(position, getItemCount());
    }

    @Override
    public IFileIdentifier getFileIdentifierForItemPosition(final int position) {
        // Unlike getItem, this indexes the underlying list directly, so the position must already
        // be an item position from 0 to getItemCount() - 1.
        return (getItemCount() == 0)
                ? null
                : super.getItem(position).getUrlIdentifier();
    }

    public void handleDataSetChanged(final CollectionChangeManager.CommitResult<CoverArtViewModel> items) {
        // The cache is notified just prior to calling notifyDataSetChanged().
        mImageCache.beforeDataSetChanged(items);
        // The cache has to see the change before the views are rebound.
        super.notifyDataSetChanged();
    }

    @Override
    public void handleRotate(final Context context) {
        mImageCache.activateWhenReady(true);
        super.notifyDataSetChanged();
    }

    /**
     * Converts an existing view from a {@code Gallery} or creates a new one to use inside a
     * {@code Gallery}. Then updates the view with the new cover art image.
     *
     * {@inheritDoc}
     *
     * @param galleryPosition Index of the item within the gallery
     * @param convertView the old view to reuse
     * @param parent Widget that this view will be attached to.
     * @return A view reused from an existing one, or a newly inflated one
     */
    @Override
    public View getView(final int galleryPosition, final View convertView, final ViewGroup parent) {
        Profiler.beginTrace(TRACE_MARKER_GET_VIEW, 2);
        final int itemPosition = getItemPosition(galleryPosition);
        final CoverArtViewModel item = getItem(itemPosition);

        View view = null;
        GalleryItemViewHolder viewHolder = null;
        // Setting the hierarchy listener replaces any listener the parent had, so it is only done
        // when the parent changes. mParentView is also what load tracking counts children against.
        if (mParentView != parent) {
            parent.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        }
        mParentView = parent;

        // Determine a view to convert
        final View mayBeConvertView = getConvertView(parent, galleryPosition);
        // Grab the GalleryItemViewHolder or create one if needed
        boolean initializeRatingsBadgeView = false;
        // The convertView argument is not used; reused views come only from the pool of removed
        // children. A pooled view without a view holder is dropped from the pool and a new one is
        // inflated.
        if ((mayBeConvertView != null) && (null != getViewHolder(mayBeConvertView))) {
            view = mayBeConvertView;
            viewHolder = getViewHolder(mayBeConvertView);
        } else {
            // Inflate a view, placing the coverArt within a background padded frame.
            view = ProfiledLayoutInflater.from(getContext()).inflate(R.layout.avod_image_view_padded, /* root= */ null);
            final BadgeableCoverView coverView = view.findViewById(R.id.Image);
            viewHolder = new GalleryItemViewHolder(coverView);
            BadgeableCoverViewUtils.enableGestureDetection(viewHolder.coverView);
            attachViewHolder(view, viewHolder);
            // Every inflated holder is kept so that later screen state changes reach it.
            mViewHolders.add(viewHolder);
            initializeRatingsBadgeView = true;
        }

        final ImageSizeSpec imageSize = item.getImageSize();

        BadgeableCoverViewUtils.updateCoverViewToSize(viewHolder.coverView, imageSize);
        AccessibilityDescriptionUtils.setCoverArtDescription(view, item.getTitleModel());

        addViewToCache(view, galleryPosition);

        attachRefMarker(view, galleryPosition);

        loadCoverArtImage(
                parent,
                viewHolder.coverView,
                item);

        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            BadgeableCoverViewUtils.applyPrimeHdBadge(item.getTitleModel(), viewHolder.coverView);
        }

        BadgeableCoverViewUtils.addRatingsBadge(item, viewHolder.coverView, mGalleryWidgetContext);
        // Only a newly created holder needs the current screen state here; existing holders
        // already received every change through onScreenStateChange.
        if (initializeRatingsBadgeView && null != viewHolder.getRatingsBadgeOptions()) {
            viewHolder.getRatingsBadgeOptions().onScreenStateChange(mScreenState);
        }
        mNitroController.setUpForSipping(view, item.getTitleModel(), viewHolder.coverView);

        Profiler.endTrace(TRACE_MARKER_GET_VIEW, 2);
        return view;
    }

    @Override
    public void onScreenStateChange(final WidgetScreenStateListener.ScreenState screenState) {
        // Nothing is sent when the state is unchanged; otherwise every holder ever created is
        // updated.
        if (mScreenState != screenState) {
            mScreenState = screenState;
            for (GalleryItemViewHolder holder : mViewHolders) {
                if (holder.getRatingsBadgeOptions() != null) {
                    holder.getRatingsBadgeOptions().onScreenStateChange(mScreenState);
                }
            }
        }
    }


    @Override
    public void removeImageForView(final View coverArtChild, final int galleryPosition) {
        // The count check keeps the position wrapping in getItem away from an empty list.
        // Positions at or past the count still wrap.
        if (galleryPosition < 0 || getItemCount() == 0) {
            // invalid position or empty data set
            return;
        }
        // Grab the GalleryItemViewHolder
        final GalleryItemViewHolder viewHolder = getViewHolder(coverArtChild);
        final CoverArtViewModel item = getItem(galleryPosition);
        BadgeableCoverViewUtils.setToCoverPlaceholder(
                mPlaceholderLoader,
                viewHolder.coverView,
                BadgeWidgetContext.WidgetContext.CAROUSEL,
                item);
    }

    @Override
    public void refetchImageForView(final ViewGroup parent, final View coverArtChild, final int galleryPosition) {
        Profiler.beginTrace(TRACE_MARKER_REFETCH_IMAGE_FOR_VIEW, 2);
        // The trace is ended on this early exit too, so begin and end calls stay balanced.
        if (galleryPosition < 0 || getItemCount() == 0) {
            // invalid position or empty data set
            Profiler.endTrace(TRACE_MARKER_REFETCH_IMAGE_FOR_VIEW, 2);
            return;
        }
        // Grab the GalleryItemViewHolder
        final GalleryItemViewHolder viewHolder = getViewHolder(coverArtChild);

        loadCoverArtImage(parent, viewHolder.coverView, getItem(galleryPosition));
        Profiler.endTrace(TRACE_MARKER_REFETCH_IMAGE_FOR_VIEW, 2);
    }

    private void loadCoverArtImage(
            final ViewGroup parent,
            final BadgeableCoverView coverArt,
            final CoverArtViewModel item) {
        // Attach the cached cover art image if it is available.
        final LoadEventListener coverArtLoadListener = createLoadListenerForCoverArtView(coverArt);

        final boolean coverArtSet = mImageCache.attachImageToGalleryChildViewIfAvailable(
                coverArt,
                item,
                coverArtLoadListener);

        if (!coverArtSet) {
            BadgeableCoverViewUtils.setToCoverPlaceholder(
                    mPlaceholderLoader,
                    coverArt,
                    BadgeWidgetContext.WidgetContext.CAROUSEL,
                    item);
            if (TextUtils.isEmpty(item.getFixedSizeImageUrl())) {
                // If URL is not available, do not add to load tracking because we are
                // not going to get a callback. Simply report load complete instead.
                mGalleryLoadedListener.onLoad();
            } else if (mWaitForImagesToLoad) {
                trackGalleryLoading(parent);
            }
        }
    }

    private void trackGalleryLoading(final ViewGroup parent) {
        if (!mIsGalleryLoaded && parent != null) {
            // Allow a fixed time per child view, plus one.
            final long timeoutMillis = (parent.getChildCount() + 1) * mGalleryLoadingTimeoutPerImageMillis;

            restartGalleryLoadingTimeout(timeoutMillis);
        }
    }

    private LoadEventListener createLoadListenerForCoverArtView(final BadgeableCoverView coverArtView) {
        return new LoadEventListener() {
            @Override
            public void onLoad() {
                BadgeableCoverViewUtils.removePlaceholderTextBadge(coverArtView);
                mGalleryLoadedListener.onLoad();
            }
        };
    }

    private void restartGalleryLoadingTimeout(final long timeoutMillis) {
        // All Messages and Callbacks are removed from the Handler before this
        // Runnable is added again to the message queue. If we do not stop current
        // timeout, it risks being triggered and gallery incorrectly loaded before
        // this new timeout completes.
        stopLoadCoverArtTimeout();
        mLoadCoverArtTimeoutHandler.postDelayed(mOnLoadCoverArtTimeout, timeoutMillis);
    }

    private void stopLoadCoverArtTimeout() {
        // Passing null removes every callback and message on this handler, which only ever holds
        // the timeout runnable.
        mLoadCoverArtTimeoutHandler.removeCallbacksAndMessages(null);
    }

    private void reportGalleryLoaded() {
        // Reports at most once, until resetGalleryLoadTracking or updateGalleryLayout clears the
        // flag, so the load counter and the timeout never both notify the listener.
        if (!mIsGalleryLoaded) {
            mIsGalleryLoaded = true;
            if (mGalleryLoadEventListener != null) {
                mGalleryLoadEventListener.onLoad();
            }
        }
    }

    /** Setter for LoadEventListener. */
    @Override
    public void setOnLoadListener(final LoadEventListener listener) {
        mGalleryLoadEventListener = listener;
    }

    /**
     * Returns the ASIN based on the current position.
     *
     * @param position Position in the gallery.
     */
    public String getAsinFromItem(final int position) {
        final CoverArtViewModel item = getItem(position);
        // An empty ASIN is returned as null, never as an empty string.
        return (item != null && !TextUtils.isEmpty(item.getTitleModel().getAsin()))
            ? item.getTitleModel().getAsin() : null;
    }

    public int getItemWidth(final int position) {
        final CoverArtViewModel item = getItem(position);
        return item.getImageSize().getWidth();
    }

    public int getMinItemWidth() {
        return mMinItemWidth;
    }

    /**
     * Sets sizes and memory footprint for cover art images. Invokes updateGalleryLayoutItem() on
     * the object provided by your child class overriding that method.
     */
    public void updateGalleryLayout() {
        // Restarting from Integer.MAX_VALUE lets the first item set the minimum. With no items,
        // getMinItemWidth keeps returning Integer.MAX_VALUE.
        mMinItemWidth = MIN_ITEM_WIDTH_INITIAL_VALUE;
        mIsGalleryLoaded = false;

        // Positions here are already in range, so getItem's wrapping leaves them unchanged.
        for (int itemPos = 0; itemPos < getItemCount(); itemPos++) {
            updateGalleryLayoutItem(getItem(itemPos), itemPos);
        }
    }

    /**
     * Implement this method in your child class if you need to have the images have different sizes.
     * @param item The cover art view model
     */
    protected void updateGalleryLayoutItem(final CoverArtViewModel item, final int itemPosition) {
        final Context context = this.getContext();

        // First, choose an appropriate resource based on whether the carousel item is a movie or TV
        final boolean isMovie = ContentType.isMovie(item.getTitleModel().getContentType());
        final int fallbackImageId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;

        // Determine the aspect ratio (as a value width/height) of the drawable resource
        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        // The width comes from the placeholder drawable's proportions, not from the cover art, so
        // at a given height all movies share one width and all TV items share another.
        final float aspectRatio = aspectRatioCache.getAspectRatio(context.getResources(), fallbackImageId);

        // Calculate the dimensions of the cover art
        final float imageResolutionFactor = mImageMemoryConfig.getImageResolutionFactor(
                ImageMemoryConfig.ImageWidget.CAROUSEL);
        // mGalleryHeightId must be set before any item is laid out. Its default of 0 is not a
        // valid resource id, and the lookup would throw.
        final int imageHeight = context.getResources().getDimensionPixelSize(mGalleryHeightId);
        final ImageSizeSpec size = ImageSizeCalculator.calculateForFixedHeight(
                imageHeight,
                aspectRatio);

        // Assign those dimensions to the cover art view model, which tracks them as long as it exists
        item.setSize(
                size,
                imageResolutionFactor);

        // The minimum only ever shrinks here. Removed items do not raise it until
        // updateGalleryLayout recomputes it from scratch.
        if (size.getWidth() < mMinItemWidth) {
            mMinItemWidth = size.getWidth();
        }
    }

    @Override
    public void setBusyCause(final BusyCause busyCause) {
        mBusyCause = busyCause;
    }

    @Override
    public boolean isBusy() {
        return mBusyCause.isBusy();
    }

    public void attachViewHolder(final View parent, final GalleryItemViewHolder holder) {
        parent.setTag(R.id.viewHolder, holder);
    }

    public GalleryItemViewHolder getViewHolder(final View parent) {
        return CastUtils.castTo(parent.getTag(R.id.viewHolder), GalleryItemViewHolder.class);
    }

    public void resetViewRecycler() {
        mAttachedViews.clear();
        mUnAttachedViews.clear();
    }

    public View getConvertView(final ViewGroup parent, final int position) {
        View view = null;
        if (!mUnAttachedViews.isEmpty()) {
            final Iterator<View> iterator = mUnAttachedViews.iterator();
            view = iterator.next();
            iterator.remove();
        }
        return view;
    }

    public void addViewToCache(final View view, final int position) {
        // forcePut keeps the position-to-view map one-to-one: a view shown at a new position loses
        // its old entry, and a position keeps only its latest view.
        mAttachedViews.forcePut(position, view);
    }

    @Override
    public void clear() {
        mAdapterUpdateManager.clear();
        clearInternal();
    }

    private void clearInternal() {
        resetGalleryLoadTracking();
        resetViewRecycler();
        super.clear();
    }

    private void resetGalleryLoadTracking() {
        mIsGalleryLoaded = false;
        mCoverArtLoaded = 0;
    }

    public void setRefMarkerFormatter(final RefMarkerFormatter refMarkerFormatter) {
        mRefMarkerFormatter = refMarkerFormatter;
    }

    protected void attachRefMarker(final View view, final int galleryPosition) {
        if (mRefMarkerFormatter != null) {
            // The marker uses the item position, so every looped copy of the same item carries the
            // same marker.
            final int itemPosition = getItemPosition(galleryPosition);
            RefMarkerUtils.setRefMarker(view, mRefMarkerFormatter.apply(String.valueOf(itemPosition)));
        }
    }

    /**
     * @return Whether the gallery is 'infinitely' scrolling or otherwise.
     */
    protected final boolean shouldBeInfinite() {
        return mIsInfinite;
    }

    /**
     * Sets whether this adapter should be infinite or not.
     */
    public void setIsInfinite(final boolean isInfinite) {
        mIsInfinite = isInfinite;
    }

    public void shutdown() {
        // clear cancels pending updates and empties the list before the executor is stopped.
        clear();
        mAdapterUpdateManager.shutdown();
    }

    public void setGalleryHeightId(final int galleryHeightId) {
        mGalleryHeightId = galleryHeightId;
    }

    public void setWidgetContext(final BadgeWidgetContext.WidgetContext widgetContext) {
        mGalleryWidgetContext = widgetContext;
    }
}
