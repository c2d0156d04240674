/*
 * Static helpers over an image cache that request state changes for images looked up by file
 * identifier, test current or previous availability, evict, shut down, and build an error-handler
 * factory. The identifier-based overloads do nothing when the id is null and otherwise fetch the
 * image with cache.get before calling requestImageState on it. Where an observer is given, it is
 * registered before the state request is issued. evictAll maps an EvictionLevel onto the state
 * that available images are trimmed to.
 */
package com.amazon.avod.graphics.util;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.SicsCallback;
import com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicy;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class SicsUtils {

    private SicsUtils() {
    }
    
    /**
     * Requests the Available state first and then the priority; a SicsException from either call
     * propagates to the caller.
     */
    public static void requestAvailable(@Nonnull final ISicsCache cache, @Nonnull final ISicsImage image, final long priority)
            throws SicsException {

        image.requestImageState(SicsImageState.Available);
        image.requestPriority(priority);
    }

    public static void requestAvailable(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id)
            throws SicsException {
        if (id != null) {
            // This overload always uses priority 0.
            requestAvailable(cache, cache.get(id), 0);
        }
    }

    public static void requestAvailable(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id,
                                        final long priority)
            throws SicsException {
        if (id != null) {
            requestAvailable(cache, cache.get(id), priority);
        }
    }

    /** Request the image be downloaded, but not necessarily decoded */
    public static void requestDownloaded(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id)
            throws SicsException {
        // Delegates with a null observer, so none is registered.
        requestDownloaded(cache, id, null);
    }

    /** Request the image be downloaded, but not necessarily decoded */
    public static void requestDownloaded(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id,
                                         @Nullable final ISicsObserver observer)
            throws SicsException {
        Preconditions.checkNotNull(cache);
        if (id != null) {
            final ISicsImage image = cache.get(id);
            if (observer != null) {
                // Registered before requestImageState so the observer is already attached when the
                // state change is requested.
                image.registerObserver(observer);
            }
            image.requestImageState(SicsImageState.Downloaded);
        }
    }

    public static void requestNotLoaded(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id)
            throws SicsException {
        requestNotLoaded(cache, id, null);
    }

    public static void requestNotLoaded(@Nonnull final ISicsCache cache, @Nullable final IFileIdentifier id,
                                        @Nullable final ISicsObserver observer)
            throws SicsException {
        if (id != null) {
            final ISicsImage image = cache.get(id);
            if (observer != null) {
                image.registerObserver(observer);
            }
            image.requestImageState(SicsImageState.NotLoaded);
        }
    }

    /** Returns true only if the image is currently in an available state with an associated drawable object */
    public static boolean isAvailable(final ISicsImage image) {
        // Short-circuit order means the state and drawable are only read from a non-null, valid
        // image; being Available without a drawable still returns false.
        return (image != null && image.isValid()
                && SicsImageState.Available == image.getImageState(SicsOperationProgress.Current)
                && image.getDrawable() != null);
    }

    /**
     * Checks the Previous progress instead of Current and does not require a drawable.
     */
    public static boolean wasAvailable(final ISicsImage image) {
        return (image != null && image.isValid()
                && SicsImageState.Available == image.getImageState(SicsOperationProgress.Previous));
    }

    /** Evict all available images that are in the cache to specified eviction level */
    public static void evictAll(final ISicsCache cache, final EvictionLevel evictionLevel) {
        try {
            // KEEP_IN_MEMORY leaves the cache untouched. EVICT_TO_NETWORK trims available images
            // down to NotLoaded, and every other level trims them to Downloaded.
            if (EvictionLevel.KEEP_IN_MEMORY != evictionLevel) {
                final SicsImageState sicsImageStateToTrimTo = evictionLevel == EvictionLevel.EVICT_TO_NETWORK
                        ? SicsImageState.NotLoaded
                        : SicsImageState.Downloaded;
                cache.evictAllAvailableAndTrim(sicsImageStateToTrimTo);
            }
        } catch (final SicsNotReadyException cause) {
            DLog.exception(cause, "unable to flush cache from memory");
        }
    }

    /** Shutdown the SICS cache */
    public static void shutdown(final ISicsCache cache) {
        try {
            cache.shutdown();
        } catch (final SicsException cause) {
            // The cache name is read only to label the log message; the exception is not rethrown.
            final String cacheName = cache.getConfig().getName();
            DLog.exceptionf(cause, "failure shutting down SICS cache: cache=%s", cacheName);
        }
    }

    public static SicsErrorHandler.Factory createSicsErrorHandlerFactory() {
        // Each handler built by the factory is bound to one cache and policy. On a SicsError it
        // calls the policy's evictAll with EVICT_TO_DISK, and on the cache callback it calls
        // resolveChanges(true).
        return new SicsErrorHandler.Factory() {
            @Override
            public ISicsObserver createErrorHandler(final ISicsCache cache, final DrawableCachePolicy policy) {
                return new SicsErrorHandler(cache, new SicsCallback<SicsError>() {
                    @Override
                    public void perform(final SicsError input) {
                        policy.evictAll(EvictionLevel.EVICT_TO_DISK);
                    }
                }, new SicsCallback<ISicsCache>() {
                    @Override
                    public void perform(final ISicsCache input) {
                        policy.resolveChanges(true);
                    }
                });
            }
        };
    }
}
