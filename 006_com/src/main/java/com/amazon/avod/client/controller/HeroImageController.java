/*
 * Shows one fixed-size hero image in an ImageView, loaded through a SICS-backed drawable supplier
 * whose one-slot cache is built when the activity's OnCreate event arrives. Callers first bind the
 * ImageView with setViewsFrom, then call updateModel with a URL and content type; this replaces
 * the immutable HeroImageModel and either hides the view or starts loading the image. The image
 * arrives either straight from the supplier or later through the availability callback, which
 * draws only if the identifier still matches the current model. OnRestart redraws, OnStop clears
 * the view and evicts the cache, and OnDestroy destroys the supplier.
 */
package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amazon.avod.R;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.config.DetailPageConfig;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.util.ViewUtils;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Loads and displays the hero image.
 * The height of the hero image is {@value HeroImageModel#HERO_ASPECT_RATIO} times the configured width.
 */
public class HeroImageController {

    private static final String HERO_DRAWABLE_CACHE_NAME = "DetailPageHeroImageCache";

    private final Context mContext;
    private final DetailPageConfig mConfig;
    /**
     * The hero image is downscaled to fit this width.
     */
    private final int mHeroImageWidth;
    private final ActivityLoadtimeTracker mActivityLoadtimeTracker;

    /** SICs drawable supplier specifically for hero images. */
    private SimpleDrawableSupplier mHeroDrawableSupplier;
    private SicsCacheConfig mHeroCacheConfig;

    /**
     * Never null: it starts as the empty model, whose URL and cache id are null and whose height
     * is 0, until updateModel replaces it.
     */
    @Nonnull
    private HeroImageModel mHeroImageModel;

    /** ViewId of view where the hero image should be displayed. */
    private final int mHeroViewId;
    /** Image view where the hero image will be displayed. */
    private ImageView mHeroView;

    /**
     * A view id of zero or below is rejected, while the width is not checked. The public
     * constructor delegates here with the shared DetailPageConfig instance.
     */
    @VisibleForTesting
    HeroImageController(final Context context, final ActivityLoadtimeTracker activityLoadtimeTracker,
            final DetailPageConfig config, final int heroViewId, final int heroImageWidth) {
        Preconditions.checkArgument(heroViewId > 0,
                "heroViewId cannot be null. It is needed to display the hero image");
        Preconditions.checkNotNull(activityLoadtimeTracker);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(config);

        mContext = context;
        mHeroImageWidth = heroImageWidth;
        mActivityLoadtimeTracker = activityLoadtimeTracker;
        mConfig = config;
        mHeroViewId = heroViewId;
        mHeroImageModel = HeroImageModel.newEmptyModel();
    }

    public HeroImageController(final Context context, final ActivityLoadtimeTracker activityLoadtimeTracker,
            final int heroViewId, final int heroImageWidth) {
        this(context, activityLoadtimeTracker, DetailPageConfig.getInstance(), heroViewId, heroImageWidth);
    }

    /**
     * Must run before updateModel, because setUpHeroImage checks that mHeroView is set. The show,
     * hide, alpha and coordinate methods also use mHeroView without a null check.
     */
    public void setViewsFrom(@Nonnull final Activity activity) {
        mHeroView = ViewUtils.findViewById(activity, mHeroViewId, ImageView.class);
    }

    /**
     * Each call builds a fresh model, so the cache id compared in the availability callback always
     * belongs to the latest URL. An image that finishes loading for an earlier URL is then not
     * drawn.
     */
    public void updateModel(@Nonnull final ContentType contentType, @Nullable final String heroImageUrl) {
        mHeroImageModel = new HeroImageModel(heroImageUrl, contentType, mHeroImageWidth, mContext);
        setUpHeroImage();
    }

    /**
     * Only a VISIBLE view is switched, to INVISIBLE, so it keeps its layout space; a GONE view is
     * left as it is.
     */
    public void hideHeroViewIfNecessary() {
        if (mHeroView.getVisibility() == View.VISIBLE) {
            mHeroView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only reverses the INVISIBLE state set by hideHeroViewIfNecessary; a GONE view stays GONE.
     */
    public void showHeroViewIfNecessary() {
        if (mHeroView.getVisibility() == View.INVISIBLE) {
            mHeroView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The returned array holds the on-screen x and y, so index 1 is the top edge's y coordinate.
     */
    public int getHeroViewYCoordinate() {
        final int[] locationOnScreen = ViewUtils.getViewLocationOnScreen(mHeroView);
        return locationOnScreen[1];
    }

    public boolean isHeroViewAvailable() {
        return TextUtils.isEmpty(mHeroImageModel.getHeroImageUrl());
    }

    public boolean isMovie() {
        return mHeroImageModel.isMovie();
    }

    /**
     * The height is fixed when the model is built, as the width times 9/16, and is 0 for the empty
     * model.
     */
    public int getHeroImageHeight() {
        return mHeroImageModel.getHeight();
    }

    public void setHeroImageAlpha(final int alpha) {
        mHeroView.setAlpha(alpha);
    }

    private void setUpHeroImage() {
        Preconditions.checkState(mHeroView != null, "hero view must be set up first");

        // With no URL there is nothing to draw, so the HERO load-time milestone is triggered here
        // rather than in drawHeroImage.
        if (TextUtils.isEmpty(mHeroImageModel.getHeroImageUrl())) {
            hideHeroViewIfNecessary();
            mActivityLoadtimeTracker.trigger("HERO");

        } else {
            showHeroViewIfNecessary();
            loadAndDrawHeroImage();

        }
    }

    /**
     * Relies on the supplier created on OnCreate. A non-null result from get means the image was
     * already in memory and is drawn at once; a null result leaves the drawing to
     * mDrawableAvailabilityCallback.
     */
    private void loadAndDrawHeroImage() {
        if (!TextUtils.isEmpty(mHeroImageModel.getHeroImageUrl())) {
            mHeroDrawableSupplier.loadToMemory(mHeroImageModel.getHeroImageCacheId());
            final Drawable heroDrawable = mHeroDrawableSupplier.get(mHeroImageModel.getHeroImageCacheId(),
                    mDrawableAvailabilityCallback);
            if (heroDrawable != null) {
                drawHeroImage(heroDrawable);
            }
        }
    }

    /** This Callback is for when a cache miss occurs and the image has to be fetched. **/
    private final DrawableAvailabilityListener mDrawableAvailabilityCallback = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(final IFileIdentifier id, final Drawable image) {

            // Objects.equal also handles a null current id. Images for a model that has since been
            // replaced are dropped, and nothing is drawn before the view is bound.
            if (Objects.equal(id, mHeroImageModel.getHeroImageCacheId()) && mHeroView != null) {
                drawHeroImage(image);
            }
        }
    };

    /**
     * Both the synchronous and the callback path come through here, so the HERO milestone fires
     * once an image is actually set on the view.
     */
    private void drawHeroImage(@Nonnull final Drawable drawable) {
        mHeroView.setImageDrawable(drawable);
        mActivityLoadtimeTracker.trigger("HERO");
    }

    private void initializeHeroImageCache(@Nonnull final BaseActivity baseActivity) {
        // The cache's maximum height uses the same ratio as the model; for example, a width of
        // 1280 gives 0.5625 × 1280 = 720.
        final int maxHeroImageHeight = (int) (HeroImageModel.HERO_ASPECT_RATIO * mHeroImageWidth);
        boolean shouldUseBitmapModeForHeroImage = mConfig.shouldUseBitmapModeForHeroImage();

        // A cache of size one holding images no larger than width by height; on hide it evicts to
        // disk, and on destroy it evicts back to network.
        mHeroCacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(HERO_DRAWABLE_CACHE_NAME)
                .setAvailableCacheSize(1)
                .setMaxImageWidth(mHeroImageWidth)
                .setMaxImageHeight(maxHeroImageHeight)
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_NETWORK)
                .setThreadingModel(baseActivity.getSicsThreadingModel())
                .setBitmapModeEnabled(shouldUseBitmapModeForHeroImage)
                .build();
        mHeroDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(baseActivity, mHeroCacheConfig);
    }

    @ListensTo(OnCreate.class)
    public void initializeOnActivityCreation(final LifecycleEvent event) {
        // The cast requires the target activity to be a BaseActivity, since its SICS threading
        // model is needed to build the cache.
        final BaseActivity baseActivity = (BaseActivity) event.getTargetActivity();
        initializeHeroImageCache(baseActivity);
    }

    @ListensTo(OnRestart.class)
    public void reloadImagesOnRestart(final LifecycleEvent event) {
        // Redraws from the current model's cache id after OnStop cleared the view; does nothing
        // when the model has no URL.
        loadAndDrawHeroImage();
    }

    @ListensTo(OnStop.class)
    public void clearCache(final LifecycleEvent event) {
        // The view drops its drawable first, then the supplier evicts to the hide eviction level
        // taken from the cache config.
        mHeroView.setImageDrawable(null);
        mHeroDrawableSupplier.evictAll(mHeroCacheConfig.getEvictionLevelOnHide());
    }

    @ListensTo(OnDestroy.class)
    public void destroyCache(final LifecycleEvent event) {
        mHeroDrawableSupplier.destroy();
    }

    /**
     * Application model for the hero image view.
     */
    @Immutable
    private static class HeroImageModel {

        private final String mHeroImageUrl;
        private final boolean mIsMovie;

        private final float mHeroImageAspectRatio;
        private final int mHeroImageHeight;
        // Aspect Ratio to configure the hero image resolution and the height for the hero image view
        static final float HERO_ASPECT_RATIO = 9f / 16f;
        // Cache ID for the fixed-size hero image URL
        private final IFileIdentifier mHeroImageCacheId;

        /**
         * A null context is acceptable here because generateHeroImageCacheId returns before using
         * it when the URL is empty.
         */
        public static HeroImageModel newEmptyModel() {
            return new HeroImageModel(null, null, 0, null);
        }

        public HeroImageModel(@Nullable final String heroImageUrl, @Nullable final ContentType contentType,
                final int width, @Nullable final Context context) {
            this.mHeroImageUrl = heroImageUrl;
            this.mIsMovie = ContentType.isMovie(contentType);

            this.mHeroImageAspectRatio = HeroImageModel.HERO_ASPECT_RATIO;
            // The cast truncates; for example, a width of 1000 gives 562.5, stored as 562.
            this.mHeroImageHeight = (int) (width * mHeroImageAspectRatio);

            this.mHeroImageCacheId = generateHeroImageCacheId(mHeroImageUrl, mHeroImageAspectRatio, width, context);
        }

        @Nullable
        public String getHeroImageUrl() {
            return mHeroImageUrl;
        }

        @Nullable
        public IFileIdentifier getHeroImageCacheId() {
            return mHeroImageCacheId;
        }

        public boolean isMovie() {
            return mIsMovie;
        }

        public int getHeight() {
            return mHeroImageHeight;
        }

        @Nullable
        private IFileIdentifier generateHeroImageCacheId(@Nullable final String heroImageUrl, final float heroAspectRatio,
                                                         final int width, @Nullable final Context context) {
            // Empty or null URLs produce no cache id, and this early return also keeps a null
            // context from being used.
            if (TextUtils.isEmpty(heroImageUrl)) {
                return null;
            }

            final int imageQuality = context.getResources().getInteger(R.integer.hero_image_quality);
            final int heroHeight = (int) (width * heroAspectRatio);
            final String heroGradientTag = context.getString(R.string.hero_gradient_tag);

            // The field read here was assigned in the constructor before this call, so it holds
            // the same value as heroImageUrl.
            final String imageUrl = ImageUrlUtils.getFixedSizeHeroImageUrl(mHeroImageUrl, width, heroHeight, heroGradientTag, imageQuality);

            // The identifier is built from the sized URL, so the same source image at a different
            // width gets a different cache id.
            return FileIdentifiers.valueOf(imageUrl, 0L);
        }
    }
}
