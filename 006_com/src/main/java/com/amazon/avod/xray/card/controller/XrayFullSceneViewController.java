/*
 * Fills the full-scene Xray card's list with one view model per scene and attaches a
 * sliding-window image cache for scene thumbnails once trickplay data arrives. The constructor
 * binds the adapter to the list view, and initialize adds clickstream, load-time and scroll
 * wiring, so it must run before launch. setXrayIndex and onTrickplayReady may come in either
 * order: each stores its index, and the view models are rebuilt whenever the Xray index is
 * present. Trickplay builds a SceneImagesController that registers a drawable loader and a
 * placeholder on the adapter, adds a scroll listener to the shared proxy and observes the
 * adapter's data changes. reset, destroy and hideInner pass through to that controller only when
 * it exists.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.avod.graphics.cache.policy.SlidingWindowCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.util.DLog;
import com.amazon.avod.widget.OnScrollListenerProxy;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.controller.slidingwindow.ImageLoadtimeTrackingOnScrollListener;
import com.amazon.avod.xray.card.controller.slidingwindow.SlidingImageAdapter;
import com.amazon.avod.xray.card.controller.slidingwindow.SlidingImageAdapterController;
import com.amazon.avod.xray.card.controller.slidingwindow.SlidingImageAdapterDataSetObserver;
import com.amazon.avod.xray.card.controller.slidingwindow.SlidingImageAdapterOnScrollListener;
import com.amazon.avod.xray.card.view.XrayFullSceneAdapter;
import com.amazon.avod.xray.card.view.XrayFullSceneView;
import com.amazon.avod.xray.card.view.util.XrayFullSceneRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XraySceneViewModel;
import com.amazon.avod.xray.model.XraySceneViewModelFactory;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements the trickplay listener so thumbnail loading can be set up whenever trickplay data
 * arrives, before or after the Xray data.
 */
