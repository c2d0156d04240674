/*
 * Builds the full trivia list from the FACT events of an X-Ray index and shows it as an animated
 * card, loading related-actor thumbnails through a size-capped SICS cache. The list adapter is the
 * shared hub: setXrayIndex fills it, its data-change notifications drive the sliding image window,
 * and its rows draw through that window's loader. One scroll proxy passes list scrolls to the
 * clickstream, load-time and image-window listeners. Calls must run in order: constructor, then
 * initialize (clickstream context, scroll listener, observer registration), then setXrayIndex,
 * then launch, which needs both the context and the index.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.factory.SicsCacheFactory;
import com.amazon.avod.graphics.cache.policy.SlidingWindowCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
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
import com.amazon.avod.xray.card.view.XrayFullFactAdapter;
import com.amazon.avod.xray.card.view.XrayFullFactView;
import com.amazon.avod.xray.card.view.util.XrayFullFactRefMarkers;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controller for the {@link XrayFullFactView}. Helps sets up the relevant controllers,
 * responds to events from the controller and launches the Facts page.
 */
public class XrayFullFactViewController extends XrayCardViewController<XrayFullFactView> {

    /**
     * Shared by the list view, the related-actor image source and the load listener, so clearing
     * or refilling it affects all three.
     */
    private final XrayFullFactAdapter mAdapter;
    // The XrayIndex model that this controller is setup with
    private XrayIndex mXrayIndex;
    /**
     * Turns a FACT event plus the whole index into a view model with its related actors, sized to
     * mRelatedActorSizeSpec.
     */
    private final XrayFactViewModel.Factory mModelFactory;
    /**
     * Null until initialize; launch's post-animation action dereferences it.
     */
    private XrayClickstreamContext mClickstreamContext;

    private final RelatedActorsController mRelatedActorsController;
    private final ImageSizeSpec mRelatedActorSizeSpec;
    /**
     * Forwards a selection made inside a list row to this controller's onSelected, passing the
     * row's ref marker through unchanged.
     */
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener =
            new XrayDetailCardLauncher.OnSelectXrayElementListener() {
        @Override
        public void onSelected(final XraySelection selection, @Nullable final String refMarker) {
            XrayFullFactViewController.this.onSelected(selection, refMarker);
        }
    };

    /**
     * Created in initialize; launch calls reset on it, so calling launch first throws a
     * NullPointerException.
     */
    private ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener mClickstreamScrollListener;

    public XrayFullFactViewController(@Nonnull final Activity activity,
                                      @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                                      @Nonnull final XrayFullFactView detailsView,
                                      @Nonnull final ViewGroup viewParent,
                                      @Nonnull final DrawableSupplierFactory drawableSupplierFactory) {
        super(activity, detailsView, viewParent);

        // Computed first because the related-actors cache below caps stored image width and height
        // to this spec, and setXrayIndex builds view models with the same spec.
        mRelatedActorSizeSpec = getRelatedActorsImageSizeSpec(activity);

        mModelFactory = new XrayFactViewModel.Factory(activity);

        mAdapter = new XrayFullFactAdapter(getActivity());
        // The adapter is attached here but stays empty and uninitialized until initialize and
        // setXrayIndex run.
        getView().getListView().setAdapter(mAdapter);

        mRelatedActorsController = new RelatedActorsController(activity, xraySicsCacheContext, drawableSupplierFactory,
                mRelatedActorSizeSpec);
    }

    /**
     * Width comes from the actor icon dimension; height is derived from it and the placeholder
     * drawable's aspect ratio, so real thumbnails get the same frame as the no-person image.
     */
    private static ImageSizeSpec getRelatedActorsImageSizeSpec(final Context context) {
        final Resources res = context.getResources();
        final AspectRatioCache cache = AspectRatioCache.getInstance();
        final float aspectRatio = cache.getAspectRatio(res, R.drawable.no_person);
        final int width = res.getDimensionPixelSize(R.dimen.avod_xray_factlist_actor_icon_width);
        return ImageSizeCalculator.calculateForFixedWidth(width, aspectRatio);
    }

    /**
     * Must run once, after construction and before setXrayIndex, so the related-actor observer
     * sees the first fill of the adapter.
     */
    public void initialize(@Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final OnJumpToTimeListener onJumpToTimeListener) {
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext);

        // The scroll ref marker is the page prefix plus "triv_scrl"; a prefix "abc_" gives
        // "abc_triv_scrl".
        final String scrollRef = mClickstreamContext.getPageRefPrefix() + "triv_scrl";
        mClickstreamScrollListener = ClickstreamScrollUtils.newAbsListListener(scrollRef, mClickstreamContext);

        final XrayFullFactRefMarkers refMarkers = new XrayFullFactRefMarkers(mClickstreamContext);
        mAdapter.initialize(clickstreamContext, mRelatedActorsController.getDrawableLoader(),
                mOnSelectXrayElementListener, onJumpToTimeListener, refMarkers);

