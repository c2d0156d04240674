package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnStop;
import amazon.widget.BadgeableCoverView;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbImageUrlUtilities;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Controller for the Cast Details Page.
 */
public class CastMemberPhotoController
{

    /**
     * Shared Image Caching System (SICS) Configuration information.
     */
    private static final String CACHE_NAME = "Cast-Member-Photo-Image-Cache";

    private static final String INITIALIZE_FORMAT =
            "HorizontalSeasonTabScrollView:initialize:%s";

    private BadgeableCoverView mCastPhotoView;
    private SimpleDrawableSupplier mDrawableSupplier;

    private ActivityLoadtimeTracker mActivityLoadtimeTracker;

    private IFileIdentifier mCastImageFileIdentifier;

    private BaseActivity mBaseActivity;

    private SicsCacheConfig mCacheConfig;
    /**
     * Receives images that were not in memory when requested. The null check skips delivery until
     * setCastPhoto has looked up the view; only then is the drawable shown and load time reported.
     */
    private final DrawableAvailabilityListener mDrawableAvailabilityCallback = new DrawableAvailabilityListener()
    {
        @Override
        public void onDrawableAvailable(final IFileIdentifier fileIdentifier, final Drawable drawable)
        {
            if (null != mCastPhotoView)
            {
                setCastPhotoDrawable(drawable);
                reportPhotoIsLoaded();
            }
        }
    };
    private final PlaceholderImageCache mPlaceholderImageCache;

    @Inject
    public CastMemberPhotoController(final PlaceholderImageCache placeholderImageCache)
    {
        this.mPlaceholderImageCache = placeholderImageCache;
    }

    /**
     * Initializes this controller.
     *
     * @param activityMetricsLogger Used for logging metrics in Loadtime events
     */
    public void initialize(final ActivityLoadtimeTracker activityMetricsLogger)
    {
        final String traceName = String.format(INITIALIZE_FORMAT, getClass().getSimpleName());
        Profiler.beginTrace(traceName, 2);

        // Must be called before any photo is reported loaded, since reportPhotoIsLoaded uses the
        // tracker; a null argument throws NullPointerException here instead.
        mActivityLoadtimeTracker = Preconditions.checkNotNull(activityMetricsLogger);

        Profiler.endTrace(traceName, 2);
    }

    /**
     * Captures the hosting Activity and creates the Drawable supplier.
     */
    @ListensTo(value = OnCreate.class)
    public void onActivityCreate(final LifecycleEvent event)
    {
        // Must run before every other handler and setCastPhoto, because mBaseActivity,
        // mCacheConfig and mDrawableSupplier are only assigned here and createDrawableSupplier
        // reads mBaseActivity.
        mBaseActivity = (BaseActivity) event.getTargetActivity();
        createDrawableSupplier();
    }

    /**
     * Purges all cached images for the Cast Photos.  This method is invoked when the Activity is no longer visible to
     * the user.
     */
    @ListensTo(value = OnStop.class)
    public void clearCastPhotoSicsCache(final LifecycleEvent event)
    {
        // Set the "placeholder" image for the Cast Member photo we are about to clear
        final ImageSizeSpec imageSize = getDesiredImageSize();
        // Requires setCastPhoto to have run, since the placeholder is written into mCastPhotoView.
        // The placeholder goes in before evictAll so the view stops showing a drawable whose cache
        // entry is about to go; the eviction level used is the EVICT_TO_DISK hide level set in
        // createDrawableSupplier.
        setPlaceholderForCastPhoto(imageSize);

        // Evict ALL images (so, clear the image cache)
        mDrawableSupplier.evictAll(mCacheConfig.getEvictionLevelOnHide());
    }

