package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;

import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsCallback;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.cache.policy.BaseCachePolicy;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicy;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Implementation of a {@link DrawableSupplier} that does *not* do preloading. It wraps a delegate
 * {@link DrawableSupplier} and {@link #allowPreloading(boolean)} is a no-op.
 * Generally, callers of this class should be binding and unbinding to drawables as they are needed without concern for
 * that drawable being preloaded by the cache.
 */
@NotThreadSafe
public class SimpleDrawableSupplier extends BaseCachePolicy implements DrawableSupplier {

    private final DrawableSupplier mDelegate;
    private final SicsCacheConfig mConfig;

    /**
     * Creates a new supplier with the given configuration. This also needs references to the underlying cache and the
     * delegate which this instance is wrapping.
     */
    public SimpleDrawableSupplier(@Nonnull final ISicsCache cache, @Nonnull final DrawableSupplier delegate, @Nonnull final SicsCacheConfig config) {
        super(cache, config);
        mDelegate = delegate;
        mConfig = config;
        // Starts with activate(false), in line with the no-preloading behaviour this class
        // promises.
        activate(false);
    }

    @Override
    public void allowPreloading(final boolean allow) {
        // Explicit no-op
    }

    @Override
    public Drawable get(final IFileIdentifier id, final DrawableAvailabilityListener listener) {
        return mDelegate.get(id, listener);
    }

    @Override
    public Drawable get(final ImageViewModel model, final DrawableAvailabilityListener listener) {
        return mDelegate.get(model, listener);
    }

    /**
     * Queues the id on the inherited load set, then resolves pending changes at once instead of
     * waiting for a later resolve pass.
     */
    public void loadToMemory(final IFileIdentifier toLoad) {
        mToLoad.add(toLoad);
        resolveChanges(true);
    }

    /**
     * Same as loadToMemory, but queues the id for eviction; each call triggers its own resolve
     * pass.
     */
    public void evict(final IFileIdentifier toEvict) {
        mToEvict.add(toEvict);
        resolveChanges(true);
    }

    /**
     *  Create a {@link SicsErrorHandler.Factory} required by {@link com.amazon.avod.graphics.cache.factory.SicsCacheFactory}
     */
    public static SicsErrorHandler.Factory createSicsErrorHandlerFactory() {
        return new SicsErrorHandler.Factory() {
            @Override
            public ISicsObserver createErrorHandler(final ISicsCache cache, final DrawableCachePolicy policy) {
                // On a SICS error the whole policy is pushed down to disk level. The second
                // callback, invoked with the cache, re-runs resolveChanges.
                return new SicsErrorHandler(cache, new SicsCallback<SicsError>() {
                    @Override
                    public void perform(final SicsError input) {
                        policy.evictAll(EvictionLevel.EVICT_TO_DISK);
                    }
                },  new SicsCallback<ISicsCache>() {
                    @Override
                    public void perform(final ISicsCache input) {
                        policy.resolveChanges(true);
                    }
                });
            }
        };
    }

    @Override
    protected void loadOneInsideTransaction(final IFileIdentifier toLoad, final long toLoadOrdinal) throws SicsException {
        SicsUtils.requestAvailable(mCache, toLoad, toLoadOrdinal);
    }

    @Override
    protected void evictOneToDiskInsideTransaction(final IFileIdentifier toEvictToDisk) throws SicsException {
        // The config decides where a hidden image falls back to. EVICT_TO_DISK requests the
        // downloaded state, and EVICT_TO_NETWORK requests the not-loaded state. Any other level
        // leaves the image's state unchanged.
        switch (mConfig.getEvictionLevelOnHide()) {
            case EVICT_TO_DISK:
                SicsUtils.requestDownloaded(mCache, toEvictToDisk);
                break;
            case EVICT_TO_NETWORK:
                SicsUtils.requestNotLoaded(mCache, toEvictToDisk);
                break;
            default:
                // No-op
                break;
        }
    }

    @Override
    public int getCurrentRequestedImageCount() {
        // Always 0, because this supplier keeps no count of requested images of its own.
        return 0;
    }

    @Override
    public void refreshCache() {
        // Refreshing only resolves the queued load and evict changes.
        resolveChanges(true);
    }
}
