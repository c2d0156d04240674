/*
 * Drives the X-Ray music list card: it builds an image cache policy sized from server config,
 * wires an adapter, a drawable loader and scroll listeners onto the view's ListView, fills the
 * adapter from an X-Ray index, and shows the card scrolled to a chosen entry. The constructor runs
 * first, then initialize, which creates the adapter that setXrayIndex, canLaunch, launch,
 * reset-time scrolling and destroy all dereference. launch also reads the clickstream listener and
 * context set in initialize and the index stored by setXrayIndex. The adapter and cache policy
 * share state: the policy is handed the adapter and every scroll event, while the adapter's image
 * tracker is locked to the visible rows on each scroll.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.cache.policy.MultiImageGridCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.elements.XraySoundtrackAlbum;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.avod.widget.OnScrollListenerProxy;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.XrayFullMusicAdapter;
import com.amazon.avod.xray.card.view.XrayFullMusicView;
import com.amazon.avod.xray.card.view.util.XrayFullMusicRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XrayMusicViewModel;
import com.amazon.avod.xray.model.XrayMusicViewModelFactory;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * XrayFullMusicViewController encapsulates logic for handling the behavior of the music view in X-Ray.
 */
public class XrayFullMusicViewController extends XrayCardViewController<XrayFullMusicView> {

    /**
     * Name given to the SicsCacheConfig built in the constructor.
     */
    private static final String FULL_MUSIC_CACHE_NAME = "XrayFullMusicViewCache";
    private final XrayFullMusicAdapter.AdapterFactory mAdapterFactory;
    // Cache policy backing the images shown in the music list.
    private MultiImageGridCachePolicy mCachePolicy;
    /**
     * Created only in initialize, so it is null until initialize has run.
     */
    private XrayFullMusicAdapter mAdapter;

    private XrayMusicViewModelFactory mModelFactory;
    /**
     * Pixel size of one list icon; it caps the cache's image width and height and is passed to
     * every view model creation.
     */
    private final ImageSizeSpec mImageSizeSpec;
    private DrawableSupplierFactory mDrawableSupplierFactory;
    /**
     * Stored by setXrayIndex and read after the launch animation to build the page info.
     */
    private XrayIndex mXrayIndex;
    private XrayClickstreamContext mClickstreamContext;
    private ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener mClickstreamScrollListener;

    /**
     * Locks the adapter's image tracker to the rows currently on screen; it is reached through the
     * proxy installed in initialize, next to the cache policy and the clickstream listener.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Unused
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // A list that is empty or not yet laid out reports zero visible items, and that case
            // is skipped so the tracker is never locked to an empty range.
            if (visibleItemCount != 0) {
                mAdapter.lockInImageTracker(firstVisibleItem, visibleItemCount);
            }
        }
    };

    /**
     * Builds the model factory from the activity, marketplace and video ASIN, a default adapter
     * factory and the icon size read from resources, then delegates to the injectable constructor.
     */
    public XrayFullMusicViewController(@Nonnull final Activity activity,
                                       @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                                       @Nonnull final XrayFullMusicView detailsView,
                                       @Nonnull final ViewGroup viewParent,
                                       @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                       @Nonnull final MarketplaceManager marketplaceManager,
                                       @Nonnull final String videoAsin) {
        this(activity,
             xraySicsCacheContext,
                detailsView,
             viewParent,
             new XrayMusicViewModelFactory(activity, marketplaceManager, videoAsin),
             new XrayFullMusicAdapter.AdapterFactory(),
             getMusicImageSizeSpec(activity),
             drawableSupplierFactory);
    }

    // Exposed as a separate constructor so test code can inject its own dependencies
    @VisibleForTesting
    XrayFullMusicViewController(@Nonnull final Activity activity,
                            @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                            @Nonnull final XrayFullMusicView view,
                            @Nonnull final ViewGroup viewParent,
                            @Nonnull final XrayMusicViewModelFactory modelFactory,
                            @Nonnull final XrayFullMusicAdapter.AdapterFactory adapterFactory,
                            @Nonnull final ImageSizeSpec actorImageSize,
                            @Nonnull final DrawableSupplierFactory drawableSupplierFactory) {
        super(activity, view, viewParent);
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory);
        mImageSizeSpec = Preconditions.checkNotNull(actorImageSize);
        mModelFactory = Preconditions.checkNotNull(modelFactory);
        mAdapterFactory = Preconditions.checkNotNull(adapterFactory);

        // The cache budget is not fixed here; it is looked up from the server config for the
        // XRAY_IMAGE_LIST cache type.
        final int availableCacheSize = xraySicsCacheContext.getSicsServerConfig().getCacheSize(
                SicsCacheServerConfig.SicsCacheType.XRAY_IMAGE_LIST);

