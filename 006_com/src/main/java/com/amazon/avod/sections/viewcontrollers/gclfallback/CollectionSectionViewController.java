/*
 * Shows one home-screen section of up to four cover-art tiles that hold only movies or only TV
 * titles, never a mix. The constructor inflates the layout, sizes the tiles, builds a private
 * image cache and leaves the section hidden. start() fetches title models through the data module,
 * and the callback fills the tiles and shows or hides the whole view. Each tile keeps the file id
 * of its image in a tag holder, which the binding, clearing and image-arrival code all read and
 * write. stop() cancels fetches and evicts images so start() can run again, and finish() tears
 * down the image supplier.
 */
package com.amazon.avod.sections.viewcontrollers.gclfallback;

import amazon.widget.BadgeableCoverView;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.CollectionHeaderViewController;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.ATVBadgeableCoverView;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.provider.module.impl.PermanentDataModule;
import com.amazon.avod.provider.module.impl.TaggedQueryRequest;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.AccessibilityDescriptionUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.config.categories.HomeCarouselSection;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Controls the Collection / Right Panel to only show movies or only show tv, and not allow any
 * toggling between the two.
 */
@NotThreadSafe
public class CollectionSectionViewController {
    /**
     * Feature flag for wrapping adult content click listeners with the black curtain aware listener.
     */
    private static final boolean USE_BLACK_CURTAIN = true;

    /**
     * Typed null passed by start(), so a load forwards its result to no extra callback; the
     * wrapped callback checks for null before forwarding.
     */
    protected static final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> NO_CALLBACK = null;

    protected final BaseActivity mActivity;
    private final ClickListenerFactory mClickListenerFactory;
    /**
     * Shared placeholder cache, read only when a tile's real image is not yet in memory.
     */
    private final PlaceholderImageCache mPlaceholderLoader = PlaceholderImageCache.getInstance();
    private final DrawableSupplierFactory mDrawableSupplierFactory;

    private final PermanentDataModule mDataModule;
    private final TaggedQueryRequest mQueryRequest;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final SmartlistOptionsModel mSmartlistOptionsModel;
    private final HomeCarouselSection mViewModel;
    private final LoadEventListener mLoadEventListener;

    /**
     * Computed once in the constructor and reused for tile resizing, placeholder sizing and the
     * image cache's maximum dimensions.
     */
    private final ImageSizeSpec mMovieSizeSpec;
    private final ImageSizeSpec mTvSizeSpec;

    private final View mView;
    private final CollectionHeaderViewController mHeaderController;
    /**
     * Holds the four tiles in layout order; the position is both the ref-marker index and the
     * order in which titles fill the tiles.
     */
    private final ImmutableList<BadgeableCoverView> mCoverViews;
    private final SimpleDrawableSupplier mDrawableSupplier;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

    /**
     * Guards start() and stop() so repeated calls neither refetch nor evict twice.
     */
    private boolean mIsCurrentlyStarted = false;

    public CollectionSectionViewController(@Nonnull final BaseActivity baseActivity,
                                            @Nonnull final ClickListenerFactory clickListenerFactory,
                                            @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                            @Nonnull final PermanentDataModule dataModule,
                                            @Nonnull final TaggedQueryRequest moduleQueryRequest,
                                            @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                            @Nonnull final SmartlistOptionsModel smartlistOptionsModel,
                                            @Nonnull final HomeCarouselSection viewModel,
                                            @Nullable final LoadEventListener loadEventListener) {
        // Delegates with the shared AspectRatioCache instance; the package-visible constructor
        // lets a test pass its own cache.
        this(baseActivity, clickListenerFactory, drawableSupplierFactory, dataModule,
             moduleQueryRequest, offlineTransitionFeature, smartlistOptionsModel,
             viewModel, AspectRatioCache.getInstance(), loadEventListener);
    }

