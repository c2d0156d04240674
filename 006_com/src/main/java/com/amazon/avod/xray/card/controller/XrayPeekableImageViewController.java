/*
 * Shows an X-Ray person photo in a BadgeableCoverView and cross-fades it to a related photo of the
 * same subject when a peek event arrives. Each update call binds a view and an image model,
 * preloads the main and related images into a private photo cache, and shows either the cached
 * main image or a placeholder until the drawable listener delivers it. On a peek, the cover
 * drawable becomes a two-layer TransitionDrawable built from cached images, run forward on peek-on
 * and reversed on peek-off. update must run before onPeek, because the peek path reads the model
 * and view that update stores.
 */
package com.amazon.avod.xray.card.controller;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.amazon.avod.R;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.supplier.SimpleDrawableSupplier;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.perf.ComponentLoadtimeTracker;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Controls the peekable behavior of the image view. Peeking should switch the
 * image in the view from the main image to a related image of the same subject. In this manner,
 * the user can see multiple views of the subject.
 * </p><p>
 * Note that if the related image identifier is null, the view is not considered to be peekable, and the
 * image will not switch on peek events.
 * </p>
 */
public class XrayPeekableImageViewController implements PeekTiltManager.OnPeekListener {
    private static final String PHOTO_CACHE_NAME = "PhotoCache";
    /**
     * Passed when fetching the related image, so its arrival triggers no callback; only the main
     * image is ever pushed into the view asynchronously.
     */
    private static final DrawableAvailabilityListener NO_LISTENER = null;
    private final int mXrayImageTransitionDurationMillis;

    /**
     * Receives images fetched after update returned; the controller can be rebound to another
     * model in between, so a result whose identifier no longer matches the current model's main
     * URL is dropped rather than shown.
     */
    private final DrawableAvailabilityListener mDrawableListener = new DrawableAvailabilityListener() {
        @Override
        public void onDrawableAvailable(@Nonnull final IFileIdentifier imageUrl, @Nonnull final Drawable drawable) {
            if (!imageUrl.equals(mModel.getUrlIdentifier())) {
                return;
            }
            setPhotoDrawable(drawable);
            // Load time is reported here only for the asynchronous path; update reports it
            // directly when the image is already cached or absent.
            reportLoaded(Component.PHOTO);
        }
    };

    @Nonnull
    private final ImageSizeSpec mImageSizeSpec;

    @Nonnull
    private XrayImageViewModel mModel;
    private boolean mPeekable;

    @Nonnull
    private BadgeableCoverView mView;

    @Nonnull
    private SimpleDrawableSupplier mDrawableSupplier;
    @Nonnull
    private final ComponentLoadtimeTracker mLoadtimeTracker;
    @Nonnull
    private final PlaceholderImageCache mPlaceholderLoader;

    @VisibleForTesting
    XrayPeekableImageViewController(@Nonnull final Context context, @Nonnull final ImageSizeSpec photoSizeSpec,
                                    @Nonnull final XraySicsCacheContext sicsCacheContext,
                                    @Nonnull final XrayConfig xrayConfig,
                                    @Nonnull final PlaceholderImageCache placeHolderCache,
                                    @Nonnull final ComponentLoadtimeTracker loadtimeTracker) {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        mImageSizeSpec = Preconditions.checkNotNull(photoSizeSpec, "Actor size cannot be null.");
        Preconditions.checkNotNull(sicsCacheContext, "XraySicsCacheContext was null.");
        Preconditions.checkNotNull(xrayConfig, "XrayConfig cannot be null.");
        mPlaceholderLoader = Preconditions.checkNotNull(PlaceholderImageCache.getInstance());
        mLoadtimeTracker = Preconditions.checkNotNull(loadtimeTracker);

        // TransitionDrawable takes an int duration, so the configured value is narrowed here.
        mXrayImageTransitionDurationMillis = (int)xrayConfig.getXrayImageTransitionDurationMillis();

        final SicsCacheConfig photoCacheConfig = SicsCacheConfig.newBuilder()
                .setCacheName(PHOTO_CACHE_NAME)
                .setAvailableCacheSize(2)
                .setImageCacheFilepath(sicsCacheContext.getDiskPath())
                .setMaxImageWidth(mImageSizeSpec.getWidth())
                .setMaxImageHeight(mImageSizeSpec.getHeight())
                .setHideEvictionLevel(EvictionLevel.EVICT_TO_DISK)
                .setThreadingModel(sicsCacheContext.getThreadingModel())
                .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                .build();

        mDrawableSupplier = DrawableSupplierFactory.createSimpleSupplier(context, photoCacheConfig);
    }

    public XrayPeekableImageViewController(@Nonnull final Context context, @Nonnull final ImageSizeSpec photoSizeSpec,
                                           @Nonnull final XraySicsCacheContext sicsCacheContext,
                                           @Nonnull final ComponentLoadtimeTracker loadtimeTracker) {
        this(context, photoSizeSpec, sicsCacheContext,
             XrayConfig.getInstance(), PlaceholderImageCache.getInstance(), loadtimeTracker);
    }

