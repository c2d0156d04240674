package com.amazon.avod.graphics.cache.policy;

import android.widget.Gallery;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.widget.CommonGalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsException;

import java.util.Set;

/**
 * A derivative of the {@link SlidingWindowCachePolicy} class specifically adapted for use with
 * the {@link InfiniteGallery} class.
 * <p>
 * This implementation requires that {@link #setAdapter(CommonGalleryAdapter)} be called on the instance
 * being constructed. This cache policy also requires {@link #onScroll} and {@link #onDataChange}
 * to be called in order to guarantee that the cache is refreshed appropriately as the user
 * interacts with the gallery.
 */
public class CarouselCachePolicy extends SlidingWindowCachePolicy implements InfiniteGallery.OnGalleryScrollListener {

    public CarouselCachePolicy(final ISicsCache cache, final SicsCacheConfig config) {
        super(cache, config);
        // This policy registers its error handler at construction, without a refresh. The other
        // policies wait for activate().
        activate(false);
    }

    public void setAdapter(final CommonGalleryAdapter adapter) {
        super.setAdapter(new SlidingWindowCachePolicy.ImageAdapter() {

            @Override
            public IFileIdentifier getIdentifier(final int position) {
                // Gallery positions are mapped through getItemPosition before the identifier
                // lookup.
                final int dataPosition = adapter.getItemPosition(position);
                return adapter.getFileIdentifierForItemPosition(dataPosition);
            }

            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public int getMinValidPosition() {
                // The valid range spans all of int, so range clamping never limits this gallery.
                return Integer.MIN_VALUE;
            }

            @Override
            public int getMaxValidPosition() {
                // Upper end of the unbounded range.
                return Integer.MAX_VALUE;
            }
        });
    }

    /**
     * Called when a data change occurs.
     *
     * @param gallery A reference to the <code>InfiniteGallery</code>
     * @param removed A collection of image identifiers that were removed
     * @param added A collection of image identifiers that were added
     */
    public void onDataChange(final InfiniteGallery gallery, final Set<IFileIdentifier> removed, final Set<IFileIdentifier> added) {
        // Any addition, even alongside removals, evicts everything to disk instead of evicting per
        // id.
        if (added.size() > 0) {
            // new images were added, there is no telling what occurred, brute force eviction will
            // have to do
            evictAll(EvictionLevel.EVICT_TO_DISK);
        } else {
            // nothing was added, evict whatever is removed from the collection
            try {
                // Removed ids are evicted in one transaction. A failure skips the remaining ids
                // and the commit, and is only logged.
                mCache.startTransaction();

                for (final IFileIdentifier id : removed) {
                    mRefManager.evictToDisk(id);
                }

                mCache.commitTransaction();
            } catch (SicsException sicsException) {
                DLog.exception(sicsException, "failure evicting images from cache");
            }

            // The reference manager is cleared after the eviction attempt, whether it succeeded or
            // failed.
            clearMemory();
        }
    }

    /**
     * Refresh the cache by loading the images from the first visible item position of the gallery,
     * {@link Gallery#getFirstVisiblePosition()}, to the last visible item position of the gallery,
     * {@link Gallery#getLastVisiblePosition()}.
     *
     * @param gallery The {@link Gallery} to refresh from
     */
    public void refresh(final Gallery gallery) {
        // With no children the visible positions are not usable, so nothing is refreshed.
        if (gallery.getChildCount() != 0) {
            refreshCache(gallery.getFirstVisiblePosition(), gallery.getLastVisiblePosition());
        }
    }

    /**
     * Disk only load an image, if it is not already available.
     *
     * @param id The {@link IFileIdentifier} that identifies the image that will be loaded into the disk.
     */
    public void loadToDisk(final IFileIdentifier id) {
        try {
            // A request is made only when the image is not already available. mCache.get can
            // throw, and that is logged the same way.
            final boolean alreadyCached = SicsUtils.isAvailable(mCache.get(id));
            if (!alreadyCached) {
                mCache.startTransaction();
                SicsUtils.requestDownloaded(mCache, id);
                mCache.commitTransaction();
            }
        } catch (SicsException sicsException) {
            DLog.exception(sicsException, "failed to load SICS image to memory");
        }
    }

    @Override
    public void onScroll(final InfiniteGallery gallery, final int firstVisibleIndex, final int lastVisibleIndex, final int itemCount) {
        // whenever a scroll completes we want to make sure that the images backing the
        // visible area are the highest priority images in the cache
        refreshCache(firstVisibleIndex, lastVisibleIndex);
    }
}
