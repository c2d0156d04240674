/*
 * Builds and drives the X-Ray navbar: a thumbnail list whose images come through a disk-backed
 * drawable cache policy, plus "view all" and item click handling that launches detail cards. The
 * constructors only store collaborators. initialize() must run before show, hide, updateXrayData,
 * reset or destroy, because it creates mCachePolicy, the thumbnails view and mAdapterUpdater,
 * which those methods use. Data flows from updateXrayData through the adapter updater, and
 * scrolling drives cache refreshes over the visible range. Showing attaches the view and activates
 * the policy, hiding deactivates it and detaches, and card launcher events collapse or expand the
 * navbar.
 */
package com.amazon.avod.xray.navbar.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.graphics.DrawableLoader;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicyFactory;
import com.amazon.avod.graphics.cache.policy.VariableAdapterCachePolicy;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.util.AbsListViewImageLoadContext;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IdSetLoadTracker;
import com.amazon.avod.util.actions.ViewActions;
import com.amazon.avod.widget.OnScrollListenerProxy;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.controller.BaseAnimatedXrayController;
import com.amazon.avod.xray.model.ThumbnailViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.navbar.view.XrayNavbarView;
import com.amazon.avod.xray.navbar.view.XrayThumbnailsAdapter;
import com.amazon.avod.xray.navbar.view.XrayThumbnailsAdapterUpdater;
import com.amazon.avod.xray.navbar.view.XrayThumbnailsView;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Holds the NavBar View, the {@link XrayNavbarView} it manages.
 */
public class XrayNavbarViewController extends BaseAnimatedXrayController<XrayNavbarView> {
    /**
     * Cache name passed to the SicsCacheConfig built in createCacheConfig.
     */
    private static final String THUMBNAIL_CACHE_NAME = "XrayThumbnailViewCache";

    private final XrayNavbarView mNavbarView;
    private final ViewGroup mViewParent;
    private final XrayDetailCardLauncher mDetailCardLauncher;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    private final XraySicsCacheContext mXraySicsCacheContext;
    private final ImageSizeSpec mCacheImageSizeSpec;
    private final XrayClickstreamContext mClickstreamContext;
    private final PlaceholderImageCache mPlaceholderImageCache;
    private final AbsListViewImageLoadContext mImageLoadContext;
    /**
     * Both click listeners share mDetailCardLauncher and differ only in what a click on an already
     * launching selection does: list items ignore it, while "view all" collapses the card.
     */
    private final OnCategoryItemClickListener mIgnoreSelectedCategoryClickListener;
    private final OnCategoryItemClickListener mCollapseSelectedCategoryClickListener;

    /**
     * Stays null until initialize(), so any method that touches it before then throws a
     * NullPointerException.
     */
    private VariableAdapterCachePolicy mCachePolicy;
    private XrayThumbnailsView mThumbnailsView;
    private XrayThumbnailsAdapterUpdater mAdapterUpdater;

    public XrayNavbarViewController(@Nonnull final Activity parent,
                                    @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                                    @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                    @Nonnull final ImageSizeSpec cacheImageSizeSpec,
                                    @Nonnull final XrayNavbarView view,
                                    @Nonnull final ViewGroup viewParent,
                                    @Nonnull final XrayDetailCardLauncher cardLauncher,
                                    @Nonnull final XrayClickstreamContext clickstreamContext) {
        // Delegates with the instance from PlaceholderImageCache.getInstance() and a new image
        // load context that reports the begin and end display-scene metrics through a fresh
        // IdSetLoadTracker.
        this(parent, xraySicsCacheContext, view, viewParent, cardLauncher, drawableSupplierFactory, cacheImageSizeSpec, clickstreamContext,
                PlaceholderImageCache.getInstance(), new AbsListViewImageLoadContext(PlaybackXrayMetrics.BEGIN_DISPLAY_XRAY_SCENE,
                        PlaybackXrayMetrics.END_DISPLAY_XRAY_SCENE, new IdSetLoadTracker()));
    }