    /**
     * Eviction goes only to disk, so a later update for the same images can reload them without
     * refetching.
     */
    public void reset() {
        mDrawableSupplier.evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    public void destroy() {
        mDrawableSupplier.destroy();
    }

    /**
     * Rebinds the controller to a new view and model; also the precondition for onPeek, since
     * prepareTransition and startTransition dereference mModel and mView.
     */
    public void update(@Nonnull final BadgeableCoverView view, @Nonnull final XrayImageViewModel model) {

        mView = Preconditions.checkNotNull(view, "The view to hold photo image cannot be null.");
        mModel = Preconditions.checkNotNull(model, "The image view model cannot be null.");

        final IFileIdentifier uri = mModel.getUrlIdentifier();
        final IFileIdentifier relatedUri = mModel.getRelatedUrlIdentifier();
        // Peeking needs both images: a model with only a main URL, or with no URL at all, is not
        // peekable.
        mPeekable = uri != null && relatedUri != null;

        // With no main URL there is nothing to fetch, so the placeholder counts as the finished
        // photo and load time is reported at once.
        if (uri == null) {
            loadPlaceHolderImage();
            reportLoaded(Component.PHOTO);
        } else {

            // Both images are loaded to memory up front so that a later peek can find the related
            // image in cache without waiting.
            mDrawableSupplier.loadToMemory(uri);
            if (relatedUri != null) {
                mDrawableSupplier.loadToMemory(relatedUri);
            }

            // A null result means a cache miss; the listener is registered so mDrawableListener
            // sets the photo and reports load time when the image arrives.
            final Drawable drawable = mDrawableSupplier.get(uri, mDrawableListener);
            if (drawable == null) {
                loadPlaceHolderImage();
            } else {
                setPhotoDrawable(drawable);
                reportLoaded(Component.PHOTO);
            }
        }
    }

    /**
     * PEEK_ON runs the transition forward to the related image; any other peek type reverses it
     * back to the main image.
     */
    @Override
    public void onPeek(@Nonnull final PeekTiltManager.PeekEventData eventData) {
        transitionDrawables(eventData.getPeekType() == PeekTiltManager.PeekEventData.PeekType.PEEK_ON);
    }

    public boolean isPeekable() {
        return mPeekable;
    }

    private enum Component implements ComponentLoadtimeTracker.LoadtimeComponent {
        PHOTO;

        @Override
        public String getKey() {
            return this.name();
        }
    }

    private void reportLoaded(final Component component) {
        mLoadtimeTracker.reportComponentLoaded(component);
    }

    private void setPhotoDrawable(final Drawable drawable) {
        mView.setCoverDrawable(drawable);
    }

    @Nullable
    private Drawable getPhotoDrawable() {
        return mView.getCoverDrawable();
    }

    private void loadPlaceHolderImage() {
        // The placeholder is sized to the model's desired size so it occupies the same space as
        // the real photo.
        final Drawable placeholder = mPlaceholderLoader.getPlaceholderDrawable(R.drawable.no_person, mModel.getDesiredSize());
        setPhotoDrawable(placeholder);
    }

    private void transitionDrawables(final boolean peeking) {
        Profiler.trigger(peeking ? PlaybackXrayMetrics.BEGIN_CAST_DETAIL_VIEW_PEEK_ON : PlaybackXrayMetrics.BEGIN_CAST_DETAIL_VIEW_PEEK_OFF);
        // The end-of-swap metric and the animation are only triggered when both layers were
        // available; otherwise the peek is ignored and the view keeps its current image.
        final boolean peekableReadyForTransition = prepareTransition();
        if (peekableReadyForTransition) {
            Profiler.trigger(PlaybackXrayMetrics.END_CAST_DETAIL_VIEW_PEEK_SWAP);
            startTransition(peeking);
        }
    }

    private boolean prepareTransition() {
        boolean peekableReadyForTransition = true;

        final IFileIdentifier uri = mModel.getUrlIdentifier();
        final IFileIdentifier relatedUri = mModel.getRelatedUrlIdentifier();

        // Mirrors the peekable rule from update: without both identifiers no transition is
        // prepared.
        if (uri == null || relatedUri == null) {
            peekableReadyForTransition = false;
            return peekableReadyForTransition;
        } else {
            final Drawable currentDrawable = getPhotoDrawable();
            // If the view already holds a TransitionDrawable from an earlier peek it is reused, so
            // a peek-off reverses the same drawable instead of building a fresh one at its start
            // state.
            if (currentDrawable == null || !(currentDrawable instanceof TransitionDrawable)) {
                // Both lookups only read what is already cached; if either image is still loading,
                // the peek is counted as a cache miss and skipped, and a later peek tries again.
                final Drawable currDrawable = mDrawableSupplier.get(uri, mDrawableListener);
                final Drawable nextDrawable = mDrawableSupplier.get(relatedUri, NO_LISTENER);

                if (currDrawable == null || nextDrawable == null) {
                    if (uri != null && relatedUri != null) {
                        Profiler.incrementCounter("XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_MISS");
                    }
                    peekableReadyForTransition = false;
                } else {
                    // Layer order matters: index 0 is the main image and index 1 the related one,
                    // so startTransition moves toward the related image and reverseTransition back
                    // to the main one.
                    final Drawable[] drawableList = { currDrawable, nextDrawable };
                    final TransitionDrawable transitionDrawable = new TransitionDrawable(drawableList);
                    setPhotoDrawable(transitionDrawable);
                    Profiler.incrementCounter("XRAY_CAST_DETAIL_VIEW_PEEK_CACHE_HIT");
                    peekableReadyForTransition = true;
                }
            }
        }
        return peekableReadyForTransition;
    }

    private void startTransition(final boolean peeking) {
        final Drawable drawable = getPhotoDrawable();
        if (drawable != null && drawable instanceof TransitionDrawable) {
            final TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
            // Cross-fade hides the first layer as the second appears; without it the related image
            // would be drawn over a still-visible main image.
            transitionDrawable.setCrossFadeEnabled(true);

            if (peeking) {
                transitionDrawable.startTransition(mXrayImageTransitionDurationMillis);
            } else {
                transitionDrawable.reverseTransition(mXrayImageTransitionDurationMillis);
            }
        }
    }
}
