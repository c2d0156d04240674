package com.amazon.avod.graphics;

import android.graphics.drawable.Drawable;

import com.amazon.avod.graphics.internal.cache.policy.SicsRetryPolicy;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * An {@link ISicsObserver} for one cache that tells its subclass when an image becomes available
 * and when the cache overflows, retries failed downloads while there is a data connection, and
 * runs listeners once the cache is ready. Calls arrive on the cache's looper thread.
 */
public abstract class ATVSicsObserver implements ISicsObserver {
    /**
     * Code to run once the cache is ready.
     */
    public interface OnCacheReadyListener {
        void onCacheReady();
    }

    private final ISicsCache mCache;
    private final DataConnection mDataConnection;
    private final SicsRetryPolicy mRetryPolicy = new SicsRetryPolicy();
    private final List<OnCacheReadyListener> mCacheReadyListeners = Lists.newLinkedList();

    /**
     * @param cache the cache this observer is registered with.
     * @param dataConnection tells whether a failed download is worth retrying.
     */
    public ATVSicsObserver(@Nonnull final ISicsCache cache, @Nonnull final DataConnection dataConnection) {
        mCache = Preconditions.checkNotNull(cache, "cache");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
    }

    /**
     * Runs the listener now if the cache is ready, otherwise once it is.
     */
    public void executeListenerOnCacheReady(@Nonnull final OnCacheReadyListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        if (mCache.isReady()) {
            listener.onCacheReady();
        } else {
            mCacheReadyListeners.add(listener);
        }
    }

    @Override
    public void onSicsReady() {
        final List<OnCacheReadyListener> listeners = ImmutableList.copyOf(mCacheReadyListeners);
        mCacheReadyListeners.clear();
        for (final OnCacheReadyListener listener : listeners) {
            listener.onCacheReady();
        }
    }

    @Override
    public void onSicsImageChanged(final ISicsImage image) {
        mRetryPolicy.reset(image.getFileIdentifier());
        if (SicsUtils.isAvailable(image) && !SicsUtils.wasAvailable(image)) {
            onSicsImageMadeAvailable(image, image.getDrawable());
        }
    }

    @Override
    public void onSicsError(final ISicsImage image, final SicsError error) {
        switch (error.getErrorType()) {
            case CacheOverflowError:
                onCacheOverflowError();
                break;
            case DownloadError:
            case OpenFileError:
                if (mDataConnection.hasDataConnection()) {
                    mRetryPolicy.retryImageRequest(mCache, image);
                } else {
                    DLog.warnf("SICS error without data connection, not retrying: %s", error);
                }
                break;
            default:
                DLog.warnf("SICS error: %s: image: %s", error, image);
                break;
        }
    }

    /**
     * The cache was asked to hold more images than it has room for.
     */
    protected abstract void onCacheOverflowError();

    /**
     * An image has become available.
     *
     * @param image the image.
     * @param imageDrawable a drawable of it.
     */
    protected abstract void onSicsImageMadeAvailable(ISicsImage image, Drawable imageDrawable);
}
