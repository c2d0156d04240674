package com.amazon.avod.graphics.cache.policy;

import com.amazon.avod.graphics.SicsImageReferenceManager;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.IntegerRange;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache policy based around a moving window of items that follows the last requested range of positions.
 * When preloading is allowed, the window is filled with items on both sides of the last requested range, up to the
 * available cache size.
 *
 * <p>Pre-loading/eviction: whenever the window shifts, the items that newly enter the window are loaded and the items
 * that leave it are evicted, with loading prioritized in the direction of movement.
 */
public class SlidingWindowCachePolicy extends BaseRefCountedCachePolicy {
    /** Adapter interface that this cache policy can use to marry the adapter to the listview. */
    public interface ImageAdapter {
        /**
         * This method returns the total number of items that could be rendered by this adapter. Nothing is cached
         * while it is zero.
         *
         * @return Total number of items in the backing dataset.
         */
        int getCount();

        /**
         * Returns an image identifier associated with a given row in this adapter.
         * Note that the cache policy may make requests for positions without an image. It is this
         * method's responsibility to return null for them.
         *
         * @param position
         *      List view position of this image.
         * @return Identifier associated with this position.
         */
        @Nullable
        IFileIdentifier getIdentifier(int position);

        /**
         * @return The minimum valid position in the adapter to which the cache window can shift.
         */
        int getMinValidPosition();

        /**
         * @return The maximum valid position in the adapter to which the cache window can shift.
         */
        int getMaxValidPosition();
    }

    /**
     * Adapter that provides access to multiple images per view.
     *
     * <p>Note that all images accessible using methods in the {@link ImageAdapter} interface are considered the
     * 'primary' image. This extension provides access to an additional image associated with the same view.
     */
    public interface MultiImageAdapter extends ImageAdapter {
        /**
         * Returns the other image associated with the same view as position.
         * @param position This position is relative to the primary image position.
         * @return The identifier of the image associated with the primary position, if it exists.
         */
        @Nullable
        IFileIdentifier getRelatedIdentifier(int position);
    }

    /**
     * Stays null until setAdapter is called, and isReady() reports false until then, so
     * refreshCache does nothing before that point.
     */
    protected ImageAdapter mAdapter;

    // Previously requested first and last positions.
    protected final IntegerRange mLastRequest = IntegerRange.emptyRange();
    // The first and last positions (respectively) loaded into memory.
    protected final IntegerRange mRangeInMemory = IntegerRange.emptyRange();

    public SlidingWindowCachePolicy(@Nonnull final ISicsCache cache,
                                    @Nonnull final SicsCacheConfig config) {
        super(cache, config);
    }

    /** Test-only constructor to control the reference manager and the available cache size. */
    @VisibleForTesting
    public SlidingWindowCachePolicy(@Nonnull final ISicsCache cache,
                                    @Nonnull final SicsCacheConfig config,
                                    @Nonnull final SicsImageReferenceManager refManager,
                                    int availableCacheSize) {
        super(cache, config, refManager, availableCacheSize);
    }

    /**
     * Initialize cache with an image adapter.
     *
     * @param adapter
     *           reference to image adapter via the {@link ImageAdapter} interface.
     */
    public void setAdapter(@Nonnull final ImageAdapter adapter) {
        mAdapter = Preconditions.checkNotNull(adapter);
    }

    @Override
    public boolean isReady() {
        return super.isReady() && mAdapter != null;
    }

    @Override
    protected void clearMemory() {
        super.clearMemory();

        // Clear the window state.
        mRangeInMemory.clear();
        mLastRequest.clear();
    }

    /** @return The last request processed by the cache. Do not mutate the result. */
    @Nonnull
    public IntegerRange getLastRequest() {
        return mLastRequest;
    }

    /** @return The range of images being managed by this policy. Do not mutate the result. */
    @Nonnull
    public IntegerRange getRangeInMemory() {
        return mRangeInMemory;
    }

    /**
     * Public method that clients can use on changes in the backing data to refresh the cache range - it
     * will reapply the latest request against the newly shifted positions.
     */
    @Override
    public void refreshCache() {
        // Replays the last recorded positions. Those positions are read against the adapter's
        // current data, so the same range can map to different identifiers after a data change.
        refreshCache(mLastRequest.getBegin(), mLastRequest.getEnd());
    }