    @VisibleForTesting
    CollectionSectionViewController(@Nonnull final BaseActivity baseActivity,
                                    @Nonnull final ClickListenerFactory clickListenerFactory,
                                    @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                    @Nonnull final PermanentDataModule dataModule,
                                    @Nonnull final TaggedQueryRequest moduleQueryRequest,
                                    @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                    @Nonnull final SmartlistOptionsModel smartlistOptionsModel,
                                    @Nonnull final HomeCarouselSection viewModel,
                                    @Nonnull final AspectRatioCache aspectRatioCache,
                                    @Nullable final LoadEventListener loadEventListener) {
        mActivity = Preconditions.checkNotNull(baseActivity, "BaseActivity");
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "ClickListenerFactory");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory");
        mDataModule = Preconditions.checkNotNull(dataModule, "PermanentDataModule");
        mQueryRequest = Preconditions.checkNotNull(moduleQueryRequest, "TaggedQueryRequest");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature");
        mSmartlistOptionsModel = Preconditions.checkNotNull(smartlistOptionsModel, "SmartlistOptionsModel");
        mViewModel = Preconditions.checkNotNull(viewModel, "HomeCarouselSection");
        // The cache is checked but not stored, because it is only needed below to compute the size
        // specs.
        Preconditions.checkNotNull(aspectRatioCache, "AspectRatioCache");
        mLoadEventListener = loadEventListener;

