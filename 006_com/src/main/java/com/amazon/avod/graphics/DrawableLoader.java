package com.amazon.avod.graphics;

import amazon.widget.BadgeableCoverView;

import android.graphics.drawable.Drawable;

import com.amazon.avod.R;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.graphics.supplier.DrawableSupplier;
import com.amazon.avod.util.IdSetLoadTracker;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class is responsible for loading images into various views while honoring
 * load callback listeners.  When a view is recycled, existing references are
 * overwritten with the new request.
 */
@NotThreadSafe
public class DrawableLoader {
    private final DrawableSupplier mSupplier;

    /**
     * Map from the fileIdentifier to the BadgeableCoverViews that require it.
     * This is a {@link Multimap} so that when images download, we can set them
     * to all of the requesting views.
     */
    private final Multimap<IFileIdentifier, DrawableViewLoadRequest> mPendingRequests = HashMultimap.create();
    /**
     * Every callback handed out by register comes from this tracker; reset, lock-in and the load
     * listener are only forwarded to it.
     */
    private final IdSetLoadTracker mLoadTracker;

    @VisibleForTesting
    public DrawableLoader(@Nonnull final DrawableSupplier supplier, @Nonnull final IdSetLoadTracker loadTracker) {
        mSupplier = Preconditions.checkNotNull(supplier, "DrawableSupplier must not be null");
        mLoadTracker = Preconditions.checkNotNull(loadTracker, "ImageViewLoadTracker must not be null");
    }

    /**
     * Create an {@link DrawableLoader} that will place the images onto the views that are given.
     * @param supplier the {@link DrawableSupplier} which the images being rendered will come from.
     */
    public DrawableLoader(@Nonnull final DrawableSupplier supplier) {
        this(supplier, new IdSetLoadTracker());
    }

    /**
     * Resets the counters of load requests to 0.
     *
     * Implementors should call this method when loading a new "page" of images.
     */
    public void resetLoading() {
        mLoadTracker.reset();
    }

    /**
     * Set the load listener for this load request controller.
     */
    public void setLoadListener(@Nullable final LoadEventListener listener) {
        mLoadTracker.setLoadListener(listener);
    }

    /**
     * Locks in views meant for this round of image fetching as the views that are interested
     * in getting the images that are loaded.  Once locked in, no more images will be registered
     * as interested views.
     *
     * This method should be called before any new images are set, as part of an async model.
     */
    public void lockInViews() {
        mLoadTracker.lockInViews();
    }

    /**
     * Locks in views meant for this round of image fetching as the views that are interested
     * in getting the images that are loaded.  Once locked in, no more images will be registered as interested
     * views.  If the position passed in is part of the new page of elements to be set,
     * we will prevent any further assignments of it to future ImageViews.
     *
     * This method will filter out any image elements with views that should be reused to prevent
     * undesired images on recycled views.
     *
     * @param startPosition 0-based starting position, inclusive.
     * @param totalVisibleCount Total visible elements
     */
    public void filterAndLockInViews(final int startPosition, final int totalVisibleCount) {
        mLoadTracker.filterAndLockInViews(startPosition, totalVisibleCount);
    }

    public int getNumberOfImagesTracked() {
        return mLoadTracker.getNumberOfImagesTracked();
    }

    /**
     * Loads images into the given view and overwrites any existing requests that may be
     * associated with this view.
     *
     * @param view The view for which to set the drawable.
     * @param id The id of the asset to load
     * @param position The overall position in the set of elements that are being loaded.
     * @return A boolean indicating whether or not we loaded the image immediately, true if we did
     *         and false if we started a disk request for the image.
     */
    public boolean register(@Nonnull final BadgeableCoverView view, @Nullable final IFileIdentifier id, final int position) {
        Preconditions.checkNotNull(view);
        // If the view recycled, detach it from any pending request associated with this view
        view.setTag(R.id.DrawableLoader_idTag, null);
        // A null id leaves the view detached and creates no tracker callback, so nothing is
        // counted for this position.
        if (id == null) {
            return false;
        } else {
            final boolean autoLoaded;
            // The tracker callback is created before asking the supplier, so the same callback
            // serves both the immediate and the delayed path.
            final LoadEventListener loadTrackerCallback = mLoadTracker.registerAndCreateCallback(position);
            // The supplier may keep this listener for a later delivery; a null result is treated
            // as not yet available and queued below.
            final Drawable image = mSupplier.get(id, mDrawableAvailabilityListener);

            // If the image exists, set it and call the load success listener
            if (image != null) {
                view.setCoverDrawable(image);
                loadTrackerCallback.onLoad();
                autoLoaded = true;
            } else {
                // The tag records which id this view now waits for; onLoad compares against it, so
                // a request left from before the view was recycled is ignored.
                view.setTag(R.id.DrawableLoader_idTag, id);
                // Several views may wait on the same id and all receive the image. Requests for
                // recycled views stay here until their id is delivered.
                mPendingRequests.put(id, new DrawableViewLoadRequest(view, loadTrackerCallback));
                autoLoaded = false;
            }

            return autoLoaded;
        }
    }

    /**
     * Stores a loadable image that is meant to be loaded inside a view whose reference
     * we hold.  This allows us to call a callback when this view image is loaded.
     * This item is effectively immutable.
     */
    private static class DrawableViewLoadRequest {
        private final BadgeableCoverView mDrawableView;

        private final LoadEventListener mLoadListener;

        private DrawableViewLoadRequest(@Nonnull final BadgeableCoverView drawableView, @Nonnull final LoadEventListener loadListener) {
            mDrawableView = drawableView;
            mLoadListener = loadListener;
        }

        /**
         * Called by the listener to notify this request that the associated
         * image has been loaded successfully, and can be set onto the view
         * if the view is still waiting for this image.
         */
        public void onLoad(final IFileIdentifier id, final Drawable drawable) {
            // The tag is the only link to the view's current request; after recycling it holds
            // another id or null.
            final IFileIdentifier pendingId = (IFileIdentifier) mDrawableView.getTag(R.id.DrawableLoader_idTag);

            if (Objects.equal(pendingId, id)) {
                mDrawableView.setCoverDrawable(drawable);
                // Clearing the tag makes later deliveries of the same id a no-op for this view, so
                // the callback fires at most once per pending registration.
                mDrawableView.setTag(R.id.DrawableLoader_idTag, null);
                mLoadListener.onLoad();
            }
        }
    }

    /**
     * An {@link DrawableAvailabilityListener} implementation which will propagate
     * kicked back drawables to all of the views that have registered through the given
     * {@link DrawableLoader}.
     */
    @VisibleForTesting
    final DrawableAvailabilityListener mDrawableAvailabilityListener = new DrawableAvailabilityListener() {
        // Removing the whole entry first means each queued request is visited once; an id with
        // nothing pending yields an empty collection and does nothing.
        @Override
        public void onDrawableAvailable(IFileIdentifier id, Drawable image) {
            // Remove all requests from the pending requests and call
            // onLoad for each request.
            final Collection<DrawableViewLoadRequest> allRequestsForThisDrawable = mPendingRequests
                    .removeAll(id);
            for (final DrawableViewLoadRequest request : allRequestsForThisDrawable) {
                request.onLoad(id, image);
            }
        }
    };
}