public class XrayFullSceneViewController extends XrayCardViewController<XrayFullSceneView>
                                         implements PlaybackXrayFeature.TrickplayDataLoadListener {

    /**
     * Kept as the Context for the SceneImagesController built when trickplay becomes ready.
     */
    private final Activity mActivity;
    /**
     * The single list of scene view models: the list view shows it, the sliding image source reads
     * from it, and it tracks image load times.
     */
    private final XrayFullSceneAdapter mAdapter;

    private final XraySceneViewModelFactory mModelFactory;
    /**
     * The list view accepts one scroll listener, so this proxy is installed there and forwards to
     * the clickstream, load-time and sliding-window listeners.
     */
    private final OnScrollListenerProxy mScrollListenerProxy;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    /**
     * Only the threading model is kept from the cache context; it is passed into the cache config
     * of the scene image controller.
     */
    private final ISicsThreadingModel mThreadingModel;

    /**
     * Both clickstream fields are set in initialize, so launch must not be called before
     * initialize.
     */
    private XrayClickstreamContext mClickstreamContext;
    private ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener mClickstreamScrollListener;

    /** Is {@code null} until the xray data has been set. */
    @Nullable
    private XrayIndex mXrayIndex;

    /**
     * Stays null until onTrickplayReady; view models built while it is null are created with a
     * null trickplay index and rebuilt later.
     */
    @Nullable
    private TrickplayIndex mTrickplayIndex;

    /**
     * Null until trickplay is ready, which is why every lifecycle method checks it before
     * forwarding.
     */
    private SceneImagesController mSceneImagesController;

    public XrayFullSceneViewController(@Nonnull final Activity activity,
                                       @Nonnull final XraySicsCacheContext sicsCacheContext,
                                       @Nonnull final XrayFullSceneView detailsView,
                                       @Nonnull final ViewGroup viewParent,
                                       @Nonnull final DrawableSupplierFactory drawableSupplierFactory
    ) {
        super(activity, detailsView, viewParent);
        mActivity = Preconditions.checkNotNull(activity);
        mModelFactory = new XraySceneViewModelFactory(activity);
        Preconditions.checkNotNull(sicsCacheContext, "Must provide a sics cache context");
        mThreadingModel = sicsCacheContext.getThreadingModel();
        mDrawableSupplierFactory = Preconditions.checkNotNull(
                drawableSupplierFactory, "Must provide a DrawableSupplier factory.");

        mScrollListenerProxy = new OnScrollListenerProxy();
        mAdapter = new XrayFullSceneAdapter(getActivity());
        // The adapter is attached at construction, so the list is bound even before initialize or
        // any data arrives.
        getView().getListView().setAdapter(mAdapter);
    }

    /**
     * Initializes this controller.
     */
    public void initialize(@Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final OnJumpToTimeListener onJumpToTimeListener) {
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext);
        // The scroll event's ref marker is the page's prefix followed by "scns_scrl".
        mClickstreamScrollListener = ClickstreamScrollUtils.newAbsListListener(
                mClickstreamContext.getPageRefPrefix() + "scns_scrl",
                mClickstreamContext);
        final XrayFullSceneRefMarkers refMarkers = new XrayFullSceneRefMarkers(mClickstreamContext);
        mAdapter.initialize(clickstreamContext, onJumpToTimeListener, refMarkers);
        // Ends the display metric that resetLoadtimeTracking begins.
        mAdapter.setLoadListener(new LoadEventListener(){
            @Override
            public void onLoad() {
                // Only report that images have loaded when the adapter is tracking any.
                if (mAdapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_FULL_SCENE_CARD);
                }
            }
        });

        // From here on, every scroll listener goes through the proxy, including the sliding-window
        // one added later in initializeSceneImageController.
        getView().getListView().setOnScrollListener(mScrollListenerProxy);
        mScrollListenerProxy.addListener(mClickstreamScrollListener);
        mScrollListenerProxy.addListener(new ImageLoadtimeTrackingOnScrollListener(mAdapter));

        // The card starts with a scene-type selection holding no selected element.
        setCurrentSelection(new XraySelection(XraySelectableType.SCENE, XraySelection.NO_SELECTION));
    }

    @Override
    public void setXrayIndex(final XrayIndex index) {
        // If trickplay has not arrived yet, the models are built with a null trickplay index and
        // rebuilt in onTrickplayReady.
        mXrayIndex = Preconditions.checkNotNull(index);
        recreateSceneViewModels();
    }

    @Override
    public void onTrickplayReady(final TrickplayIndex trickplayIndex) {
        mTrickplayIndex = Preconditions.checkNotNull(
                trickplayIndex, "Must have non-null trickplay index if trickplay is ready.");
        initializeSceneImageController(trickplayIndex);
        // If the xray data is already ready, it needs to reload the view models with the new trickplayIndex
        if (mXrayIndex != null) {
            recreateSceneViewModels();
            // Rebuilt models reload their images, so load tracking restarts and the begin metric
            // fires again.
            resetLoadtimeTracking();
        }
    }

    private void initializeSceneImageController(@Nonnull final TrickplayIndex trickplayIndex) {
        mSceneImagesController = new SceneImagesController(
                mActivity,
                mThreadingModel,
                mDrawableSupplierFactory,
                trickplayIndex.getImageDimensions());

        // Rows show a black placeholder sized to the trickplay image dimensions until the real
        // image is loaded.
        final Drawable placeholderDrawable = new PlaceholderDrawable(trickplayIndex.getImageDimensions());
        mAdapter.registerDrawableLoading(mSceneImagesController.getDrawableLoader(), placeholderDrawable);
        // Registers the data-set observer on the adapter; in onTrickplayReady this happens before
        // recreateSceneViewModels, so that rebuild's notifyDataSetChanged already reaches the
        // sliding window.
        mSceneImagesController.initialize(mScrollListenerProxy, mAdapter);
    }

    @Override
    public void onTrickplayUnavailable() {
    }

    private void recreateSceneViewModels() {
        // Treat access to member data as the pre-condition
        Preconditions.checkState(mXrayIndex != null, "Only call this method when we have initialized the xray data.");

        // With automatic notification off, neither clear nor each add notifies; the single
        // notifyDataSetChanged below tells every observer once that the whole list was replaced.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        for (final XrayScene scene : mXrayIndex.getSceneIndex().getScenes()) {
            // mTrickplayIndex may still be null here if the Xray data came first.
            final XraySceneViewModel model = mModelFactory.createFrom(scene, mTrickplayIndex);
            mAdapter.add(model);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // Launching also needs at least one scene in the adapter, which only happens after
        // setXrayIndex supplied scenes.
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.SCENE) && mAdapter.getCount() > 0;
    }

    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        Preconditions.checkArgument(canLaunch(selection),
                String.format("Can only launch when #canLaunch is true. Supplied selection: %s, Adapter count: %s",
                              selection.getType(), mAdapter.getCount()));

        // Resets the scroll tracking so scroll events are counted afresh for each launch.
        mClickstreamScrollListener.reset();
        resetLoadtimeTracking();
        // Scrolling happens before the show animation, so the card appears already positioned on
        // the chosen scene.
        scrollToElement(selection.getSelectionString());
        showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction(){
            @Override
            public void perform() {
                // mXrayIndex is non-null here: canLaunch required adapter items, and items are
                // only added after the index is set.
                final PageInfo pageInfo = XrayPageInfoUtils.forFullScenePage(mXrayIndex.getIdConstant());
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    /**
     * Clears the adapter's tracked loads and starts the metric; the adapter's load listener ends
     * it once at least one image is tracked.
     */
    private void resetLoadtimeTracking() {
        mAdapter.resetLoading();
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_FULL_SCENE_CARD);
    }

    /**
     * Linear search by view model id; the first match is selected, for example a match at index 3
     * calls setSelection(3). A null id or no match leaves the scroll position unchanged and only
     * logs.
     */
    private void scrollToElement(@Nullable final String viewModelId) {
        if (viewModelId != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final XraySceneViewModel model = mAdapter.getItem(i);
                if (Objects.equal(viewModelId, model.getViewModelId())) {
                    DLog.logf("Scrolling to position %d", i);
                    getView().getListView().setSelection(i);
                    return;
                }
            }
            DLog.warnf("Not scrolling - element not found for the view model id %s", viewModelId);
        } else {
            DLog.log("Not scrolling - no selection");
        }

    }

    @Override
    public void reset() {
        // The controller is null when trickplay never became ready.
        if (mSceneImagesController != null) {
            mSceneImagesController.reset();
        }
    }

    @Override
    public void destroy() {
        if (mSceneImagesController != null) {
            mSceneImagesController.destroy();
        }
    }

    @Override
    protected void hideInner() {
        // The sliding window is reset before the parent's hide logic runs.
        if (mSceneImagesController != null) {
            mSceneImagesController.hideInner();
        }
        super.hideInner();
    }

    @Override
    protected String getCardAnnouncement() {
        return getActivity().getString(R.string.description_scene_list);
    }

    /**
     * A black ColorDrawable reports no intrinsic size of its own, so these overrides make the
     * placeholder take the trickplay image size.
     */
    private static class PlaceholderDrawable extends ColorDrawable {
        private ImageSizeSpec mImageSizeSpec;

        public PlaceholderDrawable(@Nonnull final ImageSizeSpec imageSizeSpec) {
            super(Color.BLACK);
            mImageSizeSpec = Preconditions.checkNotNull(imageSizeSpec);
        }

        @Override
        public int getIntrinsicHeight() {
            return mImageSizeSpec.getHeight();
        }

        @Override
        public int getIntrinsicWidth() {
            return mImageSizeSpec.getWidth();
        }
    }


    /** A {@link SlidingImageAdapter.SlidingImageSource} wrapping an {@link XraySceneViewModel} as its source. */
    @VisibleForTesting
    static class SlidingSceneImageSource implements SlidingImageAdapter.SlidingImageSource {
        /**
         * Read on every call, so size and items follow the adapter's current contents.
         */
        private final ArrayAdapter<XraySceneViewModel> mSourceAdapter;

        public SlidingSceneImageSource(final ArrayAdapter<XraySceneViewModel> sourceAdapter) {
            mSourceAdapter = sourceAdapter;
        }

        @Override
        public List<IFileIdentifier> getImagesAtPosition(final int position) {
            final XraySceneViewModel sourceModel = mSourceAdapter.getItem(position);
            // A null model at that position throws IllegalArgumentException; the message shows the
            // valid range using the adapter's current count.
            Preconditions.checkArgument(sourceModel != null,
                    "Invalid position provided to this adapter: %d. It must be within 0 and %d", position, size());

            // Holds zero or one id: the scene image's URL identifier if the model has a scene
            // image, or else an empty list.
            final List<IFileIdentifier> fileIds = Lists.newLinkedList();
            final ImageViewModel sceneImage = sourceModel.getSceneImage();
            if (sceneImage != null) {
                fileIds.add(sceneImage.getUrlIdentifier());
            }
            return fileIds;
        }

        @Override
        public int size() {
            return mSourceAdapter.getCount();
        }
    }

    /**
     * Controls setting up and tearing down all the various scene image related objects.
     */
    @VisibleForTesting
    static class SceneImagesController {
        /**
         * Name under which the scene thumbnail cache is created.
         */
        private static final String FULL_SCENE_CACHE_NAME = "XrayFullSceneViewCache";

        private final SlidingImageAdapterController mSlidingImageAdapterController;
        /**
         * Created once per controller and added to the proxy in initialize, so list scrolling
         * moves the sliding window.
         */
        private final AbsListView.OnScrollListener mOnScrollListener;

        public SceneImagesController(@Nonnull final Context context,
                                     @Nonnull final ISicsThreadingModel threadingModel,
                                     @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                     @Nonnull final ImageSizeSpec maxSizeSpec) {
            // The largest image size the cache accepts is the trickplay image dimensions, and its
            // capacity comes from the server config's XRAY_IMAGE_LIST size.
            this(createSceneImagesController(
                    context,
                    buildSicsCacheConfig(SicsCacheServerConfig.getInstance(), maxSizeSpec, threadingModel),
                    drawableSupplierFactory
            ));
        }

        @VisibleForTesting
        SceneImagesController(@Nonnull final SlidingImageAdapterController slidingImageAdapterController) {
            mSlidingImageAdapterController = Preconditions.checkNotNull(slidingImageAdapterController);
            mOnScrollListener = new SlidingImageAdapterOnScrollListener(slidingImageAdapterController);
        }

        public void initialize(@Nonnull final OnScrollListenerProxy scrollListenerProxy,
                               @Nonnull final XrayFullSceneAdapter sourceAdapter) {
            initialize(
                    scrollListenerProxy,
                    new SlidingImageAdapterDataSetObserver(
                            mSlidingImageAdapterController,
                            new SlidingSceneImageSource(sourceAdapter)),
                    sourceAdapter
            );
        }

        @VisibleForTesting
        void initialize(@Nonnull final OnScrollListenerProxy scrollListenerProxy,
                        @Nonnull final DataSetObserver dataSetObserver,
                        @Nonnull final XrayFullSceneAdapter sourceAdapter) {
            // The sliding-window controller is initialized before scroll events or data-set
            // changes can reach it through the listener and observer registered next.
            mSlidingImageAdapterController.initialize();
            scrollListenerProxy.addListener(mOnScrollListener);
            sourceAdapter.registerDataSetObserver(dataSetObserver);
        }

        /**
         * Reset and destroy forward directly; hideInner also only resets, so the controller can be
         * used again after the card is hidden.
         */
        public void reset() {
            mSlidingImageAdapterController.reset();
        }

        public void destroy() {
            mSlidingImageAdapterController.destroy();
        }

        void hideInner() {
            mSlidingImageAdapterController.reset();
        }

        @Nonnull
        public DrawableLoader getDrawableLoader() {
            // The adapter uses this loader, registered in initializeSceneImageController, to fetch
            // scene images.
            return mSlidingImageAdapterController.getDrawableLoader();
        }

        private static SlidingImageAdapterController createSceneImagesController(
                @Nonnull final Context context,
                @Nonnull final SicsCacheConfig cacheConfig,
                @Nonnull DrawableSupplierFactory drawableSupplierFactory) {

            // The cache policy wraps a cache created from the same config, so the size limits and
            // eviction level apply to both.
            return new SlidingImageAdapterController(
                    new SlidingWindowCachePolicy(SicsCacheFactory.create(context, cacheConfig), cacheConfig),
                    new SlidingImageAdapter(),
                    drawableSupplierFactory);
        }

        private static SicsCacheConfig buildSicsCacheConfig(@Nonnull final SicsCacheServerConfig sicsCacheConfig,
                                                            @Nonnull final ImageSizeSpec maxSizeSpec,
                                                            @Nonnull final ISicsThreadingModel threadingModel
        ) {
            // Width and height limits are set per image, while the available size comes from the
            // server-side cache size for the Xray image list type.
            return SicsCacheConfig.newBuilder()
                    .setCacheName(FULL_SCENE_CACHE_NAME)
                    .setAvailableCacheSize(sicsCacheConfig.getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_IMAGE_LIST))
                    .setMaxImageWidth(maxSizeSpec.getWidth())
                    .setMaxImageHeight(maxSizeSpec.getHeight())
                    // Hide images to disk instead of dropping them.
                    .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                    .setThreadingModel(threadingModel)
                    .build();
        }
    }
}