    /**
     * Reloads Cast Image Drawable on Activity restart
     */
    @ListensTo(value = OnRestart.class)
    public void reloadCastImageOnRestart(final LifecycleEvent event)
    {
        // Load the current Cast Member image (if there) again
        loadCastImage(mCastImageFileIdentifier);
    }
    /**
     * Shuts down the caching components held by this Activity.
     */
    @ListensTo(value = OnDestroy.class)
    public void shutdownImageCaches(final LifecycleEvent event)
    {
        // Pairs with createDrawableSupplier in onActivityCreate; nothing here recreates the
        // supplier.
        mDrawableSupplier.destroy();
    }

    /**
     * Loads the cast image into the UI (and updates the Cast Member photo loading state)
     */
    private void loadCastImage(final IFileIdentifier castImage)
    {
        // A null identifier, when no image data was given or setCastPhoto has not run, leaves the
        // view unchanged; this is also the OnRestart path.
        if (castImage != null)
        {
            // Attempt to get the Cast Member photo Drawable (if available)
            final Drawable drawable = mDrawableSupplier.get(castImage, mDrawableAvailabilityCallback);
            // Null means the image is not in memory yet; mDrawableAvailabilityCallback delivers it
            // later.
            if (drawable != null)
            {
                // Set the Cast Photo
                setCastPhotoDrawable(drawable);
                reportPhotoIsLoaded();
            }
            else
            {
                // Show the placeholder image while the Cast Member photo loads
                final ImageSizeSpec placeholderImageSize = getDesiredImageSize();
                // Placeholder first so the view is never blank while the image is fetched into
                // memory.
                setPlaceholderForCastPhoto(placeholderImageSize);

                mDrawableSupplier.loadToMemory(castImage);
            }
        }
    }

    /**
     * Needs onActivityCreate and initialize to have run first. Throws NullPointerException if the
     * layout lacks CastPhotoContainer or Image.
     */
    public void setCastPhoto(final String castMemberName,
                                      final IMDbImageData castMemberImage)
    {
        // Get reference to the Cast photo container view
        final View castPhotoContainer = Preconditions.checkNotNull(mBaseActivity.findViewById(R.id.CastPhotoContainer),
            "CastPhotoContainer id must exist in CastDetailsActivity");

        // Find the ImageView component for the Cast Photo
        mCastPhotoView = Preconditions.checkNotNull((BadgeableCoverView)castPhotoContainer.findViewById(R.id.Image),
            "Image id must exist in avod_actor_image_view");
        AccessibilityUtils.setDescription(mCastPhotoView, castMemberName);

        final ImageSizeSpec desiredImageSizeSpec = getDesiredImageSize();

        // Always have a placeholder for the photo
        if (null == castMemberImage)
        {
            setPlaceholderForCastPhoto(desiredImageSizeSpec);
            // With no image data the placeholder is final, so it counts as loaded and the
            // load-time trigger still fires.
            reportPhotoIsLoaded();
        }
        else
        {
            // The URL carries the size for the current orientation, so portrait and landscape
            // requests yield different identifiers.
            final String castImageUrl = IMDbImageUrlUtilities.getScaledAndCenteredImageUrl(castMemberImage, desiredImageSizeSpec);

            // Kept so OnRestart can reload the same image after OnStop evicted it.
            mCastImageFileIdentifier = FileIdentifiers.valueOf(castImageUrl, 0L);

            // Attempt to load the Cast Drawable, falling back to the placeholder while it loads
            loadCastImage(mCastImageFileIdentifier);
        }
    }

    private ImageSizeSpec getDesiredImageSize()
    {
        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        // Height follows the no_person placeholder's aspect ratio, so real photos and the
        // placeholder get the same size spec.
        final float imageAspectRatio = aspectRatioCache.getAspectRatio(mBaseActivity.getResources(), R.drawable.no_person);

        final int desiredImageWidthResourceDimensionId;
        if (mBaseActivity.isLandscapeOrientation())
        {
            desiredImageWidthResourceDimensionId = R.dimen.avod_cast_member_detail_image_landscape_width;
        }
        else
        {
            desiredImageWidthResourceDimensionId = R.dimen.avod_cast_member_detail_image_portrait_width;
        }
        final int desiredImageWidth = mBaseActivity.getResources().getDimensionPixelSize(desiredImageWidthResourceDimensionId);
        return ImageSizeCalculator.calculateForFixedWidth(desiredImageWidth, imageAspectRatio);
    }

