package com.amazon.avod.playbackclient.graphics.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.amazon.avod.graphics.ATVSicsObserver;
import com.amazon.avod.graphics.cache.config.CacheConfigBase;
import com.amazon.avod.graphics.util.SicsCacheUtil;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.graphics.cache.config.TrickplayCacheConfig;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.playbackclient.trickplay.views.TrickplayImageController;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.DLog;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A cache for trickplay images. The client of this class must register an
 * {@link TrickplayImageController} which will be used to display updated trickplay image views.
 *
 * This class is not thread-safe; callers must access it from one thread at a time.
 */
@NotThreadSafe
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class TrickplayCache {
    
    private final Context mAppContext;
    private final SicsCacheUtil mSicsCacheUtil;
    private final DataConnection mDataConnection;
    private ATVSicsObserver mImageCacheObserver;
    private TrickplayIndex mTrickplayIndex;
    private ISicsCache mCache;
    /**
     * Together with mPreviousId, this tracks the two most recent images, matching the available
     * size of two in TrickplayCacheConfig. Both are cleared by reset().
     */
    private IFileIdentifier mCurrentId = null;
    private IFileIdentifier mPreviousId = null;
    /**
     * This is false while a requested image has not yet been reported available. It is set true
     * again by the observer, or when the previous image is shown directly. While it is false,
     * updateView drops timecodes.
     */
    private boolean mImageRequestEnabled = true;
    
    /**
     * The primary trickplay image controller.
     */
    private TrickplayImageController mTrickplayController;
    
    /**
     * Constructs a TrickplayCache.
     * 
     * @param context The app context.
     * @param sicsCacheUtil The Sics cache utility to use.
     */
    public TrickplayCache(@Nonnull final Context context, @Nonnull final SicsCacheUtil sicsCacheUtil, @Nonnull final DataConnection dataConnection) {
        mAppContext = context;
        mSicsCacheUtil = sicsCacheUtil;
        mDataConnection = dataConnection;
    }
    
    /**
     * Clears the cache and resets any existing state.
     */
    public void clearCache() {
        // When the cache was never created, is not ready, or is shut down, nothing happens and the
        // tracked IDs are kept.
        if (isCacheNotInitialized()) {
            return;
        }
        try {
            mCache.evictAllAvailableAndTrim(SicsImageState.Downloaded);
            // The IDs are cleared only after a successful eviction. On SicsNotReadyException they
            // stay as they were.
            reset();
        } catch (final SicsNotReadyException e) {
            DLog.exceptionf(e, "Failed to evict images to downloaded from cache. ISicsCache[%s]", mCache);
        }
    }
    
    /**
     * Shuts down the cache and resets any existing state.
     */
    public void shutdown() {
        if (mCache == null || mCache.isShutdown()) {
            return;
        }
        
        // The observer is removed first so that no image callback reaches the controller once
        // shutdown has begun.
        mCache.deregisterObserver(mImageCacheObserver);
        
        reset();
        
        try {
            if (mCache.isReady()) {
                // Releases any remaining cache resources
                mCache.evictAllAvailableAndTrim(SicsImageState.Downloaded);
            }
            mCache.shutdown();
        } catch (final SicsNotReadyException e) {
            DLog.exceptionf(e, "Cannot evict images from and shutdown cache. ISicsCache[%s]", mCache);
        }
    }
    
    private void setImageRequestsEnabled(final boolean enabled) {
        mImageRequestEnabled = enabled;
    }
    
    private boolean areImageRequestsEnabled() {
        return mImageRequestEnabled;
    }
    
    /**
     * Register the image controller and the timecode map. This will initialize the cache and also allow
     * {@link #updateView} to succeed.
     *
     * @param controller A controller whose image should be switched during updateView.
     * @param index The trickplay index of the video for which we're caching trickplay images.
     * @return True if registration was successful, false otherwise.
     */
    public boolean register(@Nonnull final TrickplayImageController controller,
                            @Nonnull final TrickplayIndex index) {
        // Registration happens once per instance. mCache is never cleared, even by shutdown, so a
        // second call trips this check.
        Assertions.check(mCache == null, "Attempting to register when we have already registered and created a cache.");

        mTrickplayController = Preconditions.checkNotNull(controller, "Must register an image controller.");
        mTrickplayIndex = Preconditions.checkNotNull(index, "Must register a valid TrickplayIndex.");

        // The image size comes from the index. An unspecified size makes the config throw
        // IllegalArgumentException, which is not caught here.
        CacheConfigBase trickplayCacheConfig = new TrickplayCacheConfig(index.getImageDimensions());
        try {
            // The observer pushes newly available trickplay image drawables to the controller
            mCache = mSicsCacheUtil.generateCache(mAppContext, trickplayCacheConfig);
            mImageCacheObserver = createObserverForCache(mCache, mDataConnection);
            mCache.registerObserver(mImageCacheObserver);
        } catch (final SicsException e) {
            DLog.exception(e, "Failed to generate SICS cache.");
            // The controller and index stay set. If no cache was created, updateView keeps
            // returning early.
            return false;
        }

        return true;
    }

    /**
     * Only the IDs are cleared. mImageRequestEnabled keeps its value.
     */
    private void reset() {
        mPreviousId = null;
        mCurrentId = null;
    }

    /**
     * Ask for image change at that timecode.
     * Check to make sure cache has been initialized before calling this method.
     * Also see {@link #register}.
     *
     * @param timecode updateView the timecode at which to fetch and draw a drawable.
     */
    public void updateView(final long timecode) {
        if (!isTrickplayRegistered()) {
            DLog.warn("Cannot update view. Need to register trickplay controller and timecode map first.");
            return;
        } else if (!mCache.isReady()) {
            // Cache is not ready, use the observer convenience method to execute this code once
            // the cache is ready
            mImageCacheObserver.executeListenerOnCacheReady(new ATVSicsObserver.OnCacheReadyListener() {
                @Override
                public void onCacheReady() {
                    updateView(timecode);
                }
            });
            return;
        } else if (!areImageRequestsEnabled()) {
            // Timecodes arriving while a request is in flight are dropped, not queued. The first
            // call after the image arrives uses whatever position it is given.
            return;
        }
        
        final IFileIdentifier fileId = getFileIdForTimestamp(timecode);
        // Null means the index has no image for this timecode. An equal ID means that image is
        // already the current one.
        if (fileId == null || fileId.equals(mCurrentId)) {
            return;
        } else if (fileId.equals(mPreviousId)) {
            try {
                // No transaction required.

                ISicsImage newImage = mCache.get(fileId);
                final Drawable drawable = newImage.getDrawable();
                mTrickplayController.updateImageDrawable(drawable);

                // Now that the cache knows about our current image, un-disable it for receiving
                // any more change initiation requests
                setImageRequestsEnabled(true);
            } catch (SicsNotReadyException e) {
                // Should never happen since we check the cache status before this.
                DLog.exception(e, "Cache told us it was ready but says it isn't");
            }
            // The IDs swap even when the cache reported not ready.
            mPreviousId = mCurrentId;
            mCurrentId = fileId;
            return;
        }
        
        // The old previous image is demoted to Downloaded before the new one is promoted. This way
        // no more than the two tracked images are asked to be Available. For example, with
        // previous A and current B, asking for C demotes A, promotes C, and leaves previous B and
        // current C.
        try {
            mCache.startTransaction("updateView()");
            if (mPreviousId != null) {
                final ISicsImage lastImage = mCache.get(mPreviousId);
                mSicsCacheUtil.requestImageStateWithPriority(lastImage, SicsImageState.Downloaded, 0);
            }
            final ISicsImage newImage = mCache.get(fileId);
            mSicsCacheUtil.requestImageStateWithPriority(newImage, SicsImageState.Available, 0);

            mPreviousId = mCurrentId;
            mCurrentId = fileId;
            // This stays disabled until the observer reports an image made available.
            setImageRequestsEnabled(false);
            mCache.commitTransaction();
         } catch (final SicsException e) {
             // Failures are only logged, and the caller sees no error.
             DLog.exception(e, "SICS exception making trickplay images evicted/available");
         }
    }

    @Nullable
    private IFileIdentifier getFileIdForTimestamp(final long timecode) {
        final String filepathToUse = mTrickplayIndex.getImageFileForTimecode(timecode);
        // The image file path from the index is the cache key. A null path gives a null ID.
        return (filepathToUse == null) ? null : FileIdentifiers.valueOf(filepathToUse);
    }

    private ATVSicsObserver createObserverForCache(final ISicsCache cache, final DataConnection dataConnection) {
        return new ATVSicsObserver(cache, dataConnection) {

            @Override
            protected void onCacheOverflowError() {
                // Overflow is logged only. Requests stay in whatever enabled state they had.
                DLog.error("SICS CacheOverflowError: No op in this state.");
            }

            @Override
            protected void onSicsImageMadeAvailable(final ISicsImage image, final Drawable imageDrawable) {
                // This runs for any image the cache makes available. The first such callback after
                // a request re-enables requests.
                mTrickplayController.updateImageDrawable(imageDrawable);

                // Now that the cache knows about our current image, un-disable it for receiving
                // any more change initiation requests
                setImageRequestsEnabled(true);
            }

        };
    }
    
    private boolean isCacheNotInitialized() {
        // This guards clearCache. A created but not-yet-ready cache counts as not
        // initialized.
        return mCache == null || !mCache.isReady() || mCache.isShutdown();
    }
    
    private boolean isTrickplayRegistered() {
        // A non-null cache may still be not ready. updateView defers in that case rather than
        // returning.
        return mTrickplayController != null && mTrickplayIndex != null && mCache != null;
    }
}
