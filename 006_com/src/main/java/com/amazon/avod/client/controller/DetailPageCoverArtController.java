/*
 * Shows the detail page's cover art and, for movies with a trailer, a watch-trailer button.
 * Lifecycle events drive it: OnCreate builds the image cache and drawable supplier, OnStop swaps
 * in a placeholder and evicts, and OnDestroy releases both. setViewsFrom must find the views
 * before any updateModel call. updateModel stores the title's content type, URL and size spec,
 * then requests the sized image. It draws the image if it is already cached, or shows a
 * placeholder until the availability callback delivers the image for the current cache id.
 */
package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnStop;
import amazon.widget.BadgeableCoverView;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.util.BadgeableCoverViewUtils;
import com.amazon.avod.client.views.coverart.CoverArtImageZoomer;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.detailpage.DetailPageImageConfiguration;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Controller responsible managing all Cover Art like functionalities on the Detail Page ATF.
 */
public class DetailPageCoverArtController {
    private static final String PAGE_PREFIX = "DetailPageATFViewController:";
    private static final String CONTROLLER_PREFIX = "HorizontalSeasonTabScrollView:";
    private static final String UPDATE_MODEL_FORMAT = CONTROLLER_PREFIX + "updateModel:%s";
    private static final String DRAWABLE_CACHE_NAME = "DetailPageMainImageCache";

    private final ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private final ClickListenerFactory mClickListenerFactory;
    private final DetailPageImageConfiguration mDetailPageImageConfiguration;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final CoverArtImageZoomer mCoverArtImageZoomer;
    private final NitroController mNitroController;
    private BadgeableCoverView mCoverImage;
    /**
     * Id of the sized image currently wanted; null when the current title has no image URL. The
     * availability callback compares against it.
     */
    private IFileIdentifier mMainCoverArtImageCacheId;
    private ViewStub mTrailerStub;
    private Button mWatchTrailerButton;

    private SimpleDrawableSupplier mDrawableSupplier;

    private SicsCacheConfig mCacheConfig;
    private ContentType mContentType;
    private String mRawImageUrl;
    private String mTitle;
    private ImageSizeSpec mImageSizeSpec;
    /**
     * Shared placeholder cache, so placeholders come from one instance rather than being decoded
     * per controller.
     */
    private final PlaceholderImageCache mPlaceholderImageCache = PlaceholderImageCache.getInstance();
    private final BaseClientActivity mBaseClientActivity;

