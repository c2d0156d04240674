/*
 * Drives a full-screen grid of actor tiles on an X-Ray card. initialize stores its collaborators
 * and builds the adapter, the image cache policy and the listeners. It must run before the other
 * methods, because mAdapter and mCachePolicy stay null until then. setXrayIndex fills the adapter
 * with one view model per displayed actor. launch reactivates the cache and animates the card in,
 * then reports the page transition. A tile click fades that tile and passes its selection to
 * onSelected. Grid scroll events are shared by the cache policy, the image tracker lock and
 * clickstream scroll tracking.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.animation.AnimationEndListener;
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
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.widget.OnScrollListenerProxy;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.ActorGridAdapter;
import com.amazon.avod.xray.card.view.XrayFullCastView;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayActorViewModelFactory;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

public class XrayFullCastViewController extends XrayCardViewController<XrayFullCastView> {
    /**
     * Cache name passed to the SicsCacheConfig built in initializeView.
     */
    private static final String FULL_CAST_CACHE_NAME = "XrayFullCastViewCache";

    private final XrayActorViewModelFactory mViewModelFactory;

    /**
     * This field and the five below stay null until initialize and initializeView assign them.
     */
    private XraySicsCacheContext mXraySicsCacheContext;
    private XrayClickstreamContext mClickstreamContext;
    private DrawableSupplierFactory mDrawableSupplierFactory;
    private MultiImageGridCachePolicy mCachePolicy;
    private ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener mClickstreamScrollListener;
    private ImageSizeSpec mFullCastPhotoSizeSpec;

    /**
     * The cache policy and the clickstream listener share grid scroll events with this listener
     * through a proxy. Its only work is to pass the visible window to the adapter's image tracker.
     * For example, a grid showing positions 4 to 9 passes firstVisibleItem 4 and visibleItemCount
     * 6.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            // A grid with no visible children, such as one with an empty adapter, reports a count
            // of 0, and no lock is made in that case.
            if (visibleItemCount != 0) {
                mAdapter.lockInImageTracker(firstVisibleItem, visibleItemCount);
            }
        }
    };

    private final ActorGridAdapter.AdapterFactory mAdapterFactory;
    private ActorGridAdapter mAdapter;

    /**
     * Assigned by setXrayIndex and read only inside launch's after-animation action, so the index
     * must be set before the card is launched.
     */
    private XrayIndex mXrayIndex;

    /**
     * Production constructor: it supplies fresh default adapter and view-model factories to the
     * constructor below.
     */
    public XrayFullCastViewController(@Nonnull final Activity activity,
                                      @Nonnull final XrayFullCastView actorGridView,
                                      @Nonnull final ViewGroup viewParent) {
        this(activity,
                actorGridView,
                viewParent,
                new ActorGridAdapter.AdapterFactory(),
                new XrayActorViewModelFactory());

    }

    /**
     * Lets tests inject the factories; a null factory fails at once with NullPointerException.
     */
    @VisibleForTesting
    XrayFullCastViewController(@Nonnull final Activity activity,
                               @Nonnull final XrayFullCastView fullCastView,
                               @Nonnull final ViewGroup viewParent,
                               @Nonnull final  ActorGridAdapter.AdapterFactory adapterFactory,
                               @Nonnull final XrayActorViewModelFactory xrayActorViewModelFactory) {
        super(activity, fullCastView, viewParent);

        mAdapterFactory = Preconditions.checkNotNull(adapterFactory);
        mViewModelFactory = Preconditions.checkNotNull(xrayActorViewModelFactory);
    }

    /**
     * One-time setup: checks and stores the arguments, builds the view, then starts with an ACTOR
     * selection that names no cast member.
     */
    public void initialize(@Nonnull final XraySicsCacheContext xraySicsCacheContext,
                           @Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                           @Nonnull final ImageSizeSpec fullCastPhotoSizeSpec) {
        mXraySicsCacheContext = Preconditions.checkNotNull(xraySicsCacheContext, "XraySicsCacheContext cannot be null");
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext, "ClickstreamContext cannot be null");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "Drawable Supplier Factory was null");
        mFullCastPhotoSizeSpec = Preconditions.checkNotNull(fullCastPhotoSizeSpec, "Must supply a photo size for the full cast view");

        // initializeView reads the four fields stored just above, so it has to run after them.
        initializeView();

        setCurrentSelection(new XraySelection(XraySelectableType.ACTOR, XraySelection.NO_SELECTION));
    }

    /**
     * Builds the adapter and image cache policy, joins the scroll listeners into one proxy, and
     * hands the adapter, click listener and drawable supplier to the view.
     */
    private void initializeView() {
        // Each tile's ref marker starts with the page prefix followed by "cast_", and scroll
        // events use the same prefix followed by "cast_scrl".
        final String tileRefPrefix = mClickstreamContext.getPageRefPrefix() + "cast_";
        final Context cxt = getView().getContext();

        final int numColumns = cxt.getResources().getInteger(R.integer.xray_full_cast_character_columns);
        mAdapter = mAdapterFactory.create(cxt, tileRefPrefix, numColumns);

        // The cache size comes from server config for the image-grid cache type, and the largest
        // image size comes from the full-cast photo spec.
        final int availableCacheSize = mXraySicsCacheContext.getSicsServerConfig().getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_IMAGE_GRID);

        final SicsCacheConfig cacheConfig =
                SicsCacheConfig.newBuilder()
                        .setCacheName(FULL_CAST_CACHE_NAME)
                        .setAvailableCacheSize(availableCacheSize)
                        .setImageCacheFilepath(mXraySicsCacheContext.getDiskPath())
                        .setMaxImageWidth(mFullCastPhotoSizeSpec.getWidth())
                        .setMaxImageHeight(mFullCastPhotoSizeSpec.getHeight())
                        .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                        .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                        .setThreadingModel(mXraySicsCacheContext.getThreadingModel())
                        .build();

        mCachePolicy = DrawableCachePolicyFactory.createMultiImageGridCachePolicy(cxt, cacheConfig);
        mClickstreamScrollListener =  ClickstreamScrollUtils.newAbsListListener(mClickstreamContext.getPageRefPrefix() + "cast_scrl", mClickstreamContext);

        final GridView gridView = getView().getGridView();
        // GridView keeps only one OnScrollListener, so the proxy forwards each scroll event to all
        // three listeners.
        final OnScrollListenerProxy scrollListenerProxy = new OnScrollListenerProxy();
        scrollListenerProxy.addListener(mCachePolicy);
        scrollListenerProxy.addListener(mOnScrollListener);
        scrollListenerProxy.addListener(mClickstreamScrollListener);
        gridView.setOnScrollListener(scrollListenerProxy);

        // The supplier is backed by the cache policy and is also given to the view at the end of
        // this method, so the adapter and the view draw through the same cache.
        final DrawableSupplier supplier = mDrawableSupplierFactory.newSupplier(mCachePolicy, false);
        final DrawableLoader drawableLoader = new DrawableLoader(supplier);

        // Fires the END_DISPLAY metric, which pairs with the BEGIN_DISPLAY metric in launch, only
        // when the adapter is tracking at least one image.
        final LoadEventListener onImagesLoadedListener = new LoadEventListener() {
            @Override
            public void onLoad() {
                if (mAdapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_FULL_CAST_CARD);
                }
            }
        };
        mAdapter.initialize(drawableLoader, onImagesLoadedListener);
        // The policy needs the adapter before it is activated.
        mCachePolicy.setAdapter(mAdapter);
        mCachePolicy.activate(true);

        final AdapterView.OnItemClickListener itemClickListener = createFadeToCastDetailsListener();
        getView().setOnItemClickListener(itemClickListener);

        getView().setGridAdapter(mAdapter);
        getView().setDrawableSupplier(supplier);
    }

    @Override
    protected void refreshIfNecessary(){
        getView().refreshView();
    }

    @Override
    public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
        getView().onPeek(peekEventData);
    }

    @Override
    public boolean isPeekable() {
        return mAdapter.isPeekable();
    }

    /**
     * Rebuilds the grid contents from the ACTOR element index, in the index's display order.
     * Change notification is off during the clear and the adds, and one notifyDataSetChanged
     * follows at the end. An empty display list leaves the adapter empty, so canLaunch then
     * returns false.
     */
    @Override
    public void setXrayIndex(final XrayIndex xrayIndex) {
        this.mXrayIndex = Preconditions.checkNotNull(xrayIndex, "Null data source provided.");
        final XrayIndex.ElementIndex<XrayActor> characterElementIndex = xrayIndex.getElementIndex(XrayElement.XrayElementType.ACTOR);
        final List<XrayActor> characters = characterElementIndex.getDisplayList();

        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();

        for (final XrayActor element : characters) {
            final XrayActorViewModel actorViewModel = mViewModelFactory.create(xrayIndex, element, mFullCastPhotoSizeSpec);
            mAdapter.add(actorViewModel);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only deactivates the cache policy; the adapter contents and the stored index are kept.
     */
    @Override
    public void reset() {
        mCachePolicy.deactivate(true);
    }

    /**
     * Clears the adapter and then destroys the cache policy. No method in this class recreates the
     * policy, so reset, launch and hideInner are not expected to be called afterwards.
     */
    @Override
    public void destroy() {
        mAdapter.clear();
        mCachePolicy.destroy();
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // True only for an ACTOR-type selection that passes the utility check, and only when the
        // grid holds at least one actor.
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.ACTOR, false) && mAdapter.getCount() > 0;
    }

    /**
     * Opens the grid as a whole. A non-ACTOR selection, or one naming a specific cast member,
     * throws IllegalArgumentException. The message is formatted before the check runs, even when
     * the check passes.
     */
    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        Preconditions.checkArgument(selection.getType() == XraySelectableType.ACTOR, String.format("Can only launch ACTOR type requests (supplied type was %s)!", selection.getType()));
        Preconditions.checkArgument(Objects.equal(selection.getSelectionString(), XraySelection.NO_SELECTION), "This controller does not launch a particular cast member, must use no selection");

        // Clears loading and scroll-tracking state from any earlier showing and reactivates the
        // cache that hideInner or reset deactivated. These steps run before the BEGIN metric and
        // the animation.
        mAdapter.resetLoading();
        mClickstreamScrollListener.reset();
        mCachePolicy.activate(true);
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_FULL_CAST_CARD);
        showAnimated( new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                // Runs after the show animation, so the clickstream page transition is recorded
                // only once the card is on screen.
                final PageInfo pageInfo = XrayPageInfoUtils.forFullCastPage(mXrayIndex.getIdConstant());

                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    @Override
    protected void hideInner() {
        // The cache is deactivated before the superclass hides the card.
        mCachePolicy.deactivate(true);
        super.hideInner();
    }

    @Override
    protected String getCardAnnouncement() {
        return getActivity().getString(R.string.description_cast_list);
    }

    /**
     * On a tile click, the selection is read from the clicked item right away. The fade animation
     * then plays, and the selection is forwarded to onSelected only in onAnimationEnd, together
     * with the ref marker read from the tile view at that moment.
     */
    private AdapterView.OnItemClickListener createFadeToCastDetailsListener() {
        return new AdapterView.OnItemClickListener() {
            @Override @SuppressClickstreamReason("Duplicate report.")
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // argument position gives the index of the selected item
                final XrayActorViewModel selectedObject = mAdapter.getItem(position);
                final XraySelection finalSelection = selectedObject.getSelection();

                final Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.cast_onclick);
                fadeAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        final String refMarker = RefMarkerUtils.getRefMarker(view);
                        onSelected(finalSelection, refMarker);
                    }
                });

                view.startAnimation(fadeAnimation);
            }
        };
    }
}