        // Images are stored under the context's disk path, bounded to the icon size, and given
        // EVICT_TO_DISK as hide eviction level, the same level reset uses.
        final SicsCacheConfig cacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(FULL_MUSIC_CACHE_NAME)
                .setAvailableCacheSize(availableCacheSize)
                .setImageCacheFilepath(xraySicsCacheContext.getDiskPath())
                .setMaxImageWidth(mImageSizeSpec.getWidth())
                .setMaxImageHeight(mImageSizeSpec.getHeight())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .setThreadingModel(xraySicsCacheContext.getThreadingModel())
                .build();
        mCachePolicy = DrawableCachePolicyFactory.createMultiImageGridCachePolicy(activity, cacheConfig);
    }

    /**
     * Initialize this music view controller.
     * @param clickstreamContext A context to support clickstream scroll tracking.
     * @param onJumpToTimeListener Listener to be invoked when a jump-to-time action is triggered.
     * @param dataConnection Data connection passed on to the adapter.
     */
    public void initialize(@Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final OnJumpToTimeListener onJumpToTimeListener,
                           @Nonnull final DataConnection dataConnection) {
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext);
        // Scroll reports are named with the page ref prefix plus "mus_scrl", so a prefix "xr_"
        // gives "xr_mus_scrl".
        mClickstreamScrollListener = ClickstreamScrollUtils.newAbsListListener(clickstreamContext.getPageRefPrefix() + "mus_scrl", mClickstreamContext);

        // The data connection is checked here because it is passed on to the adapter below.
        Preconditions.checkNotNull(dataConnection);
        final Context context = getView().getContext();
        final ListView listView = getView().getListView();

        final XrayFullMusicRefMarkers clickstreamReportingAction = new XrayFullMusicRefMarkers(clickstreamContext);

        mAdapter = mAdapterFactory.create(context);
        // The adapter is initialized in two steps: first with clickstream, jump-to-time and data
        // connection, then below with image loading.
        mAdapter.initialize(clickstreamContext, onJumpToTimeListener, clickstreamReportingAction, dataConnection);

        // The current selection starts as MUSIC with NO_SELECTION.
        setCurrentSelection(new XraySelection(XraySelectableType.MUSIC, XraySelection.NO_SELECTION));

        // Handle loading images to the list view
        final DrawableSupplier drawableSupplier = mDrawableSupplierFactory.newSupplier(mCachePolicy, false);
        // The supplier reads through mCachePolicy, the same policy that is later given the adapter
        // and scroll events.
        final DrawableLoader drawableLoader = new DrawableLoader(drawableSupplier);
        // Ends the display timing that launch begins, but only when the adapter tracks at least
        // one image; with zero tracked images the end metric is not triggered.
        final LoadEventListener onImagesLoadedListener = new LoadEventListener() {
            @Override
            public void onLoad() {
                // Only report the card as displayed when images are being tracked
                if (mAdapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_FULL_MUSIC_CARD);
                }
            }
        };
        mAdapter.initialize(drawableLoader, onImagesLoadedListener);
        listView.setAdapter(mAdapter);

        // A ListView holds one scroll listener, so the proxy passes each event on to the cache
        // policy, the tracker lock and clickstream scroll reporting.
        final OnScrollListenerProxy scrollListeners = new OnScrollListenerProxy();
        scrollListeners.addListener(mCachePolicy);
        scrollListeners.addListener(mOnScrollListener);
        scrollListeners.addListener(mClickstreamScrollListener);
        listView.setOnScrollListener(scrollListeners);

        // The policy is given the adapter and activated only after the adapter is fully
        // initialized and attached to the list.
        mCachePolicy.setAdapter(mAdapter);
        mCachePolicy.activate(true);
    }

    /**
     * Rebuilds the list from the index: at most one album row, then one row per MUSIC event. With
     * a convertible album and three MUSIC events of which one has no element, the adapter ends
     * with three rows if both remaining models are created.
     */
    @Override
    public void setXrayIndex(final XrayIndex xrayIndex) {
        // The music view consists of the primary album, followed by the individual music elements from the index events.
        mXrayIndex = Preconditions.checkNotNull(xrayIndex);
        // Hold off notifying the adapter/ListView until all changes are complete
        mAdapter.setNotifyOnChange(false);
        // Clearing happens with notification off, so the ListView never sees the empty
        // intermediate state.
        mAdapter.clear();

        // Add the first album
        final XrayIndex.ElementIndex<XraySoundtrackAlbum> elementIndex = xrayIndex.getElementIndex(XrayElement.XrayElementType.ALBUM);
        // Find the first album that is successfully turned into a view model.
        for (final XraySoundtrackAlbum album : elementIndex.getDisplayList()) {
            // Albums whose model comes back null are skipped; if none converts, the list starts
            // directly with music rows.
            final XrayMusicViewModel view = mModelFactory.createFrom(album, mImageSizeSpec);
            if (view != null) {
                mAdapter.add(view);
                break;
            }
        }

        // Add all of the music elements
        for (final XrayElementEvent event : xrayIndex.getEvents()) {
            // Events of other types are ignored; a music element named by several events yields
            // one row per event, each model built with its own event.
            if (event.getElementType() != XrayElement.XrayElementType.MUSIC) {
                continue;
            }

            // The MUSIC lookup result is cast to XrayMusic.
            XrayMusic musicElement = (XrayMusic)xrayIndex.getElement(XrayElement.XrayElementType.MUSIC, event.getElementId());
            // An event whose id has no element is logged and skipped instead of aborting the
            // rebuild.
            if (musicElement == null) {
                DLog.warnf("Could not find music with id %s", event.getElementId());
                continue;
            }

            XrayMusicViewModel music = mModelFactory.createFrom(musicElement, mImageSizeSpec, event);
            // Null models are dropped without a log.
            if (music != null) {
                mAdapter.add(music);
            }
        }

        // Once all changes are complete, notify any listeners of updates to the data set
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false for an empty list, for example when no album or music model could be created;
     * it needs initialize to have run because it reads mAdapter.
     */
    @Override
    public boolean canLaunch(final XraySelection selection) {
        // We can only launch if the selection is of the correct type and there is something to show
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.MUSIC)
                && (mAdapter.getCount() > 0);
    }

    @Override
    public void launch(final XraySelection selection, final String refMarker)  {
        // Any other type throws IllegalArgumentException; the message is formatted even when the
        // check passes.
        Preconditions.checkArgument(selection.getType() == XraySelectableType.MUSIC,
                String.format("Can only launch MUSIC type requests (supplied type was %s)!", selection.getType()));

        // Loading state and clickstream scroll state are reset so this display starts fresh; the
        // BEGIN metric below pairs with the END metric in the image load listener.
        mAdapter.resetLoading();
        mClickstreamScrollListener.reset();
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_FULL_MUSIC_CARD);
        // Scrolling before the animation lets the card appear already positioned on the selected
        // entry.
        scrollToElement(selection.getSelectionString());

        showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction(){
            @Override
            public void perform() {
                // The page transition waits until the animation finishes and reads mXrayIndex, so
                // setXrayIndex must have run before launch.
                final PageInfo pageInfo = XrayPageInfoUtils.forFullMusicPage(mXrayIndex.getIdConstant());
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    @Override
    public void reset() {
        // Cached images are pushed down to disk level; the adapter's rows stay.
        mCachePolicy.evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    @Override
    public void destroy() {
        // The adapter is emptied before the cache policy that was given it is destroyed.
        mAdapter.clear();
        mCachePolicy.destroy();
    }

    @Override
    protected String getCardAnnouncement() {
        // Text read out as the card's announcement.
        return getActivity().getString(R.string.description_music_list);
    }

    /**
     * Icons are square: width and height come from the same dimension resource, converted to
     * pixels for the device.
     */
    private static ImageSizeSpec getMusicImageSizeSpec(@Nonnull final Context context) {
        Resources res = context.getResources();
        int width = res.getDimensionPixelSize(R.dimen.avod_xray_musiclist_icon_size);
        int height = res.getDimensionPixelSize(R.dimen.avod_xray_musiclist_icon_size);
        return new ImageSizeSpec(width, height);
    }

    /**
     * Scroll so that the specified XrayMusicViewModel is displayed. If none is found, don't scroll.
     * @param viewModelId the modelId of the XrayMusicViewModel to be displayed.
     */
    private void scrollToElement(@Nullable final String viewModelId) {
        if (viewModelId != null) {
            // Linear scan using Objects.equal, so the first row with a matching model id wins when
            // ids repeat.
            for (int i = 0 ; i < mAdapter.getCount() ; i++) {
                final XrayMusicViewModel vm = mAdapter.getItem(i);
                if (Objects.equal(viewModelId, vm.getModelId())) {
                    DLog.logf("Scrolling to position %d", i);
                    // Returning here skips the not-found warning below.
                    getView().getListView().setSelection(i);
                    return;
                }
            }
            // Reached when no row matches, including an empty adapter; no scroll is performed.
            DLog.warn("Not scrolling - element not found for the view model id" + viewModelId);
        } else {
            // A null id means no entry was selected, so the list is left where it is.
            DLog.log("Not scrolling - no selection");
        }
    }
}
