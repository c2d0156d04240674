package com.amazon.avod.graphics.cache.policy;

import android.widget.AbsListView;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A cache policy that never assumes any positional relationship between successive adapter
 * datasets. It restricts its caching range to the visible positions, plus a buffer around them when preloading
 * is allowed.
 */
@NotThreadSafe
public class VariableAdapterCachePolicy extends BaseCachePolicy {
    /**
     * clipCacheTopAt is never below 0, so -1 cannot be mistaken for a real start position.
     */
    private static final int NO_PRIOR_START_POSITION = -1;
    /**
     * Adapter interface that this cache policy can use to marry the adapter to the listview.
     */
    public interface VariableImageAdapter {
        /**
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
    }

    // Strong reference to the adapter that this cache policy is managing.
    private VariableImageAdapter mAdapter;

    /**
     * Set together with mAdapter in initialize. It is read only by the no-argument refreshCache to
     * get the visible positions.
     */
    private AbsListView mListView;

    // The set of images that ought to be available given the last fetch.
    private Set<IFileIdentifier> mAvailableImages = Sets.newHashSet();

    // Used as the 'working' set. After each fetch against the adapter, the 'newest' set is fetched here for computation.
    // At the end, the two sets are swapped and this set is cleared.
    private Set<IFileIdentifier> mTempImageSet = Sets.newHashSet();

    // The last computed start position. Used to estimate the direction user is scrolling (if this value is not
    // -1).
    private int mLastStartPosition = NO_PRIOR_START_POSITION;

    /**
     * @param cache reference to SICS cache
     * @param config cache configuration
     */
    public VariableAdapterCachePolicy(@Nonnull final ISicsCache cache,
                                      @Nonnull final SicsCacheConfig config) {
        super(cache, config);
    }

    /** Package-scope constructor to allow control over the available cache size. */
    @VisibleForTesting
    VariableAdapterCachePolicy(@Nonnull final ISicsCache cache,
                  @Nonnull final SicsCacheConfig config,
                  int availableCacheSize) {
        super(cache, config, availableCacheSize);
    }


    /* Initializes this cache policy with the necessary state to function.
     *
     * @param adapter  Reference to the adapter through which positions will be converted into references to images.
     * @param listView The list view whose visible positions drive the cache.
     */
    public void initialize(@Nonnull final VariableImageAdapter adapter,
                           @Nonnull final AbsListView listView) {
        mAdapter = Preconditions.checkNotNull(adapter);
        mListView = Preconditions.checkNotNull(listView);
    }

    @Override
    public boolean isReady() {
        return super.isReady() && mAdapter != null;
    }

    @Override
    protected void clearMemory() {
        super.clearMemory();

        // Clear the tracked image state.
        mAvailableImages.clear();
        // Resetting this makes the first refresh after a clear count as forward scrolling.
        mLastStartPosition = NO_PRIOR_START_POSITION;
    }

    /**
     * Public method that clients can use on changes in the backing data to refresh the cache range.
     */
    @Override
    public void refreshCache() {
        refreshCache(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
    }

    /**
     * If the cache is ready, this method will ensure that the range of images indexed from [first, last] (plus any
     * preloading buffer) is requested. All else will not be cached.
     *
     * @param first  The first position in the listview.
     * @param last   The last position in the listview.
     */
    public void refreshCache(int first, int last) {
        if (!isReady()) {
            return;
        }

        final int visibleCount = last - first + 1;
        // With a cache size of 20 and positions 10..15 visible, the preload is (20 - 6) / 2 = 7.
        // That gives a top of 3 and a bottom of min(count - 1, 22).
        final int preloadCellCount =
                mAllowPreloading ? (mAvailableCacheSize - visibleCount) / 2 : 0;

        // Calculate the top position of visible with at least preloadCellCount buffered above.
        final int clipCacheTopAt = Math.max(0, first - preloadCellCount);
        // Calculate the bot position to ensure that we use all of the cache space.
        final int clipCacheBotAt =
                mAllowPreloading ? Math.min(mAdapter.getCount() - 1, mAvailableCacheSize + clipCacheTopAt - 1) : last;

        final boolean scrollingForward;
        // If this is the first time a call to refresh cache is being made, our prior position is 'forward' compatible
        // with all following, positive positions.
        if (mLastStartPosition == NO_PRIOR_START_POSITION) {
            scrollingForward = true;
        } else {
            // An unchanged top position counts as forward.
            scrollingForward = clipCacheTopAt >= mLastStartPosition;
        }

        mLastStartPosition = clipCacheTopAt;

        // Every identifier in the range is collected again on each call, because no positional
        // relation to the previous dataset is assumed.
        for (int ii = clipCacheTopAt; ii <= clipCacheBotAt; ii++) {
            IFileIdentifier newId = mAdapter.getIdentifier(ii);
            if (newId != null) {
                mTempImageSet.add(newId);
            }
        }

        // Evict the images no longer requested and load the newly requested ones.
        final Set<IFileIdentifier> difference = Sets.difference(mAvailableImages, mTempImageSet);
        // Sets.difference returns a live view. Both differences must be copied into the lists
        // before the swap and clear below empty the backing set.
        mToEvict.addAll(difference);

        mToLoad.addAll(Sets.difference(mTempImageSet, mAvailableImages));

        // Swap the sets so the newest fetch becomes the available set, then commit.
        final Set<IFileIdentifier> replace = mAvailableImages;
        mAvailableImages = mTempImageSet;
        mTempImageSet = replace;
        // The two sets are reused in alternation instead of being reallocated. The working set
        // must be empty before the next fetch fills it.
        mTempImageSet.clear();

        commitChanges(scrollingForward);
    }

    @Override
    public int getCurrentRequestedImageCount() {
        // Counts distinct identifiers, so the same image at several positions counts once.
        return mAvailableImages.size();
    }

    @Override
    protected void loadOneInsideTransaction(IFileIdentifier id,
                                            long priority) throws SicsException {
        SicsUtils.requestAvailable(mCache, id, priority);
    }


    @Override
    protected void evictOneToDiskInsideTransaction(IFileIdentifier id) throws SicsException {
        // Any other eviction level requests nothing for the image.
        EvictionLevel evict = mConfig.getEvictionLevelOnHide();
        if (evict == EvictionLevel.EVICT_TO_DISK) {
            SicsUtils.requestDownloaded(mCache, id);
        } else if (evict == EvictionLevel.EVICT_TO_NETWORK) {
            SicsUtils.requestNotLoaded(mCache, id);
        }
    }
}
