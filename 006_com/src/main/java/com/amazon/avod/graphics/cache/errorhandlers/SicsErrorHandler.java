package com.amazon.avod.graphics.cache.errorhandlers;

import com.amazon.avod.graphics.SicsCallback;
import com.amazon.avod.graphics.cache.policy.DrawableCachePolicy;
import com.amazon.avod.graphics.internal.cache.policy.SicsRetryPolicy;
import com.amazon.avod.util.DLog;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;

import javax.annotation.Nonnull;

/**
 * A {@link ISicsObserver} that handles the {@link ISicsObserver#onSicsError(ISicsImage, SicsError)}
 * event and attempts to take corrective action to recover from it.
 */
public class SicsErrorHandler implements ISicsObserver {
    private final ISicsCache mCache;
    private final String mCacheName;

    /**
     * A callback to be invoked by this when a SICS cache overflow occurs.
     */
    private final SicsCallback<SicsError> mCacheOverflowCallback;

    /**
     * A callback to be invoked by this when the SICS cache is ready.
     */
    private final SicsCallback<ISicsCache> mCacheReadyCallback;

    /**
     * Used to access a {@link SicsErrorHandler} in a dependency-free way
     */
    public interface Factory {
        ISicsObserver createErrorHandler(final ISicsCache cache, final DrawableCachePolicy cachePolicy);
    }

    public SicsErrorHandler(@Nonnull final ISicsCache cache,
                            @Nonnull final SicsCallback<SicsError> onCacheOverflow,
                            @Nonnull final SicsCallback<ISicsCache> onCacheReady) {
        mCache = cache;
        // The name is read once here, so each error log reuses it instead of asking the cache
        // config again.
        mCacheName = cache.getConfig().getName();
        mCacheOverflowCallback = onCacheOverflow;
        mCacheReadyCallback = onCacheReady;
    }

    /**
     * Retry state is kept per handler. onSicsImageChanged resets it for one file identifier at a
     * time.
     */
    private final SicsRetryPolicy mRetryPolicy = new SicsRetryPolicy();

    @Override
    public void onSicsError(final ISicsImage image, final SicsError error) {
        switch (error.getErrorType()) {
            case DownloadError:
                DLog.warnf("SICS error: failed to download image: cache=%s, image=%s", mCacheName, image);
                // Download failures go to the retry policy and never reach the overflow callback.
                mRetryPolicy.retryImageRequest(mCache, image);
                break;
            case OpenFileError:
                DLog.warnf("SICS error: failed to open file: cache=%s, image=%s", mCacheName, image);
                // Open-file failures are retried the same way as download failures.
                mRetryPolicy.retryImageRequest(mCache, image);
                break;
            case CacheOverflowError:
                DLog.warnf("SICS cache overflow, evicting all images from memory: cache=%s", mCacheName);
                // Overflow is not retried. What gets evicted is decided by the overflow callback.
                mCacheOverflowCallback.perform(error);
                break;
            default:
                // All other error types are only logged.
                DLog.warnf("SICS error: %s: image: %s", error, image);
                break;
        }
    }

    @Override
    public void onSicsImageChanged(final ISicsImage image) {
        // Any change notification for an image resets the retry policy's state for that image's
        // file identifier.
        mRetryPolicy.reset(image.getFileIdentifier());
    }

    @Override
    public void onSicsReady() {
        // The ready callback receives the cache this handler was built for.
        mCacheReadyCallback.perform(mCache);
    }
}
