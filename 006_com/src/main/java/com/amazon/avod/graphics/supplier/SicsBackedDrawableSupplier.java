package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.SicsImageChangeNotifier;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsException;
import com.google.common.base.Preconditions;

/**
 * SICS dependant implementation for the {@link DrawableSupplier} interface. This class should be used wherever access 
 * to SICS-backed caches is required.
 * <p>
 * NOTE: the {@link #get} method should be invoked from the main thread.
 */
public final class SicsBackedDrawableSupplier extends ForwardingDrawableSupplier {
    private final SicsImageChangeNotifier mImageChangeNotifier = new SicsImageChangeNotifier();
    private final ISicsCache mCache;

    /**
     * Constructs a new instance of the {@link SicsBackedDrawableSupplier} class.
     * 
     * @param sicsCache
     *            the {@link ISicsCache} instance that will be accessed by this 
     *            {@link SicsBackedDrawableSupplier} 
     * @param delegate
     *            the {@link DrawableSupplier} used if null is returned by {@link #tryGet}
     */
    public SicsBackedDrawableSupplier(final ISicsCache sicsCache, final DrawableSupplier delegate) {
        super(delegate);
        mCache = Preconditions.checkNotNull(sicsCache);
        // Registered in the constructor, so cache events are observed from the first lookup on.
        mCache.registerObserver(mImageChangeNotifier);
    }

    /**
     * Gets the {@link ISicsCache} instance hosted by this {@link SicsBackedDrawableSupplier}.
     * 
     * @return the {@link ISicsCache} associated with this {@link SicsBackedDrawableSupplier}.
     */
    ISicsCache getCache() {
        return mCache;
    }

    @Override
    protected Drawable tryGet(final IFileIdentifier fileIdentifier, final DrawableAvailabilityListener listener) {
        // Any other thread gets an IllegalStateException. The view-model overload reaches this
        // check too.
        Preconditions.checkState(Looper.myLooper() == Looper.getMainLooper(),
                "SicsBackedDrawableSupplier.get must be invoked from the main thread");
        Drawable drawable;
        
        // A null identifier yields null and falls through to the delegate without registering the
        // listener.
        if (fileIdentifier == null) {
            drawable = null;
        } else {
            try {
                // If we're not ready, we'll have to wait.
                if (!mCache.isReady()) {
                    // Register by file identifier, since no image is available from the cache yet.
                    mImageChangeNotifier.registerListener(fileIdentifier, listener);
                    drawable = null;
                } else {
                    final ISicsImage image = mCache.get(fileIdentifier);
                    // With no listener, the image's drawable is returned even if the image is not
                    // available. If that drawable is null, the delegate is tried next.
                    if (SicsUtils.isAvailable(image) || listener == null) {
                        drawable = image.getDrawable();
                    } else {
                        mImageChangeNotifier.registerListener(fileIdentifier, listener);
                        drawable = null;
                    }
                }
            } catch (final SicsException cause) {
                final String cacheName = mCache.getConfig().getName();
                DLog.exceptionf(cause, "image not available in SICS cache: f=%s, c=%s", 
                                fileIdentifier.getFilename(), cacheName);
                // The listener is registered as in the not-ready path, so a later change for this
                // id can still reach it.
                mImageChangeNotifier.registerListener(fileIdentifier, listener);
                drawable = null;
            }
        }
        return drawable;
    }
    
    @Override
    Drawable tryGet(final ImageViewModel viewModel, final DrawableAvailabilityListener listener) {
        // Only the view model's URL identifier decides the lookup. A null identifier ends in a
        // null result here.
        return tryGet(viewModel.getUrlIdentifier(), listener);
    }
}
