/*
 * Drives a full-screen grid of character tiles, following the same flow as the full-cast
 * controller but for CHARACTER elements. initialize stores its collaborators and builds the
 * adapter, the image cache policy and the combined scroll listener, and it must run before the
 * other methods. setXrayIndex fills the adapter with character view models in display order.
 * launch reactivates the cache, resets tracking, animates the card in and reports the page
 * transition afterwards. A tile click fades that tile and passes its selection to onSelected.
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
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.widget.OnScrollListenerProxy;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.CharacterGridAdapter;
import com.amazon.avod.xray.card.view.XrayFullCastView;
import com.amazon.avod.xray.model.XrayCharacterViewModel;
import com.amazon.avod.xray.model.XrayCharacterViewModelFactory;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

public class XrayFullCharacterViewController extends XrayCardViewController<XrayFullCastView> {
    /**
     * Cache name passed to the SicsCacheConfig built in initializeView.
     */
    private static final String FULL_CHARACTER_CACHE_NAME = "XrayFullCharacterViewCache";

    private final XrayCharacterViewModelFactory mViewModelFactory;

    /**
     * This field and the five below stay null until initialize and initializeView assign them.
     */
    private XraySicsCacheContext mXraySicsCacheContext;
    private DrawableSupplierFactory mDrawableSupplierFactory;
    private XrayClickstreamContext mClickstreamContext;
    private MultiImageGridCachePolicy mCachePolicy;
    private ClickstreamScrollUtils.ClickstreamAbsListOnScrollListener mClickstreamScrollListener;
    private ImageSizeSpec mCharacterGridSizeSpec;

    /**
     * Forwards the grid's visible window to the adapter's image tracker. For example, positions 4
     * to 9 on screen give firstVisibleItem 4 and visibleItemCount 6.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            // A count of 0, as in an empty grid, creates no lock.
            if (visibleItemCount != 0) {
                mAdapter.lockInImageTracker(firstVisibleItem, visibleItemCount);
            }
        }
    };

    private final CharacterGridAdapter.AdapterFactory mAdapterFactory;
    private CharacterGridAdapter mAdapter;

    /**
     * Assigned by setXrayIndex and read only in launch's after-animation action, so it must be set
     * before launch.
     */
    private XrayIndex mXrayIndex;

    /**
     * Production constructor: it supplies fresh default adapter and view-model factories.
     */
    public XrayFullCharacterViewController(@Nonnull final Activity activity,
                                           @Nonnull final XrayFullCastView xrayImageGridView,
                                           @Nonnull final ViewGroup viewParent) {
        this(activity,
                xrayImageGridView,
                viewParent,
                new CharacterGridAdapter.AdapterFactory(),
                new XrayCharacterViewModelFactory());
    }

    /**
     * Lets tests inject the factories; a null factory throws NullPointerException.
     */
    @VisibleForTesting XrayFullCharacterViewController(@Nonnull final Activity activity,
                                                       @Nonnull final XrayFullCastView xrayImageGridView,
                                                       @Nonnull final ViewGroup viewParent,
                                                       @Nonnull final  CharacterGridAdapter.AdapterFactory adapterFactory,
                                                       @Nonnull final XrayCharacterViewModelFactory viewModelFactory) {
        super(activity, xrayImageGridView, viewParent);

        mAdapterFactory = Preconditions.checkNotNull(adapterFactory);
        mViewModelFactory = Preconditions.checkNotNull(viewModelFactory);
    }

    /**
     * One-time setup: checks and stores the arguments, builds the view, then starts with a
     * CHARACTER selection that names no character.
     */
    public void initialize(@Nonnull final XraySicsCacheContext xraySicsCacheContext,
                           @Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                           @Nonnull final ImageSizeSpec characterGridPhotoSizeSpec) {
        mXraySicsCacheContext = Preconditions.checkNotNull(xraySicsCacheContext, "XraySicsCacheContext cannot be null");
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext, "ClickstreamContext cannot be null");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "Drawable Supplier Factory was null");
        mCharacterGridSizeSpec = Preconditions.checkNotNull(characterGridPhotoSizeSpec, "Must supply a photo size for the full cast view");

        // initializeView reads the fields stored just above, so this order is required.
        initializeView();

        setCurrentSelection(new XraySelection(XraySelectableType.CHARACTER, XraySelection.NO_SELECTION));
    }

    /**
     * Builds the adapter and image cache policy, joins the scroll listeners into one proxy, and
     * wires the adapter, click listener and supplier into the view.
     */
    private void initializeView() {
        // Tile ref markers use the page prefix followed by "chars_", and scroll tracking uses the
        // prefix followed by "chars_scrl".
        final String tileRefPrefix = mClickstreamContext.getPageRefPrefix() + "chars_";
        final Context cxt = getView().getContext();

        // The column count comes from the same integer resource the full-cast controller reads.
        final int numColumns = cxt.getResources().getInteger(R.integer.xray_full_cast_character_columns);
        mAdapter = mAdapterFactory.create(cxt, tileRefPrefix, numColumns);

        // The cache size comes from the image-grid server setting, and the largest image size
        // comes from the character grid size spec.
        final int availableCacheSize = mXraySicsCacheContext.getSicsServerConfig().getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_IMAGE_GRID);

        final SicsCacheConfig cacheConfig =
                SicsCacheConfig.newBuilder()
                        .setCacheName(FULL_CHARACTER_CACHE_NAME)
                        .setAvailableCacheSize(availableCacheSize)
                        .setImageCacheFilepath(mXraySicsCacheContext.getDiskPath())
                        .setMaxImageWidth(mCharacterGridSizeSpec.getWidth())
                        .setMaxImageHeight(mCharacterGridSizeSpec.getHeight())
                        .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                        .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                        .setThreadingModel(mXraySicsCacheContext.getThreadingModel())
                        .build();

        mCachePolicy = DrawableCachePolicyFactory.createMultiImageGridCachePolicy(cxt, cacheConfig);
        mClickstreamScrollListener =  ClickstreamScrollUtils.newAbsListListener(mClickstreamContext.getPageRefPrefix() + "chars_scrl", mClickstreamContext);

        final GridView gridView = getView().getGridView();
        // GridView holds a single OnScrollListener, so the proxy fans each event out to the cache
        // policy, the tracker lock and clickstream.
        final OnScrollListenerProxy scrollListenerProxy = new OnScrollListenerProxy();
        scrollListenerProxy.addListener(mCachePolicy);
        scrollListenerProxy.addListener(mOnScrollListener);
        scrollListenerProxy.addListener(mClickstreamScrollListener);
        gridView.setOnScrollListener(scrollListenerProxy);

        // The same supplier backs the adapter's loader and is also set on the view.
        final DrawableSupplier supplier = mDrawableSupplierFactory.newSupplier(mCachePolicy, false);
        final DrawableLoader drawableLoader = new DrawableLoader(supplier);

        // The END_DISPLAY metric is triggered only when at least one image is tracked; it pairs
        // with BEGIN_DISPLAY in launch.
        final LoadEventListener onImagesLoadedListener = new LoadEventListener() {
            @Override
            public void onLoad() {
                if (mAdapter.getNumberOfImagesTracked() > 0) {
                    Profiler.trigger(PlaybackXrayMetrics.END_DISPLAY_FULL_CHARACTER_CARD);
                }
            }
        };
        mAdapter.initialize(drawableLoader, onImagesLoadedListener);
        // The adapter is attached before the policy is activated.
        mCachePolicy.setAdapter(mAdapter);
        mCachePolicy.activate(true);

        final AdapterView.OnItemClickListener itemClickListener = createFadeToCharacterDetailsListener();
        getView().setOnItemClickListener(itemClickListener);

        getView().setGridAdapter(mAdapter);
        getView().setDrawableSupplier(supplier);
    }

    @Override protected void refreshIfNecessary(){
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
     * Replaces the grid contents with one view model per entry in the CHARACTER display list.
     * Change notification is off during the rebuild, and a single notifyDataSetChanged refreshes
     * the grid once at the end. An empty list leaves the grid empty, which makes canLaunch return
     * false.
     */
    @Override
    public void setXrayIndex(final XrayIndex xrayIndex) {
        mXrayIndex = Preconditions.checkNotNull(xrayIndex, "Null data source provided.");
        final XrayIndex.ElementIndex<XrayCharacter> characterElementIndex = xrayIndex.getElementIndex(XrayElement.XrayElementType.CHARACTER);
        final List<XrayCharacter> characters = characterElementIndex.getDisplayList();

        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();

        for (final XrayCharacter element : characters) {
            final XrayCharacterViewModel characterViewModel = mViewModelFactory.create(xrayIndex, element, mCharacterGridSizeSpec);
            mAdapter.add(characterViewModel);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only deactivates the cache policy; the grid contents are kept.
     */
    @Override
    public void reset() {
        mCachePolicy.deactivate(true);
    }

    /**
     * Clears the adapter and destroys the cache policy. Nothing here recreates the policy, so the
     * other cache calls are not expected to follow.
     */
    @Override
    public void destroy() {
        mAdapter.clear();
        mCachePolicy.destroy();
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // Requires a CHARACTER-type selection that passes the utility check and at least one
        // character in the grid.
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.CHARACTER, false) && mAdapter.getCount() > 0;
    }

    /**
     * The selection argument is not checked here; only refMarker is used, in the page transition.
     * The cache is reactivated first, then loading and scroll tracking are reset before the BEGIN
     * metric and the animation.
     */
    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        mCachePolicy.activate(true);
        mAdapter.resetLoading();
        mClickstreamScrollListener.reset();
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_DISPLAY_FULL_CHARACTER_CARD);
        showAnimated( new BaseAnimatedXrayController.RunAfterAnimationAction(){
            @Override
            public void perform() {
                // Runs once the show animation finishes, so the page transition is logged after
                // the card is visible.
                final PageInfo pageInfo = XrayPageInfoUtils.forFullCharacterPage(mXrayIndex.getIdConstant());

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
        return getActivity().getString(R.string.description_character_list);
    }

    /**
     * On a click, the selection is taken from the clicked item at once. The fade animation then
     * plays, and onAnimationEnd reads the tile's ref marker and calls onSelected.
     */
    private AdapterView.OnItemClickListener createFadeToCharacterDetailsListener() {
        return new AdapterView.OnItemClickListener() {
            @Override @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // argument position gives the index of the selected item
                final XrayCharacterViewModel selectedObject = mAdapter.getItem(position);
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