        // Ends the trivia-display measurement that resetLoadtimeTracking begins on each launch.
        mAdapter.setLoadListener(new LoadEventListener() {
            @Override
            public void onLoad() {
                // Only report the end of the display when images were tracked
                if (mAdapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_FULL_TRIVIA_CARD);
                }
            }
        });

        // A list view holds a single scroll listener, so the proxy fans scrolls out to the
        // clickstream listener, the load-time listener and, added below, the sliding-window
        // listener.
        final OnScrollListenerProxy scrollListenerProxy = new OnScrollListenerProxy();
        getView().getListView().setOnScrollListener(scrollListenerProxy);
        scrollListenerProxy.addListener(mClickstreamScrollListener);
        scrollListenerProxy.addListener(new ImageLoadtimeTrackingOnScrollListener(mAdapter));

        // Adds the sliding-window scroll listener to the same proxy and registers a data-set
        // observer on mAdapter.
        mRelatedActorsController.initialize(scrollListenerProxy, mAdapter);
        // Initialize with a FACT selection that points at no element
        setCurrentSelection(new XraySelection(XraySelectableType.FACT, XraySelection.NO_SELECTION));
    }

    @Override
    public void setXrayIndex(final XrayIndex index) {
        // A null index throws here, before the adapter is touched, so the old list stays intact.
        mXrayIndex = Preconditions.checkNotNull(index);
        // Suppressing per-add notifications means observers, including the image window, see one
        // change after the rebuild rather than one per fact; ArrayAdapter's notifyDataSetChanged
        // turns automatic notification back on.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        for (final XrayElementEvent elementEvent : index.getEvents()) {
            // Only FACT events become rows, kept in the index's event order; every other element
            // type is skipped.
            if (elementEvent.getElementType() == XrayElement.XrayElementType.FACT) {
                final XrayFactViewModel factViewModel = mModelFactory.createWithRelatedActors(elementEvent, index,
                        mRelatedActorSizeSpec);
                // Events for which the factory returns null are dropped, so adapter positions need
                // not match the positions of FACT events in the index.
                if (factViewModel != null) {
                    mAdapter.add(factViewModel);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // True only for a non-null FACT selection while at least one fact is loaded; before
        // setXrayIndex, or when an index yields no facts, it is false.
        final boolean isFullFactRequest = XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.FACT);
        return isFullFactRequest && mAdapter.getCount() > 0;
    }

    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        // A non-FACT selection raises IllegalArgumentException; the message is formatted even when
        // the check passes.
        Preconditions.checkArgument(Objects.equal(selection.getType(), XraySelectableType.FACT),
                String.format("Can only launch FACT type requests (supplied type was %s)!",
                        selection.getType()));

        // Starts a fresh BEGIN/END trivia-display measurement for this launch and clears the
        // scroll clickstream state before the list moves.
        this.resetLoadtimeTracking();
        mClickstreamScrollListener.reset();
        scrollToElement(selection.getSelectionString());
        // The page transition waits for the animation to finish and reads mXrayIndex, so
        // setXrayIndex must have run; a passing canLaunch already implies that.
        showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                final PageInfo pageInfo = XrayPageInfoUtils.forFullFactPage(mXrayIndex.getIdConstant());
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    private void resetLoadtimeTracking() {
        mAdapter.resetLoading();
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_FULL_TRIVIA_CARD);
    }

    /**
     * Linear search by view model id that stops at the first match; if the id at position 3
     * matches, the list selects row 3. A null id or no match logs and leaves the list position
     * unchanged.
     */
    private void scrollToElement(@Nullable final String viewModelId) {
        if (viewModelId != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final XrayFactViewModel currentElement = mAdapter.getItem(i);
                if (Objects.equal(viewModelId, currentElement.getViewModelId())) {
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
        // Only the related-actor image window is reset; the fact list and the current selection
        // are kept.
        mRelatedActorsController.reset();
    }

    @Override
    public void destroy() {
        mRelatedActorsController.destroy();
    }

    /*
     * Overridden to "reset" both our Xray controller and the Related Actor SicsImageController
     */
    @Override
    protected void hideInner() {
        // The related-actor image window is reset first, then the base hide runs.
        mRelatedActorsController.hideInner();
        super.hideInner();
    }

    /*
     * Method which returns the Announcement for the Trivia List view.  We override this method
     * so we can customize the string used for the announcement.
     */
    @Override
    protected String getCardAnnouncement() {
        return getActivity().getString(R.string.description_trivia_list);
    }

    /**
     * The {@link XrayFullFactViewController} makes use of related actors that appear under some
     * of the facts. These related actors each require an image that needs to be loaded from SICS.
     * This class implements {@link SlidingImageAdapter.SlidingImageSource}
     * to provide related actor images to the {@link SlidingImageAdapter}.
     * It works by taking the {@link XrayFullFactAdapter} that contains a {@link List}
     * of {@link XrayFactViewModel}, each
     * of which may contain 0..n related actors and providing related actor image {@link IFileIdentifier}s as needed.
     */
    @VisibleForTesting
    static class SlidingRelatedActorImageSource implements SlidingImageAdapter.SlidingImageSource {

        /**
         * Read live at every call, so positions and size follow the adapter's current contents.
         */
        private final ArrayAdapter<XrayFactViewModel> mSourceAdapter;
        private final Function<XrayActorViewModel, IFileIdentifier> mActorViewModelImageGetter;

        public SlidingRelatedActorImageSource(final ArrayAdapter<XrayFactViewModel> sourceAdapter) {
            mSourceAdapter = sourceAdapter;
            // Maps each related actor to the identifier its image is loaded by.
            mActorViewModelImageGetter = new Function<XrayActorViewModel, IFileIdentifier>() {
                @Override
                public IFileIdentifier apply(final XrayActorViewModel actorViewModel) {
                    return actorViewModel.getUrlIdentifier();
                }
            };
        }

        @Override
        public List<IFileIdentifier> getImagesAtPosition(final int position) {
            // Positions are fact rows, not actor indices; one fact can supply zero or more images.
            final XrayFactViewModel sourceModel = mSourceAdapter.getItem(position);
            // A null item raises IllegalArgumentException naming the position and the current
            // size.
            Preconditions.checkArgument(sourceModel != null, "Invalid position provided to this adapter: %d. It must be within 0 and %d", position, size());
            // Lists.transform returns a view, so each identifier is computed when read and changes
            // to the actor list show through; a fact with no actors gives an empty list.
            return Lists.transform(sourceModel.getActors(), mActorViewModelImageGetter);
        }

        @Override
        public int size() {
            // Counts facts, not images.
            return mSourceAdapter.getCount();
        }
    }

    /**
     * Owns the SICS cache and the sliding-window controller that load, keep and evict
     * related-actor thumbnails as the fact list scrolls.
     */
    private static class RelatedActorsController {
        private final SlidingImageAdapterController mSlidingImageAdapterController;
        private final AbsListView.OnScrollListener mOnScrollListener;

        public RelatedActorsController(@Nonnull final Context context, @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                                       @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                       @Nonnull final ImageSizeSpec maxSizeSpec) {
            // Takes the server cache configuration from the same cache context.
            this(context, xraySicsCacheContext, drawableSupplierFactory, maxSizeSpec, xraySicsCacheContext.getSicsServerConfig());
        }

        public RelatedActorsController(@Nonnull final Context context, @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                @Nonnull final ImageSizeSpec maxSizeSpec, @Nonnull final SicsCacheServerConfig sicsCacheConfig) {
            // The cache is keyed by the XRAY_RELATED_ACTORS type, stored under the context's disk
            // path, given that type's configured size and capped to the actor icon size; on hide,
            // images are evicted to disk.
            final SicsCacheConfig cacheConfig =
                SicsCacheConfig.newBuilder()
                    .setCacheName(SicsCacheServerConfig.SicsCacheType.XRAY_RELATED_ACTORS.getKey())
                    .setImageCacheFilepath(xraySicsCacheContext.getDiskPath())
                    .setAvailableCacheSize(sicsCacheConfig.getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_RELATED_ACTORS))
                    .setMaxImageWidth(maxSizeSpec.getWidth())
                    .setMaxImageHeight(maxSizeSpec.getHeight())
                    .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                    .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                    .setThreadingModel(xraySicsCacheContext.getThreadingModel())
                    .build();
            final ISicsCache cache = SicsCacheFactory.create(context, cacheConfig);

            // The sliding-window policy decides which rows' images stay loaded in the cache as the
            // visible range moves.
            mSlidingImageAdapterController = new SlidingImageAdapterController(new SlidingWindowCachePolicy(cache, cacheConfig), new SlidingImageAdapter(), drawableSupplierFactory);

            // Built here but not attached to the list until initialize adds it to the proxy.
            mOnScrollListener = new SlidingImageAdapterOnScrollListener(mSlidingImageAdapterController);
        }

        public void initialize(@Nonnull final OnScrollListenerProxy scrollListenerProxy,
                               @Nonnull final XrayFullFactAdapter sourceAdapter) {
            // The window controller is initialized before its scroll listener and data observer
            // can call into it.
            mSlidingImageAdapterController.initialize();
            scrollListenerProxy.addListener(mOnScrollListener);

            final SlidingRelatedActorImageSource slidingImageSource = new SlidingRelatedActorImageSource(sourceAdapter);
            // Each adapter change makes the observer give the window controller the image source,
            // so the window follows the current facts.
            final DataSetObserver dataSetObserver = new SlidingImageAdapterDataSetObserver(mSlidingImageAdapterController, slidingImageSource);
            sourceAdapter.registerDataSetObserver(dataSetObserver);
        }

        /**
         * Same effect as hideInner: the window controller is reset, not destroyed, so the
         * controller can be used again.
         */
        public void reset() {
            mSlidingImageAdapterController.reset();
        }

        public void destroy() {
            // Ends the window controller's use; reset alone keeps it alive.
            mSlidingImageAdapterController.destroy();
        }

        void hideInner() {
            mSlidingImageAdapterController.reset();
        }

        @Nonnull
        public DrawableLoader getDrawableLoader() {
            // The outer initialize hands this loader to the adapter, so row thumbnails come from
            // this cache.
            return mSlidingImageAdapterController.getDrawableLoader();
        }
    }
}