    /**
     * General entrypoint method for scroll changes in the associated view. These events update list positions and
     * move the image window.
     *
     * <p>The supplied range should be inclusive on both sides. End may be less than begin as a way to represent
     * a desired empty range.
     *
     * @param requestBegin First requested list position.
     * @param requestEnd Last requested list position.
     */
    public void refreshCache(int requestBegin, int requestEnd) {
        // The request is recorded before the readiness and empty checks. That way a request made
        // before setAdapter, or while the adapter is empty, is still replayed by refreshCache().
        mLastRequest.set(requestBegin, requestEnd);

        if (!isReady() || mAdapter.getCount() == 0) {
            // Not ready to setup yet.
            return;
        }

        // The window is left as it is, so nothing already in memory is evicted by an empty
        // request.
        if (requestEnd < requestBegin) {
            // Empty request; nothing to cache.
            return;
        }

        // Compute the positions that this cache ought to be storing.

        // Pre-load any space that's remaining by preceding on top of the selection.
        final int preloadCellCount = getPreLoadCellCount(requestBegin, requestEnd);

        // Calculate the top of the preferred range, clipped to the first position at which a cell could be.
        final int targetBegin = Math.max(mAdapter.getMinValidPosition(), requestBegin - preloadCellCount);
        // With a cache size of 20 and a request of 10..15, the preload is (20 - 6) / 2 = 7. That
        // gives targetBegin = 3 and targetEnd = min(maxValid, 20 + 3 - 1) = 22, a 20-position
        // window.
        final int targetEnd;
        if (mAllowPreloading) {
            // Compute the prescriptive bound, beyond which no cells will be in memory.
            targetEnd = getMaxTargetEnd(targetBegin);
        } else {
            // When no preloading/eviction is permitted, the user's last selection is the cache.
            targetEnd = requestEnd;
        }

        // When the target equals the current window, nothing is loaded or evicted. Repeated scroll
        // events inside the same window therefore cost nothing.
        final boolean desiredStateMatches =
                        mRangeInMemory.getBegin() == targetBegin && mRangeInMemory.getEnd() == targetEnd;
        if (desiredStateMatches) {
            // nothing to change
        } else if (mRangeInMemory.size() == 0) {
            // no prior state.
            mRangeInMemory.set(targetBegin, targetEnd);
            // Bounds are read back from mRangeInMemory, so the first load covers exactly the
            // committed window.
            firstRefresh(mRangeInMemory.getBegin(), mRangeInMemory.getEnd());
        } else { // Compute and commit the delta to the desired state.
            // First - reset intermediate state.
            mToEvict.clear();
            mToLoad.clear();

            final int currentBegin = mRangeInMemory.getBegin();
            final int currentEnd = mRangeInMemory.getEnd();

            // When the ranges are disjoint, there are no shared positions to keep. For example,
            // current 0..9 and target 20..29 evicts 0..9 and loads 20..29.
            if (targetEnd < currentBegin || targetBegin > currentEnd) {
                // The ranges do not overlap: evict everything current and load everything targeted.
                updateCacheRefreshList(currentBegin, currentEnd, mToEvict);
                updateCacheRefreshList(targetBegin, targetEnd, mToLoad);
            } else {
                // The ranges overlap: only the positions at either edge that differ are loaded or evicted.
                // The comparisons must be strict so that the shared part of both ranges is left untouched.

                if (targetBegin < currentBegin) {
                    // Top growth.
                    updateCacheRefreshList(targetBegin, currentBegin - 1, mToLoad);
                }
                // For current 0..19 and target 5..24, this branch evicts 0..4, the bottom-growth
                // branch loads 20..24, and 5..19 is left alone.
                if (targetBegin > currentBegin) {
                    // Top shrink.
                    updateCacheRefreshList(currentBegin, targetBegin - 1, mToEvict);
                }

                if (targetEnd > currentEnd) {
                    // Bottom growth.
                    updateCacheRefreshList(currentEnd + 1, targetEnd, mToLoad);
                }
                if (targetEnd < currentEnd) {
                    // Bottom shrink.
                    updateCacheRefreshList(targetEnd + 1, currentEnd, mToEvict);
                }
            }

            // Commit the cache state changes, prioritizing load in movement direction.
            resolveChanges(targetBegin > currentBegin || targetEnd > currentEnd);

            // The window is committed only after the delta was computed from the old bounds.
            // Setting it earlier would make currentBegin and currentEnd equal the target, so no
            // edge would appear to move.
            mRangeInMemory.set(targetBegin, targetEnd);
        }
    }

    /**
     * Used only when there is no prior window. Every identifier in the range is loaded and nothing
     * is evicted.
     */
    private void firstRefresh(int requestBegin, int requestEnd) {
        // First - reset intermediate state.
        mToEvict.clear();
        mToLoad.clear();

        // This is the very first request for this range (or first since clearing).
        // Simply add all valid items between the top and bottom to the cache.
        updateCacheRefreshList(requestBegin, requestEnd, mToLoad);
        // With no earlier window there is no direction of movement, so forward priority is used.
        resolveChanges(true);
    }

    /**
     * Returns the number of cells that this cache policy will pre-load for area outside the selection.
     * @param mFirstVisible List position of the top of the viewable range.
     * @param mLastVisible List position of the bottom of the viewable range.
     * @return Number of cells to pre-load if this caching policy is with pre-load/evict.
     */
    protected int getPreLoadCellCount(int mFirstVisible, int mLastVisible) {
        // Both bounds are inclusive, so 10..15 counts 6 cells.
        final int visibleCount = mLastVisible - mFirstVisible + 1;

        // Integer division rounds toward zero. A cache of 21 with 6 visible gives 7 cells per
        // side, and the odd leftover cell goes to the end of the window through getMaxTargetEnd.
        return mAllowPreloading ? (mAvailableCacheSize - visibleCount) / 2 : 0;
    }

    /**
     * Returns the last valid position of a possibly left aligned cache region.
     * @param imageWindowBegin The first position of the pre-loaded window.
     * @return The last position of the window, bounded by the cache size and the adapter's max valid position.
     */
    protected int getMaxTargetEnd(int imageWindowBegin) {
        // The window holds at most mAvailableCacheSize positions counted from its begin. Begin 3
        // with size 20 ends at 22, unless the adapter's max valid position is lower.
        return Math.min(mAdapter.getMaxValidPosition(), mAvailableCacheSize + imageWindowBegin - 1);
    }

    /**
     * @param windowBegin List position of the top of the window of items to add to the list.
     * @param windowEnd Final position to add.
     * @param ids Target list to receive all valid items between begin and end. Null identifiers will be ignored.
     */
    protected void updateCacheRefreshList(int windowBegin, int windowEnd,
            List<IFileIdentifier> ids) {

        // Both ends are inclusive. A begin greater than end adds nothing.
        for (int ii = windowBegin; ii <= windowEnd; ii++) {
            IFileIdentifier newId = mAdapter.getIdentifier(ii);
            if (newId != null) {
                // Positions without an image are skipped. If the adapter returns the same
                // identifier for two positions, it is added twice.
                ids.add(newId);
            }
        }
    }
}
