/*
 * Keeps one process-wide cache of scaled placeholder images, so that each resource at a given size
 * is loaded and scaled once and then reused. initialize must be called exactly once before either
 * getter. It decides whether drawables come from DirectTextureImageCache, in which case six
 * placeholder resources are preallocated, or from the local map. On the local path, a miss loads
 * the resource, scales it with a transform chosen from the ImageSizeSpec, wraps it in a mutated
 * BitmapDrawable and stores it under a PlaceholderKey. getPlaceholderBitmap always uses that local
 * path, even when direct texture is enabled.
 */
package com.amazon.avod.graphics.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amazon.avod.R;
import com.amazon.avod.graphics.transform.BitmapTransform;
import com.amazon.avod.graphics.transform.ResizeToFitInside;
import com.amazon.avod.graphics.transform.ResizeToFixedXY;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Caches scaled placeholder Drawables and Bitmaps to be rendered while downloads occur, so that they
 * do not have to be loaded and scaled again. A cached bitmap may be shared by multiple BitmapDrawables.
 *
 * <p>It is important to understand {@link android.graphics.drawable.BitmapDrawable#mutate()} before using this cache
 * @see DirectTextureImageCache#getDrawableForResource(Context, int)
 */
public class PlaceholderImageCache {

    private static final String TRACE_MARKER_GET_IMAGE_BITMAP = "PlaceholderImageCache:getPlaceholderBitmap";
    private static final String TRACE_MARKER_GET_IMAGE_DRAWABLE = "PlaceholderImageCache:getPlaceholderDrawable";
    private static final String TRACE_PREALLOCATE_DRAWABLES = "PlaceholderImageCache:preallocateDrawables";
    private final static PlaceholderImageCache INSTANCE = new PlaceholderImageCache();
    /**
     * Maps a resource id and size spec pair to its scaled drawable; nothing in this class removes
     * entries, so each distinct pair stays cached for the life of the singleton.
     */
    @GuardedBy("mScaledPlaceholderCache") private final ConcurrentMap<PlaceholderKey, BitmapDrawable> mScaledPlaceholderCache;
    private final AtomicBoolean mIsInitialized;
    private Context mContext;
    private Optional<DirectTextureImageCache> mDirectTextureCache;
    /**
     * Running total of rowBytes × height for every bitmap this class has scaled, used only for the
     * log line when a new placeholder is cached.
     */
    private long mEstimatedSizeInBytes;

    public PlaceholderImageCache() {
        this.mScaledPlaceholderCache = Maps.newConcurrentMap();
        this.mIsInitialized = new AtomicBoolean(false);
        this.mEstimatedSizeInBytes = 0;
    }

    public static PlaceholderImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize the PlaceholderImageCache
     */
    public void initialize(@Nonnull final Context context) {
        // getAndSet flips the flag and reports its old value in one atomic step, so a second call
        // throws IllegalStateException instead of reassigning the context and direct texture
        // state.
        Preconditions.checkState(!this.mIsInitialized.getAndSet(true), "Trying to reinitialize the placeholder image cache.");

        // The application context is kept rather than the caller's, because this singleton holds
        // it for as long as the process lives.
        this.mContext = context.getApplicationContext();
        // Direct texture is used only when the device supports it and the useDTPlaceholders
        // resource flag is true; if either is false, every drawable comes from the scaled map.
        final boolean useDirectTexturePlaceholders = DirectTextureImageCache.supportsDirectTexture()
                && context.getResources().getBoolean(R.bool.useDTPlaceholders);

        // Now configure the cache to support Direct Texture if applicable
        if (useDirectTexturePlaceholders) {
            DLog.log("Device supports DirectTexture. Will use it for our placeholders");
            this.mDirectTextureCache = Optional.of(DirectTextureImageCache.getInstance());
            // All six preallocations run inside one INFO trace, so their combined cost shows as a
            // single span.
            final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, TRACE_PREALLOCATE_DRAWABLES);
            final DirectTextureImageCache dtCache = this.mDirectTextureCache.get();
            dtCache.preallocateResource(this.mContext, R.drawable.no_person);
            dtCache.preallocateResource(this.mContext, R.drawable.no_music);
            dtCache.preallocateResource(this.mContext, R.drawable.blackcurtain_movie);
            dtCache.preallocateResource(this.mContext, R.drawable.blackcurtain_tv);
            dtCache.preallocateResource(this.mContext, R.drawable.loading_movie);
            dtCache.preallocateResource(this.mContext, R.drawable.loading_tv);
            Profiler.endTrace(key);
        } else {
            this.mDirectTextureCache = Optional.absent();
        }
    }

    /**
     * Returns a Drawable for the specified placeholder at the given size.
     *
     * @param placeholderResourceId a valid drawable resource id belonging to a bitmap drawable
     */
    public Drawable getPlaceholderDrawable(final int placeholderResourceId, @Nonnull final ImageSizeSpec imageSizeSpec) {
        Preconditions.checkState(this.mIsInitialized.get(), "Placeholder image cache must be initialized prior to use");
        try {
            // The matching endTrace sits in finally, so the trace is closed even when the lookup
            // throws, for example on a bad resource id.
            Profiler.beginTrace(TRACE_MARKER_GET_IMAGE_DRAWABLE, 3);
            return getPlaceholderDrawableInternal(placeholderResourceId, imageSizeSpec);
        } finally {
            Profiler.endTrace(TRACE_MARKER_GET_IMAGE_DRAWABLE, 3);
        }
    }

    /**
     * Returns the bitmap associated to the specified placeholder resource at the given size.
     *
     * @param placeholderResourceId a valid drawable resource id belonging to a bitmap drawable
     */
    public Bitmap getPlaceholderBitmap(final int placeholderResourceId, @Nonnull final ImageSizeSpec imageSizeSpec) {
        Preconditions.checkState(this.mIsInitialized.get(), "Placeholder image cache must be initialized prior to use");
        try {
            Profiler.beginTrace(TRACE_MARKER_GET_IMAGE_BITMAP, 3);
            // Equal keys return the same Bitmap object, which is shared with the cached drawable
            // and with every other caller that asked for that key.
            return getPlaceholderBitmapDrawableInternal(placeholderResourceId, imageSizeSpec).getBitmap();
        } finally {
            Profiler.endTrace(TRACE_MARKER_GET_IMAGE_BITMAP, 3);
        }
    }

    private Drawable getPlaceholderDrawableInternal(final int placeholderResourceId, @Nonnull final ImageSizeSpec spec) {
        if (this.mDirectTextureCache.isPresent()) {
            // The direct texture path ignores the size spec and looks the drawable up by resource
            // id alone.
            return this.mDirectTextureCache.get().getDrawableForResource(this.mContext, placeholderResourceId);
        } else {
            return getPlaceholderBitmapDrawableInternal(placeholderResourceId, spec);
        }
    }

    private BitmapDrawable getPlaceholderBitmapDrawableInternal(final int placeholderResourceId, @Nonnull final ImageSizeSpec spec)
            throws IllegalArgumentException {
        // The key pairs the resource id with the size spec, so one resource requested at two sizes
        // gets two separate cache entries.
        final PlaceholderKey key = new PlaceholderKey(placeholderResourceId, spec);
        // first check if we have this resource in cache
        BitmapDrawable cached = this.mScaledPlaceholderCache.get(key);
        if (cached != null) {
            return cached;
        }
        // we never cached this placeholder at this resolution, so we have to compute it
        final BitmapTransform transform = spec.isSpecified() ? new ResizeToFixedXY(spec.getWidth(), spec.getHeight()) : new ResizeToFitInside(spec.getWidth(), spec.getHeight());
        final Drawable scaledDraw = this.mContext.getResources().getDrawable(placeholderResourceId);
        Preconditions.checkNotNull(scaledDraw, "Invalid placeholder image resource specified");
        // The cast throws ClassCastException if the resource is not a bitmap drawable, which is
        // why the resource id must name a bitmap.
        final BitmapDrawable scaledBitmapDraw = (BitmapDrawable) scaledDraw;
        final Bitmap scaledPlaceholderBitmap = applyProfiledTransform(transform, scaledBitmapDraw);
        // For example, a 100×50 ARGB_8888 result has 400 row bytes, which adds 400 × 50 = 20000
        // bytes to the estimate.
        this.mEstimatedSizeInBytes += getBitmapSizeInBytes(scaledPlaceholderBitmap);
        DLog.logf("Caching placeholder %s of size %sx%s. Cache size is %s bytes",
                placeholderResourceId, scaledPlaceholderBitmap.getWidth(), scaledPlaceholderBitmap.getHeight(), this.mEstimatedSizeInBytes);
        final BitmapDrawable rtnDrawable = new BitmapDrawable(this.mContext.getResources(), scaledPlaceholderBitmap);
        // ensure that the caller has their own private state so we can safely share this bitmap
        final Drawable mutated = rtnDrawable.mutate();
        cached = (BitmapDrawable) mutated;
        // If two threads miss on the same key at once, the first drawable stored stays in the map;
        // the second thread still returns the one it built, which is not cached.
        this.mScaledPlaceholderCache.putIfAbsent(key, cached);
        return cached;
    }

    private Bitmap applyProfiledTransform(final BitmapTransform transform, final BitmapDrawable placeholderDrawable) {
        final Bitmap scaledPlaceholderBitmap = placeholderDrawable.getBitmap();
        // The marker is built from the runtime class name, giving
        // "Bitmap:PlaceholderImageCache:applyTransform" for this class.
        final String traceMarker = String.format("Bitmap:%s:applyTransform", this.getClass().getSimpleName());
        try {
            Profiler.beginTrace(traceMarker, 2);
            return transform.applyTransform(scaledPlaceholderBitmap);
        } finally {
            Profiler.endTrace(traceMarker);
        }
    }

    private static long getBitmapSizeInBytes(@Nullable final Bitmap bitmap) {
        // A null bitmap counts as zero bytes; the product is computed as an int and then widened
        // to long.
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Cache key whose equality and hash depend on both the resource id and the ImageSizeSpec, so
     * lookups rely on ImageSizeSpec implementing equals and hashCode consistently.
     */
    private static class PlaceholderKey {
        private final Integer mResourceId;
        private final ImageSizeSpec mImageSizeSpec;

        PlaceholderKey(final int resourceId, @Nonnull final ImageSizeSpec imageSizeSpec) {
            this.mResourceId = resourceId;
            this.mImageSizeSpec = imageSizeSpec;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof PlaceholderKey) {
                final PlaceholderKey other = (PlaceholderKey) obj;
                // Objects.equal treats two nulls as equal, so comparing keys never throws even if
                // a field is null.
                return Objects.equal(other.mResourceId, this.mResourceId) && Objects.equal(other.mImageSizeSpec, this.mImageSizeSpec);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.mResourceId, this.mImageSizeSpec);
        }
    }
}