    /**
     * The callback used to listen for image loading events from SICS.
     */
    private final DrawableAvailabilityListener mDrawableAvailabilityCallback = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(final IFileIdentifier identifier, final Drawable image) {
            // Objects.equal tolerates null ids. A load that finishes for an earlier title's id no
            // longer matches and is ignored, so a stale image cannot overwrite the current one.
            if (Objects.equal(identifier, mMainCoverArtImageCacheId) && mCoverImage != null) {
                drawMainImage(image);
            }
        }
    };

    @VisibleForTesting
    DetailPageCoverArtController(BaseClientActivity baseClientActivity,
                                 ActivityLoadtimeTracker activityLoadtimeTracker, ClickListenerFactory clickListenerFactory,
                                 DetailPageImageConfiguration detailPageImageConfiguration,
                                 DeviceCapabilityConfig deviceCapabilityConfig, CoverArtImageZoomer coverArtImageZoomer,
                                 final NitroController nitroController) {
        mBaseClientActivity = baseClientActivity;
        mActivityLoadtimeTracker = Preconditions.checkNotNull(activityLoadtimeTracker);
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory);
        mDetailPageImageConfiguration = Preconditions.checkNotNull(detailPageImageConfiguration);
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig);
        mCoverArtImageZoomer = Preconditions.checkNotNull(coverArtImageZoomer);
        mNitroController = Preconditions.checkNotNull(nitroController, "nitroController");
    }

    /**
     * Instantiates a {@link DetailPageCoverArtController} with appropriate parameters for production use.
     */
    public DetailPageCoverArtController(BaseClientActivity baseClientActivity,
                                        ActivityLoadtimeTracker activityLoadtimeTracker, ClickListenerFactory clickListenerFactory,
                                        CoverArtImageZoomer coverArtImageZoomer,
                                        final NitroController nitroController) {
        // The production path builds the image configuration from the activity and uses the shared
        // DeviceCapabilityConfig instance.
        this(baseClientActivity, activityLoadtimeTracker, clickListenerFactory, new DetailPageImageConfiguration(baseClientActivity),
                DeviceCapabilityConfig.getInstance(), coverArtImageZoomer, nitroController);
    }

    /**
     * Must run before updateModel, because updateModel, the placeholder and the zoomer all use the
     * cover view found here.
     */
    public void setViewsFrom(@Nonnull final ViewGroup container) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, PAGE_PREFIX + "setViewsFrom");
        findViewById(container);
        mCoverArtImageZoomer.initialize(mBaseClientActivity, mCoverImage);
        Profiler.endTrace(key);
    }

    private void findViewById(@Nonnull final ViewGroup container) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "findViewById");
        final View coverImageContainer = Preconditions.checkNotNull(container.findViewById(R.id.CoverArtContainer),
                "CoverArtContainer id must exist in the container given to DetailPageCoverArtController");
        // Fails fast with a message if the layout lacks the image view, rather than failing later
        // in drawing code.
        mCoverImage = Preconditions.checkNotNull((BadgeableCoverView) coverImageContainer.findViewById(R.id.Image),
                "Image id must exist in avod_image_view");

        // The compact-device resource flag decides where the trailer button lives: the
        // ButtonBoxTrailer stub on compact devices, the CoverArtTrailer stub otherwise.
        final boolean isCompactDevice = mBaseClientActivity.getResources().getBoolean(R.bool.is_sw360dp_device);
        mTrailerStub = ViewUtils.findViewById(container, isCompactDevice ? R.id.ButtonBoxTrailer : R.id.CoverArtTrailer, ViewStub.class);

        Profiler.endTrace(key);
    }

    /**
     * Update the main Drawable View with a new image based on the new {@link Item} object
     */
    public void updateModel(final Item title, final OwnershipModel ownershipModel) {
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, traceString);
        // Keeps the previous URL before it is overwritten so that a change of image can be
        // detected below.
        final String oldImageUrl = mRawImageUrl;
        mContentType = title.getContentType();
        mRawImageUrl = title.getImageUrl();
        mTitle = title.getTitle();

        mImageSizeSpec = mDetailPageImageConfiguration.getImageSizeSpec(mContentType);
        // Any URL change empties memory to disk. On the first call the old URL is null, so a
        // non-null new URL evicts, while two nulls do not. Needs the supplier built on OnCreate.
        if (isEvictionRequired(oldImageUrl, mRawImageUrl)) {
            mDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
        }
        // Overrides the destroy level set when the cache was built: bought titles keep their image
        // on disk at destroy, and all others are evicted to network.
        final EvictionLevel evictionLevel = title.getIsBought() ? EvictionLevel.EVICT_TO_DISK : EvictionLevel.EVICT_TO_NETWORK;
        mCacheConfig.setEvictionLevelOnDestroy(evictionLevel);

        // Runs after the size spec is set, because both the prefetch URL and the placeholder
        // sizing read mImageSizeSpec.
        loadAndDrawMainImage();

        // Only movies with a trailer set up the trailer button; seasons and other types skip it.
        if (title.getIsTrailerAvailable() && ContentType.isMovie(mContentType)) {
            initializeSecondaryButtonsSection(title, ownershipModel);
        }

        final CoverArtTitleModel coverArtTitleModel = CoverArtTitleModel.newBuilder().buildFromItem(title);

        if (mDeviceCapabilityConfig.shouldUseEACPrimeHDBadge()) {
            BadgeableCoverViewUtils.applyPrimeHdBadge(coverArtTitleModel, mCoverImage);
        }

        // The zoomer receives the raw URL, not the fixed-size cache URL, together with the same
        // size spec.
        mCoverArtImageZoomer.updateModel(mRawImageUrl, mCoverImage, mImageSizeSpec);

        mNitroController.setUpForSipping(mCoverImage, title, mCoverImage);
        Profiler.endTrace(key);
    }

    private boolean isEvictionRequired(final String oldUrl, final String newUrl) {
        return !Objects.equal(oldUrl, newUrl);
    }

    private void prefetchCoverArtImage() {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "prefetchCoverArtImage");
        try {
            // Without a URL nothing is requested and the cache id is cleared.
            if (Strings.isNullOrEmpty(mRawImageUrl)) {
                mMainCoverArtImageCacheId = null;
                return;
            }

            // The request URL is fixed to the spec's width and height, so the cache id stands for
            // this exact size of the image.
            final String cacheImageUrl = ImageUrlUtils.getFixedSizeImageUrl(mRawImageUrl, mImageSizeSpec.getWidth(), mImageSizeSpec.getHeight());
            mMainCoverArtImageCacheId = FileIdentifiers.valueOf(cacheImageUrl, 0L);
            // Only starts loading into memory; loadAndDrawMainImage then asks the supplier for the
            // result with the same id.
            mDrawableSupplier.loadToMemory(mMainCoverArtImageCacheId);
        } finally {
            Profiler.endTrace(key);
        }
    }

    private void initializeMainImageCache(@Nonnull final BaseActivity baseActivity) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "initializeMainImageCache");
        final Resources resources = mBaseClientActivity.getResources();
        // Both widths are read so that one cache can serve movies and seasons.
        final int movieWidth = resources.getDimensionPixelSize(R.dimen.avod_detail_page_coverart_movie_width);
        final int seasonWidth = resources.getDimensionPixelSize(R.dimen.avod_detail_page_coverart_season_width);

        //Take the max width so we have high resolution assets that can be drawn on all our potential screen sizes.
        final int maxWidth = Math.max(movieWidth, seasonWidth);
        final AspectRatioCache cache = AspectRatioCache.getInstance();
        //We know all assets have the same aspect ratio so we just decode a drawable we know exists to do that calculation.
        final float aspectRatio = cache.getAspectRatio(resources, R.drawable.loading_movie);

        // Example: a movie width of 300 px and a season width of 400 px give a max width of 400
        // px, and the height follows from the aspect ratio.
        final ImageSizeSpec maxImageSize = ImageSizeCalculator.calculateForFixedWidth(maxWidth, aspectRatio);

        // Hiding evicts to disk and destroying evicts to network by default; updateModel later
        // resets the destroy level per title.
        mCacheConfig = SicsCacheConfig.newBuilder().setCacheName(DRAWABLE_CACHE_NAME).setAvailableCacheSize(2)
            .setMaxImageWidth(maxImageSize.getWidth()).setMaxImageHeight(maxImageSize.getHeight())
            .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK).setDestroyEvictionLevel(EvictionLevel.EVICT_TO_NETWORK)
            .setThreadingModel(baseActivity.getSicsThreadingModel()).build();

        // Created only on OnCreate, so updateModel, clearCache and destroyCache all depend on that
        // event having fired first.
        mDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(baseActivity, mCacheConfig);
        Profiler.endTrace(key);
    }

    /**
     * Load the cover art image into the detail page based on the current set of page settings.
     */
    private void loadAndDrawMainImage() {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "loadAndDrawMainImage");
        try {
            prefetchCoverArtImage();
            // A null id means the current title has no URL to prefetch.
            if (mMainCoverArtImageCacheId == null) {
                showPlaceholder();
            } else {
                // Returns the drawable when it is already in memory, otherwise null. The callback
                // then draws it later if the id still matches.
                final Drawable mainCoverArt = mDrawableSupplier.get(mMainCoverArtImageCacheId, mDrawableAvailabilityCallback);
                if (mainCoverArt != null) {
                    drawMainImage(mainCoverArt);
                } else {
                    showPlaceholder();
                }
            }
        } finally {
            Profiler.endTrace(key);
        }
    }

    /**
     * Adds an AVOD Placeholder drawable to the cover art image view.
     */
    private void showPlaceholder() {
        // Fails when updateModel has not yet set a size spec.
        Preconditions.checkState(mImageSizeSpec != null, "Need size spec to show correct placheolder image.");
        // Every content type other than MOVIE gets the TV placeholder.
        final int drawableId = mContentType == ContentType.MOVIE ? R.drawable.loading_movie : R.drawable.loading_tv;
        final Drawable drawable = mPlaceholderImageCache.getPlaceholderDrawable(drawableId, mImageSizeSpec);
        setCoverImageDrawable(drawable);

        final BadgeWidgetContext badgeWidgetContext = BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.DETAIL_PAGE_COVER, mContentType);
        // The title text badge stands in for the missing art; drawMainImage removes it once a real
        // image arrives.
        BadgeableCoverViewUtils.applyPlaceholderTextBadge(mCoverImage, badgeWidgetContext, mTitle);
    }

    /**
     * Apply a new drawable to be loaded on the main image. The image will have its aspect ratio taken into account so the image doesn't have any
     * distortion.
     *
     * @param drawable New image to be drawn
     */
    private void drawMainImage(final Drawable drawable) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "drawMainImage");

        // The placeholder text badge is removed first, so the title text does not overlay the real
        // art.
        BadgeableCoverViewUtils.removePlaceholderTextBadge(mCoverImage);
        setCoverImageDrawable(drawable);

        //The cover art is drawn, so report the image load event
        mActivityLoadtimeTracker.trigger("IMAGE");
        Profiler.endTrace(key);
    }

    private void setCoverImageDrawable(final Drawable drawable) {
        mCoverImage.setCoverDrawable(drawable);
        // The view is resized to the current spec after every drawable change, whether placeholder
        // or real image.
        BadgeableCoverViewUtils.updateCoverViewToSize(mCoverImage, mImageSizeSpec);
    }

    @ListensTo(OnCreate.class)
    public void initializeOnActivityCreation(final LifecycleEvent event) {
        //We know this controller will only ever be hosted within a BaseActivity
        final BaseActivity baseActivity = (BaseActivity) event.getTargetActivity();
        initializeMainImageCache(baseActivity);
    }

    @ListensTo(OnStop.class)
    public void clearCache(final LifecycleEvent event) {
        // The placeholder is swapped in only after setViewsFrom and updateModel have both run,
        // since showPlaceholder needs the view and the spec.
        if (mCoverImage != null && mImageSizeSpec != null) {
            showPlaceholder();
        }
        mCoverArtImageZoomer.stop();
        // Uses the hide level set at build time, which is disk.
        mDrawableSupplier.evictAll(mCacheConfig.getEvictionLevelOnHide());
    }

    public void clearTrailerButton() {
        // Forgets the button, so the next trailer setup tries to obtain it from the stub again.
        mWatchTrailerButton = null;
    }

    @ListensTo(OnDestroy.class)
    public void destroyCache(final LifecycleEvent event) {
        mCoverArtImageZoomer.destroy();
        // The supplier's destroy applies the eviction level last set by updateModel.
        mDrawableSupplier.destroy();
    }

    /**
     * Shows the watch trailer button and sets it up to start the trailer.
     *
     * @param title the item whose trailer is started
     * @param ownershipModel ownership data for the item
     */
    private void initializeSecondaryButtonsSection(final Item title, final OwnershipModel ownershipModel) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, PAGE_PREFIX + "initializeSecondaryButtonsSection");

        // The stub is inflated only while no button is held; later calls reuse the button and just
        // rebind its listener to the new title.
        if (mTrailerStub != null && mWatchTrailerButton == null) {
            final View container = ProfiledLayoutInflater.inflate(mTrailerStub);

            mWatchTrailerButton = ViewUtils.findViewById(container, R.id.WatchTrailerButton, Button.class);
        }

        final View.OnClickListener playTrailerOnClickListener = mClickListenerFactory.newStartTrailerOnClickListener(title);
        mWatchTrailerButton.setOnClickListener(playTrailerOnClickListener);
        RefMarkerUtils.setRefMarker(mWatchTrailerButton, mBaseClientActivity.getString(R.string.ref_watch_trailer_from_detail));

        mWatchTrailerButton.setVisibility(View.VISIBLE);
        Profiler.endTrace(key);
    }
}