    /**
     * NB, this constructor does not create the {@link VariableAdapterCachePolicy}.
     * @see #initialize()
     */
    @VisibleForTesting
    XrayNavbarViewController(@Nonnull final Activity parent,
                             @Nonnull final XraySicsCacheContext xraySicsCacheContext,
                             @Nonnull final XrayNavbarView view,
                             @Nonnull final ViewGroup viewParent,
                             @Nonnull final XrayDetailCardLauncher cardLauncher,
                             @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                             @Nonnull final ImageSizeSpec cacheImageSizeSpec,
                             @Nonnull final XrayClickstreamContext clickstreamContext,
                             @Nonnull final PlaceholderImageCache placeHolderImageCache,
                             @Nonnull final AbsListViewImageLoadContext imageLoadContext) {
        super(parent, view, viewParent);
        mXraySicsCacheContext = Preconditions.checkNotNull(xraySicsCacheContext, "XraySicsCacheContext cannot be null");
        mNavbarView = Preconditions.checkNotNull(view, "Null NavBar View");
        mViewParent = Preconditions.checkNotNull(viewParent, "Null View Parent");
        mDetailCardLauncher = Preconditions.checkNotNull(cardLauncher, "Card launcher cannot be null");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "Supplier factory cannot be null");
        // The only check here without a message, so a null spec fails with a bare
        // NullPointerException.
        mCacheImageSizeSpec = Preconditions.checkNotNull(cacheImageSizeSpec);
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext, "Clickstream context cannot be null");
        mPlaceholderImageCache = Preconditions.checkNotNull(placeHolderImageCache, "Placeholder image cache cannot be null");
        mImageLoadContext = Preconditions.checkNotNull(imageLoadContext, "ImageLoadTrigger cannot be null");
        // Built here rather than in initialize() so the listeners exist before any view is wired
        // to them.
        mIgnoreSelectedCategoryClickListener = new OnCategoryItemClickListenerImpl(mDetailCardLauncher, AlreadySelectedMode.IGNORE);
        mCollapseSelectedCategoryClickListener = new OnCategoryItemClickListenerImpl(mDetailCardLauncher, AlreadySelectedMode.COLLAPSE);
    }

    /**
     * Creates the cache policy. Do not call in the constructor.
     */
    public void initialize() {
        // Removes the navbar from any parent, so it stays out of the layout until show,
        // showAnimated or showLoading attaches it.
        detach();
        // Registers for card events so that expanding and collapsing detail cards switch this
        // navbar between collapsed and expanded.
        mDetailCardLauncher.addListener(mInternalCardActionListener);

        final Context context = mNavbarView.getContext();
        final SicsCacheConfig cacheConfig = createCacheConfig();
        // Must be assigned before createThumbnailsAdapter, because that method reads the
        // mCachePolicy field rather than its cachePolicy argument.
        mCachePolicy = createCachePolicy(context, cacheConfig);
        final XrayThumbnailsAdapter adapter = createThumbnailsAdapter(context, mCachePolicy);
        // Inflated without attaching to the parent and then handed to the navbar view, which
        // places it.
        mThumbnailsView = createThumbnailsView(mNavbarView.getThumbnailsViewParent()); //TODO Should this be part of the layout of mNavbarView?
        mNavbarView.setThumbnailsView(mThumbnailsView);
        final ListView thumbnailsListView = mThumbnailsView.getItemThumbnailListView();
        // The scroll listeners call mCachePolicy, so they depend on the policy having been
        // assigned above.
        createAndSetListeners(thumbnailsListView);

        mCachePolicy.initialize(adapter, thumbnailsListView);
        // The updater owns the path from XrayNavbarData to the adapter, tying it to the policy,
        // the list view and the image load context.
        mAdapterUpdater = new XrayThumbnailsAdapterUpdater(adapter, mCachePolicy, thumbnailsListView, mImageLoadContext);
        mThumbnailsView.initialize(mClickstreamContext, adapter);

        // The ref marker is the page prefix plus "bbl_cast"; a prefix "p_" yields "p_bbl_cast".
        mNavbarView.setViewAllRefMarker(mClickstreamContext.getPageRefPrefix() + "bbl_cast");
        mNavbarView.setViewAllClickListener(mCollapseSelectedCategoryClickListener);
        mThumbnailsView.setOnItemClickListener(mIgnoreSelectedCategoryClickListener);

        // Activation comes last, once the policy has been bound to the adapter and list view.
        mCachePolicy.activate(true);
    }

    /**
     * A ListView holds a single OnScrollListener, so a proxy fans each scroll event out to the
     * clickstream, cache and image-load listeners.
     */
    private void createAndSetListeners(final ListView thumbnailsListView) {
        final ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener clickstreamScrollListener = ClickstreamScrollUtils.newAbsListListener(mClickstreamContext.getPageRefPrefix()
            + "bbl_scrl", mClickstreamContext);
        final AbsListView.OnScrollListener cacheScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {}
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Refreshes the inclusive visible range: firstVisibleItem 5 with 4 visible items
                // refreshes 5 through 8. With no visible items the end is first minus one.
                mCachePolicy.refreshCache(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
            }
        };
        final OnScrollListenerProxy scrollListenerProxy = new OnScrollListenerProxy();
        scrollListenerProxy.addListener(clickstreamScrollListener);
        scrollListenerProxy.addListener(cacheScrollListener);
        scrollListenerProxy.addListener(mImageLoadContext.getScrollListener());
        thumbnailsListView.setOnScrollListener(scrollListenerProxy);
    }

    /**
     * Refreshes the whole cache only when updateAdapter returns true, so updates that the updater
     * reports as unchanged cost no cache work.
     */
    public void updateXrayData(final XrayNavbarData xrayData) {
        if (mAdapterUpdater.updateAdapter(xrayData)) {
            mCachePolicy.refreshCache();
        }
    }

    /**
     * Leaves the navbar expanded after resetting the adapter data, whatever mode it was in before.
     */
    @Override
    public void reset() {
        clearSelectedPosition();
        mAdapterUpdater.reset();
        expand();
    }

    @Override
    public void destroy() {
        // Releases only the cache policy. The view's attachment and the card launcher listener are
        // left as they are.
        mCachePolicy.destroy();
    }

    @Override
    public void show() {
        // Attaches before showing so the view is in the hierarchy and the cache is active when it
        // becomes visible.
        cancelAnimation();
        enablePolicyAndAttach();
        mNavbarView.show();
    }

    @Override
    public void showAnimated(final RunAfterAnimationAction runAfterAnimation) {
        cancelAnimation();
        enablePolicyAndAttach();
        super.showAnimated(runAfterAnimation);
    }

    @Override
    public void hide() {
        cancelAnimation();
        mNavbarView.hide();
        // Runs in the reverse order of show: the view is hidden first, then the policy is
        // deactivated and the view removed from its parent.
        disablePolicyAndDetach();
    }

    @Override
    public void hideAnimated(final RunAfterAnimationAction runAfterAnimation) {
        cancelAnimation();
        // Wraps the caller's action so that the policy is deactivated and the view detached only
        // when the animation finishes, after the caller's action. A null action is allowed.
        super.hideAnimated(new RunAfterAnimationAction() {
           @Override
           public void perform() {
               if (runAfterAnimation != null) {
                   runAfterAnimation.perform();
               }
               disablePolicyAndDetach();
           }
        });
    }

    @Override
    public boolean isShowing() {
        // Only VISIBLE counts as showing, so INVISIBLE and GONE both return false; the parent is
        // not checked.
        return mNavbarView.getVisibility() == View.VISIBLE;
    }

    public void dismissLoading() {
        mNavbarView.dismissLoading();
    }

    /**
     * Attaches and expands but does not activate the cache policy, unlike show and showAnimated.
     */
    public void showLoading() {
        attach();
        expand();
        mNavbarView.showLoading();
    }

    /**
     * Expanding shows the view and sets EXPANDED, while collapse below hides it and sets
     * COLLAPSED, so view mode and visibility change together.
     */
    public void expand() {
        cancelAnimation();
        mNavbarView.show();
        mNavbarView.setViewMode(XrayNavbarView.ViewMode.EXPANDED);
    }

    public void collapse() {
        cancelAnimation();
        mNavbarView.hide();
        mNavbarView.setViewMode(XrayNavbarView.ViewMode.COLLAPSED);
    }

    public void clearSelectedPosition() {
        //TODO communicate with View
    }

    private void attach() {
        // Guards against adding a view that already has a parent, which Android rejects with an
        // IllegalStateException. Any parent counts, not just mViewParent.
        if (mNavbarView.getParent() == null) {
            mViewParent.addView(mNavbarView);
        }
    }

    private void detach() {
        ViewActions.REMOVE_FROM_PARENT.perform(mNavbarView);
    }

    public XrayThumbnailsView createThumbnailsView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(mNavbarView.getContext());
        // Passing false for attachToRoot uses the parent only for layout parameters; the caller
        // places the returned view.
        return (XrayThumbnailsView)inflater.inflate(R.layout.xray_thumbnails_view, parent, false);
    }

    /**
     * Creates a SicsCacheConfig
     * @return the config
     */
    @VisibleForTesting
    protected SicsCacheConfig createCacheConfig() {
        // The cache size comes from the server config entry for the XRAY_NAVBAR cache type.
        final int availableCacheSize = mXraySicsCacheContext.getSicsServerConfig().getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_NAVBAR);
        // Images are capped at the spec's width and height, stored under the context's disk path,
        // and evicted to disk when the cache is hidden.
        return SicsCacheConfig.newBuilder()
                .setCacheName(THUMBNAIL_CACHE_NAME)
                .setAvailableCacheSize(availableCacheSize)
                .setImageCacheFilepath(mXraySicsCacheContext.getDiskPath())
                .setMaxImageWidth(mCacheImageSizeSpec.getWidth())
                .setMaxImageHeight(mCacheImageSizeSpec.getHeight())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .setThreadingModel(mXraySicsCacheContext.getThreadingModel())
                .build();
    }

    /**
     * Creates a Adapter
     * @param context the context
     * @param cachePolicy the CachePolicy to create a supplier from
     * @return the adapter
     */
    @VisibleForTesting
    protected XrayThumbnailsAdapter createThumbnailsAdapter(final Context context, final VariableAdapterCachePolicy cachePolicy) {
        // Reads the mCachePolicy field instead of the cachePolicy parameter, so the field must
        // already be set when this runs.
        final DrawableSupplier drawableSupplier = mDrawableSupplierFactory.newSupplier(mCachePolicy, false);
        final DrawableLoader drawableLoader = new DrawableLoader(drawableSupplier);
        final XrayThumbnailsAdapter adapter = new XrayThumbnailsAdapter(
                context,
                mClickstreamContext,
                drawableLoader,
                mPlaceholderImageCache);

        return adapter;
    }

    /**
     * Creates the cache policy.
     * @param context the context
     * @param cacheConfig the SicsCacheConfig
     * @return the cache policy
     */
    @VisibleForTesting
    protected VariableAdapterCachePolicy createCachePolicy(final Context context, final SicsCacheConfig cacheConfig) {
        return DrawableCachePolicyFactory.createVariableAdapterCachePolicy(context, cacheConfig);
    }

    /**
     * Attaching comes before activation, mirroring disablePolicyAndDetach, which deactivates
     * before detaching.
     */
    private void enablePolicyAndAttach() {
        attach();
        mCachePolicy.activate(true);
    }

    private void disablePolicyAndDetach() {
        mCachePolicy.deactivate(true);
        detach();
    }

    /**
     * Registered with the detail card launcher in initialize() and used to keep the navbar's mode
     * in step with the detail card.
     */
    private XrayCardLauncher.CardActionListener mInternalCardActionListener = new XrayCardLauncher.CardActionListener() {
        private void onSelected(final XraySelection selection) {
            DLog.devf("Selected %s", selection);
        }

        @Override
        public void onCardAction(final XrayCardLauncher.CardActionListener.CardAction event, final XraySelection selection) {
            DLog.devf("Got %s. View mode: %s. Element: %s", event, mNavbarView.getViewMode(), selection);
            switch (event) {
                // A card that is expanding collapses the navbar. The selection is only logged when
                // the launcher reports that selection as launching.
                case EXPANDING:
                    collapse();
                    if (mDetailCardLauncher.isLaunching(selection)) {
                        onSelected(selection);
                    }
                    break;
                case COLLAPSING:
                    // Acts only when the launcher reports isLaunching for a null selection.
                    if (mDetailCardLauncher.isLaunching(null)) {
                        clearSelectedPosition();
                    }
                    break;
                case COLLAPSED:
                    // When the card has fully collapsed and the launcher reports isLaunching for
                    // null, the navbar expands again.
                    if (mDetailCardLauncher.isLaunching(null)) {
                        expand();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds information for the thumbnails.
     */
    public static class XrayNavbarData {
        /** Static instance for an empty data. */
        public static final XrayNavbarData EMPTY_DATA = new XrayNavbarData();

        /* Each added view model is inserted at position 0 of the LinkedList */
        private final List<ThumbnailViewModel> mViewModels = Lists.newLinkedList();
        /**
         * Once any added model has an image this stays true; nothing resets it.
         */
        private boolean mHasImages;

        public void add(@Nonnull final ThumbnailViewModel viewModel) {
            // Inserting at the front reverses the order of addition: adding A, then B, then C
            // gives [C, B, A].
            mViewModels.add(0, viewModel);
            mHasImages = mHasImages || viewModel.hasImage();
        }

        public List<ThumbnailViewModel> getViewModels() {
            // Returns the live list, so callers see later additions and can change it.
            return mViewModels;
        }

        public boolean hasImages() {
            return mHasImages;
        }
    }

    public interface OnCategoryItemClickListener {
        void onCategoryItemClick(XraySelection xraySelection, String refMarker);
    }

    /**
     * Defines the behavior when a click occurs on an XraySelection that is already selected
     */
    public enum AlreadySelectedMode {
        COLLAPSE, // The card collapses
        IGNORE // Nothing happens
    }

    /**
     * Default implementation of the listener; launches the card for the clicked {@link XraySelection}
     * unless it is already launching, in which case the {@link AlreadySelectedMode} decides.
     */
    @VisibleForTesting
    public static class OnCategoryItemClickListenerImpl implements OnCategoryItemClickListener {
        private final XrayCardLauncher mCardLauncher;
        private final AlreadySelectedMode mMode;

        public OnCategoryItemClickListenerImpl(final XrayCardLauncher launcher, final AlreadySelectedMode mode) {
            mCardLauncher = launcher;
            mMode = mode;
        }

        @Override
        public void onCategoryItemClick(final XraySelection xraySelection, final String refMarker) {
            // A selection the launcher reports as already launching is never launched again. The
            // mode decides between collapsing the card and doing nothing.
            if (mCardLauncher.isLaunching(xraySelection)) {
                if (mMode == AlreadySelectedMode.COLLAPSE) {
                    DLog.devf("Already launched %s. Collapsing", xraySelection);
                    mCardLauncher.onCollapseRequested();
                } else if (mMode == AlreadySelectedMode.IGNORE) {
                    DLog.devf("Already launched %s. Ignoring", xraySelection);
                } else {
                    // Neither enum constant reaches this branch, so it runs only when the listener
                    // was built with a null mode.
                    DLog.errorf("Unhandled mode %s", mMode);
                }
            } else {
                //TODO Update adapter with the selected item
                mCardLauncher.launch(xraySelection, refMarker);
            }
        }
    }
}