        // the aspect ratio of the placeholder images are used as approximate image sizes
        final float movieAspectRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.loading_movie);
        final float tvAspectRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.loading_tv);

        // image width is the right panel image width minus the small spacing on both sides
        final int imageWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.avod_right_panel_image_width);
        final int paddingAdjustment = mActivity.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xsmall) * 2;
        // For example, a 200px panel width with 4px extra-small spacing gives 200 - 2 * 4 = 192px
        // per tile.
        final int adjustedImageWidth = imageWidth - paddingAdjustment;
        // Both specs use the same width, so movie and TV tiles differ only through the aspect
        // ratio of their loading placeholder.
        mMovieSizeSpec = ImageSizeCalculator.calculateForFixedWidth(adjustedImageWidth, movieAspectRatio);
        mTvSizeSpec = ImageSizeCalculator.calculateForFixedWidth(adjustedImageWidth, tvAspectRatio);

        // inflate the collection view without a parent root
        mView = ProfiledLayoutInflater.from(mActivity).inflate(R.layout.collection_section_view, null);
        // The header is looked up inside the freshly inflated view, which is not attached to any
        // parent yet.
        final View headerView = ViewUtils.findViewById(mView, R.id.CollectionHeader, View.class);
        mHeaderController = new CollectionHeaderViewController(headerView);
        mHeaderController.setTitle(mViewModel.getTitle());
        mHeaderController.setSubtitle(mViewModel.getSubtitle());

        final String sectionRefTag = mViewModel.getRefTag();
        final RefMarkerFormatter refMarkerFormatter = createRefMarkerFormatter(sectionRefTag);
        // The header gets its own ref marker from the section tag, separate from the per-tile
        // markers built by the formatter above.
        final String headerRefMarker = mActivity.getString(R.string.ref_fmt_home_category_button, sectionRefTag);
        mHeaderController.setRefMarker(headerRefMarker);

        // Only a SingleLinkCarouselSection carries a view-all link, so other section models leave
        // the header without one.
        if (mViewModel instanceof SingleLinkCarouselSection) {
            final SingleLinkCarouselSection linkSection = (SingleLinkCarouselSection)mViewModel;
            mHeaderController.setViewAll(linkSection.getViewAll());
        }

        mCoverViews = ImmutableList.of(
            getCoverView(R.id.CollectionCoverArt1),
            getCoverView(R.id.CollectionCoverArt2),
            getCoverView(R.id.CollectionCoverArt3),
            getCoverView(R.id.CollectionCoverArt4));

        // attach ref marker and turn on touch for each cover view
        for (int i = 0; i < mCoverViews.size(); i++) {
            final BadgeableCoverView coverView = mCoverViews.get(i);
            // Turns on gesture handling for every tile, and the pressed state only for tiles that
            // are ATVBadgeableCoverView instances.
            BadgeableCoverViewUtils.enableGestureDetection(coverView);
            if (coverView instanceof ATVBadgeableCoverView) {
                ((ATVBadgeableCoverView)coverView).setPressedEnabled(true);
            }
            // The tile index fills the formatter's slot, so tiles 0 to 3 get markers that differ
            // only in their suffix.
            RefMarkerUtils.setRefMarker(coverView, refMarkerFormatter.apply(Integer.toString(i)));
        }

        // The cache holds one image per tile. The maximum width and height are taken over both
        // specs so that either a movie or a TV image fits. The section title is put in the cache
        // name to tell sections apart.
        final int cacheSize = mCoverViews.size();
        final int maxWidth = Math.max(mMovieSizeSpec.getWidth(), mTvSizeSpec.getWidth());
        final int maxHeight = Math.max(mMovieSizeSpec.getHeight(), mTvSizeSpec.getHeight());
        final SicsErrorHandler.Factory sicsErrorHandlerFactory = SicsObserverActions.createSicsErrorHandlerFactory();
        final SicsCacheConfig cacheConfig = SicsCacheConfig.newBuilder()
            .setCacheName("CollectionCache_" + mViewModel.getTitle())
            .setAvailableCacheSize(cacheSize)
            .setMaxImageWidth(maxWidth)
            .setMaxImageHeight(maxHeight)
            .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
            .setThreadingModel(mActivity.getSicsThreadingModel())
            .setErrorHandlerFactory(sicsErrorHandlerFactory)
            .build();
        // This controller owns the supplier: stop() evicts from it and finish() destroys it.
        mDrawableSupplier = mDrawableSupplierFactory.createSimpleSupplier(mActivity, cacheConfig, true);

        // default behavior of the view is not-displayed, since it might not successfully
        // load any data in the first place, and shouldn't be shown on-screen if unnecessary.
        hideView();
    }

    /**
     * Holds the file identifier currently bound to a cover view.
     */
    private static final class CoverViewTileHolder {
        /**
         * Null while the tile has never been bound or after clearCoverView has reset it.
         */
        private IFileIdentifier mFileId;

        public void setFileId(@Nullable final IFileIdentifier identifier) {
            mFileId = identifier;
        }

        @Nullable
        public IFileIdentifier getFileId() {
            return mFileId;
        }
    }

    /**
     * Each cover-art id names a container, and the badgeable cover view is its child with id
     * Image.
     */
    private BadgeableCoverView getCoverView(final int coverArtId) {
        final View coverViewRoot = ViewUtils.findViewById(mView, coverArtId, View.class);
        return ViewUtils.findViewById(coverViewRoot, R.id.Image, BadgeableCoverView.class);
    }

    private RefMarkerFormatter createRefMarkerFormatter(@Nonnull final String sectionRefTag) {
        // With section tag "abc" the argument is "abc_%s". It is substituted into the right-panel
        // resource format, and the remaining %s is later filled with the tile index.
        final String sectionRefFormat = sectionRefTag + "_%s";
        final String refMarkerStringFormat = mActivity.getResources().getString(R.string.ref_fmt_right_panel_item_tile, sectionRefFormat);

        return new RefMarkerStringFormatter(refMarkerStringFormat);
    }

    public void start() {
        // Loading happens only on the first start, or on the first start after a stop().
        if (!isCurrentlyStarted()) {
            loadContent(NO_CALLBACK);
            mIsCurrentlyStarted = true;
        }
    }

    public void stop() {
        if (isCurrentlyStarted()) {
            // Cancels in-flight fetches and pushes cached images down to disk, then clears the
            // flag so the next start() loads again.
            mDataModule.cancelRequests();
            mDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
            mIsCurrentlyStarted = false;
        }
    }

    public void finish() {
        // Runs whether or not the controller is started. It cancels requests and destroys the
        // supplier instead of only evicting from it.
        mDataModule.cancelRequests();
        mDrawableSupplier.destroy();
    }

    protected boolean isCurrentlyStarted() {
        return mIsCurrentlyStarted;
    }

    @Nonnull
    public View getView() {
        return mView;
    }

    protected void loadContent(@Nullable final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
        // The data module's carousel response is adapted here, and the caller's callback receives
        // only the inner loading response.
        final BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> wrappedCallback = createBackgroundTaskCallback(responseCallback);
        mDataModule.fetchDataAndReportWithCallback(mQueryRequest, wrappedCallback);
    }

    private BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse> createBackgroundTaskCallback(@Nullable final BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
        return new BackgroundTaskCallback<PermanentDataModule.CarouselLoadingResponse>() {

            @Override
            public void onResult(final PermanentDataModule.CarouselLoadingResponse result) {
                // The data list may be null, so every use below checks for null first.
                final List<CoverArtTitleModel> data = result.getData();
                final DynamicViewCreator.DynamicViewLoadingResponse loadingResponse = result.getResponse();

                // We consider this section "finished loading" if we the loadingCode indicates success or failure
                if (DynamicViewCreator.LoadingResponseCode.LOADED.equals(loadingResponse.getLoadingCode())) {
                    // populateData also runs for an empty list, which clears all four tiles
                    // instead of leaving stale titles bound.
                    if (data != null) {
                        populateData(data);
                    }

                    // A null or empty list on a successful load still counts as finished, but the
                    // section stays hidden.
                    final boolean hasData = data != null && !data.isEmpty();
                    if (hasData) {
                        DLog.devf("Got %d items in your carousel.", data.size());
                        reportFinishedLoading();
                        showView();
                    } else {
                        // The load listener is notified here, on a non-empty result and on error.
                        reportFinishedLoading();

                        DLog.devf("Carousel is empty. Not displaying. %s", loadingResponse);
                        hideView();
                    }
                } else if (DynamicViewCreator.LoadingResponseCode.ERRORED.equals(loadingResponse.getLoadingCode())) {
                    // On error the tiles keep whatever they showed before, but the whole section
                    // is hidden through setErrored.
                    reportFinishedLoading();
                    setErrored();
                }

                // Forwarded for every loading code, after this controller has finished updating
                // its own views.
                if (responseCallback != null) {
                    responseCallback.onResult(loadingResponse);
                }
            }
        };
    }

    private void reportFinishedLoading() {
        // The listener is optional and may be null when the controller is built without one.
        if (mLoadEventListener != null) {
            mLoadEventListener.onLoad();
        }
    }

    private void populateData(final List<CoverArtTitleModel> data) {
        // nothing to show, so clear all cover views
        if (data.isEmpty()) {
            for (final BadgeableCoverView coverView : mCoverViews) {
                clearCoverView(coverView);
            }
            return;
        }

        // aggregate the output
        // note we try and count the movies and TV shows in the carousel first - this determines
        // the type of carousel we want to show models from
        final List<CoverArtTitleModel> filteredMovieList = Lists.newLinkedList();
        final List<CoverArtTitleModel> filteredTvList = Lists.newLinkedList();
        // The loop stops as soon as either list reaches the tile count. For example, with four
        // tiles and input M, T, M, T, T, T the counts end at two movies and four TV, and the
        // remaining input is never read.
        for (final CoverArtTitleModel currentModel : data) {
            final boolean isMovieType = ContentType.isMovie(currentModel.getContentType());
            if (isMovieType) {
                filteredMovieList.add(currentModel);
            } else {
                filteredTvList.add(currentModel);
            }
            // Stopping early caps each list at the tile count, so no list grows beyond what can be
            // shown.
            if (filteredMovieList.size() >= mCoverViews.size() || filteredTvList.size() >= mCoverViews.size()) {
                // once we hit the limit, bail
                break;
            }
        }

        // if we're prioritizing against more tv shows, use a tv iterator
        final Iterator<CoverArtTitleModel> iterator = (filteredTvList.size() >= filteredMovieList.size())
                ? filteredTvList.iterator() : filteredMovieList.iterator();

        // now once we have the arrays to work with, populate the cover views with iterator
        final Iterator<BadgeableCoverView> coverViewIterator = mCoverViews.iterator();
        // Tiles are filled in order from the chosen list. TV wins ties, so two movies and two
        // shows fill two tiles with TV and clear the other two.
        while (coverViewIterator.hasNext()) {
            final BadgeableCoverView coverView = coverViewIterator.next();
            if (iterator.hasNext()) {
                setCoverView(coverView, new CoverArtViewModel(iterator.next()));
            } else {
                clearCoverView(coverView);
            }
        }
    }

    /**
     * Load the given view model into the given cover view.
     *
     * @param coverView the cover view
     * @param viewModel the view model
     */
    private void setCoverView(final BadgeableCoverView coverView,
                              final CoverArtViewModel viewModel) {
        // Movies and TV use different size specs, so a tile is resized each time it is bound to a
        // title of the other kind.
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isMovie = ContentType.isMovie(contentType);
        final ImageSizeSpec sizeSpec;
        if (isMovie) {
            sizeSpec = mMovieSizeSpec;
        } else {
            sizeSpec = mTvSizeSpec;
        }
        // The view is resized before the image request, so the model and the view share the same
        // spec.
        BadgeableCoverViewUtils.updateCoverViewToSize(coverView, sizeSpec);
        viewModel.setSize(sizeSpec, 1f);
        final CoverViewTileHolder tileHolder = getViewHolder(coverView);
        final IFileIdentifier oldFileId = tileHolder.getFileId();
        final IFileIdentifier newFileId = viewModel.getUrlIdentifier();
        // The old image is evicted only when the tile switches to a different file; rebinding the
        // same file keeps it cached.
        if (oldFileId != null && !oldFileId.equals(newFileId)) {
            mDrawableSupplier.evict(oldFileId);
        }
        // The id must be recorded before get(), because the availability listener finds its tile
        // by comparing with this stored id.
        tileHolder.setFileId(newFileId);
        mDrawableSupplier.loadToMemory(newFileId);
        // A null result means the image is not in memory yet. The placeholder is shown, and
        // mOnDrawableAvailableListener swaps in the real image once it arrives.
        final Drawable cover = mDrawableSupplier.get(viewModel, mOnDrawableAvailableListener);
        if (cover != null) {
            BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
            coverView.setCoverDrawable(cover);
        } else {
            showPlaceholder(coverView, viewModel);
        }
        // The Prime HD badge depends on a device capability setting, while the ratings badge is
        // always applied.
        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            BadgeableCoverViewUtils.applyPrimeHdBadge(viewModel.getTitleModel(), coverView);
        }
        BadgeableCoverViewUtils.addRatingsBadge(viewModel, coverView, BadgeWidgetContext.WidgetContext.GRID);
        // Listeners are replaced on each bind so that clicks open the title now shown, not a
        // previous one.
        attachOnClickListener(coverView, viewModel);
        attachOnLongClickListener(coverView, viewModel);

        AccessibilityDescriptionUtils.setCoverArtDescription(coverView, viewModel.getTitleModel());
        coverView.setVisibility(View.VISIBLE);
    }

    private void attachOnClickListener(final BadgeableCoverView coverView,
                                       final CoverArtViewModel viewModel) {
        // if it's adult gated, we have to do something special here
        final String asin = viewModel.getTitleModel().getAsin();
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isAdultContent = viewModel.getTitleModel().isAdultContent();
        final String imageUrl = viewModel.getTitleModel().getRawImageUrl();

        // The base listener opens the detail page. Wrappers added below surround it, with the
        // adult-content check inside and the connection check outermost.
        View.OnClickListener listener = mClickListenerFactory.newLaunchDetailPageOnClickListener(asin, contentType, imageUrl);

        // if adult content, we have to use the black curtain aware listener
        if (isAdultContent && USE_BLACK_CURTAIN) {
            listener = mClickListenerFactory.newBlackCurtainAwareOnClickListener(listener);
        }
        // Applied to every tile, adult or not, and applied last so that it wraps any black-curtain
        // wrapper.
        listener = mClickListenerFactory.newConnectionAwareOnClickListener(listener);

        coverView.setOnClickListener(listener);
    }

    private void attachOnLongClickListener(final BadgeableCoverView coverView,
                                           final CoverArtViewModel viewModel) {
        // the watch options menu is built with the null age verification listener
        final View.OnLongClickListener listener = mClickListenerFactory.newWatchOptionsLongClickListener(
            mActivity,
            viewModel.getTitleModel(),
            mOfflineTransitionFeature,
            new ItemLongClickMenuRefMarkerHolder(),
            BlackCurtainAgeVerificationListener.NULL_LISTENER,
            mSmartlistOptionsModel,
            ImmutableList.of()  /* No explicit watch choice */);
        // A fresh ref-marker holder is created on each bind, and the empty list passed above means
        // no explicit watch choice is offered.
        coverView.setOnLongClickListener(listener);
    }

    /**
     * Show the placeholder image and title badge for the given view model.
     */
    private void showPlaceholder(final BadgeableCoverView coverView,
                                 final CoverArtViewModel viewModel) {
        final ContentType contentType = viewModel.getTitleModel().getContentType();
        final boolean isMovie = ContentType.isMovie(contentType);
        final int placeholderResourceId;
        if (isMovie) {
            placeholderResourceId = R.drawable.loading_movie;
        } else {
            placeholderResourceId = R.drawable.loading_tv;
        }
        // The placeholder uses the same spec as the real image, so the tile keeps its size when
        // the image is swapped in.
        final ImageSizeSpec spec = isMovie ? mMovieSizeSpec : mTvSizeSpec;

        final Drawable placeholder = this.mPlaceholderLoader
            .getPlaceholderDrawable(placeholderResourceId, spec);
        // The title text badge is drawn over the placeholder. setCoverView and the availability
        // listener remove it when real art is set.
        final BadgeWidgetContext widgetContext = BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.GRID, contentType);
        BadgeableCoverViewUtils.applyPlaceholderTextBadge(coverView, widgetContext, viewModel.getTitleModel().getTitle());
        coverView.setCoverDrawable(placeholder);
    }

    /**
     * Clear cover art and hide the view.
     *
     * @param coverView the cover view
     */
    private void clearCoverView(final BadgeableCoverView coverView) {
        // Evicts the tile's cached image and forgets its id, so a late availability callback for
        // that file no longer matches this tile.
        final CoverViewTileHolder tileHolder = getViewHolder(coverView);
        if (tileHolder.getFileId() != null) {
            mDrawableSupplier.evict(tileHolder.getFileId());
        }
        tileHolder.setFileId(null);
        BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
        // Hidden tiles lose their listeners, so they cannot open a title that is no longer bound.
        coverView.setOnClickListener(null);
        coverView.setOnLongClickListener(null);
        coverView.setCoverDrawable(null);
        coverView.setVisibility(View.GONE);
    }

    /**
     * Only the header's click handling is set here; the tile listeners are attached per title in
     * setCoverView.
     */
    public void setCarouselHeaderOnClickListener(final View.OnClickListener listener) {
        mHeaderController.setOnClickListener(listener);
    }


    // --------------- VIEW VISIBILITY CONTROLS -----------------------

    private void setErrored() {
        // Logs at error level, unlike the dev-level logs elsewhere, then hides the section exactly
        // as an empty result does.
        DLog.errorf("Errored view %s", getView());
        hideView();
    }

    private void hideView() {
        DLog.devf("Hiding view %s", getView());
        // Hiding affects the whole section root, not single tiles, which are hidden separately in
        // clearCoverView.
        getView().setVisibility(View.GONE);
    }

    private void showView() {
        DLog.devf("Showing view %s", getView());
        getView().setVisibility(View.VISIBLE);
    }

    /**
     * One listener shared by all tiles. It is handed to the supplier on each get() and maps an
     * arriving file back to its tiles through their holders.
     */
    private final DrawableAvailabilityListener mOnDrawableAvailableListener = new DrawableAvailabilityListener() {

        @Override
        public void onDrawableAvailable(final IFileIdentifier id, final Drawable image) {
            // apply the loaded image to every cover view bound to this file id
            for (final BadgeableCoverView coverView: mCoverViews) {
                final CoverViewTileHolder tileHolder = getViewHolder(coverView);
                // Several tiles may hold the same file id, so all matches are updated. Tiles with
                // a null id never match because id is the receiver.
                if (id.equals(tileHolder.getFileId())) {
                    BadgeableCoverViewUtils.removePlaceholderTextBadge(coverView);
                    coverView.setCoverDrawable(image);
                }
            }
        }
    };

    /**
     * The holder is created lazily and stored as a view tag, so a tile keeps its bound file id
     * across later populate calls.
     */
    private static CoverViewTileHolder getViewHolder(final BadgeableCoverView coverView) {
        CoverViewTileHolder holder = (CoverViewTileHolder)coverView.getTag(R.id.viewHolder);
        if (holder == null) {
            holder = new CoverViewTileHolder();
            coverView.setTag(R.id.viewHolder, holder);
        }
        return holder;
    }
}