    /**
     * Sets the Cast Photo view to the placeholder Drawable
     */
    private void setPlaceholderForCastPhoto(final ImageSizeSpec desiredImageSize)
    {
        final Drawable placeholder = mPlaceholderImageCache.getPlaceholderDrawable(R.drawable.no_person, desiredImageSize);

        // Set the Cast Photo
        setCastPhotoDrawable(placeholder);
    }

    /**
     * Sets the Cast Photo view to the provided Drawable
     */
    private void setCastPhotoDrawable(final Drawable drawable)
    {
        // mCastPhotoView must be non-null; only the availability callback checks this, other
        // callers rely on setCastPhoto having run.
        final BadgeableCoverView castPhotoView = mCastPhotoView;

        castPhotoView.setCoverDrawable(drawable);
        // measure(0, 0) is an UNSPECIFIED spec, asking the view for its own size. A zero height
        // with a drawable set means no size came back, so the layout params take the drawable's
        // intrinsic size instead.
        castPhotoView.measure(0, 0);

        if ((mCastPhotoView.getMeasuredHeight() == 0 && mCastPhotoView.getCoverDrawable() != null))
        {
            final ViewGroup.LayoutParams castPhotoParams = castPhotoView.getLayoutParams();
            final Drawable castMemberPhotoDrawable = castPhotoView.getCoverDrawable();
            // We have no measurement.
            // If we have a drawable set our aspect ratio to the drawable's intrinsic size.
            castPhotoParams.width = castMemberPhotoDrawable.getIntrinsicWidth();
            castPhotoParams.height = castMemberPhotoDrawable.getIntrinsicHeight();
        }
    }

    /**
     * Creates the SICS Drawable Supplier instance
     */
    private void createDrawableSupplier()
    {
        // The maximum photo width of the CacheConfig is the larger of the portrait and landscape image widths
        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        final float imageAspectRatio = aspectRatioCache.getAspectRatio(mBaseActivity.getResources(), R.drawable.no_person);
        final Resources resources = mBaseActivity.getResources();
        final int desiredMaxImageWidthPortrait = resources.getDimensionPixelSize(R.dimen.avod_cast_member_detail_image_portrait_width);
        final int desiredMaxImageWidthLandscape = resources.getDimensionPixelSize(R.dimen.avod_cast_member_detail_image_landscape_width);
        // One cache serves both orientations, so it is sized for the wider one, e.g. portrait 200
        // px and landscape 320 px give 320 px, with height from the placeholder's aspect ratio.
        final int desiredMaxImageWidth = Math.max(desiredMaxImageWidthPortrait, desiredMaxImageWidthLandscape);

        final ImageSizeSpec desiredImageSize = ImageSizeCalculator.calculateForFixedWidth(desiredMaxImageWidth, imageAspectRatio);

        // Create CachingConfig
        mCacheConfig = SicsCacheConfig.newBuilder()
            .setCacheName(CACHE_NAME)
            .setAvailableCacheSize(2)
            .setMaxImageWidth(desiredImageSize.getWidth())
            .setMaxImageHeight(desiredImageSize.getHeight())
            .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
            .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_NETWORK)
            .setThreadingModel(mBaseActivity.getSicsThreadingModel())
            .build();

        mDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(mBaseActivity, mCacheConfig);
    }

    public String getLoadtimeBindingKey()
    {
        // Key passed to the load-time tracker with each photo-loaded report.
        return "IMAGE";
    }

    private void reportPhotoIsLoaded()
    {
        // Fires on every shown photo or final placeholder, including reloads after OnRestart.
        mActivityLoadtimeTracker.trigger(getLoadtimeBindingKey());
    }


}
