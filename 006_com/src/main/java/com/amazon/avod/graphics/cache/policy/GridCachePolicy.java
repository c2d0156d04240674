package com.amazon.avod.graphics.cache.policy;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link SlidingWindowCachePolicy} for grid views.
 * <p>
 * This implementation requires that {@link #setAdapter(ListAdapter)} be called on the instance being
 * constructed. This cache policy also requires {@link #onScroll(AbsListView, int, int, int)} and
 * {@link #onDataChange(AbsListView)} to be called in order to guarantee that the cache is refreshed
 * appropriately as the user interacts with the grid.
 */
@NotThreadSafe
public class GridCachePolicy extends SlidingWindowCachePolicy implements AbsListView.OnScrollListener {
    public GridCachePolicy(final ISicsCache cache, final SicsCacheConfig config) {
        super(cache, config);
    }

    public void setAdapter(@Nonnull final ListAdapter adapter) {
        // A null adapter is rejected here, before any wrapping.
        Preconditions.checkNotNull(adapter);
        super.setAdapter(new SlidingWindowCachePolicy.ImageAdapter() {

            @Override
            public IFileIdentifier getIdentifier(final int position) {
                // Adapter items must be ImageViewModel or null. A null item yields no identifier.
                final ImageViewModel data = (ImageViewModel)adapter.getItem(position);
                return (data == null) ? null : data.getUrlIdentifier();
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public int getMinValidPosition() {
                return 0;
            }

            @Override
            public int getMaxValidPosition() {
                // An empty adapter gives -1, which is below the minimum of 0.
                return getCount() - 1;
            }
        });
    }

    /**
     * Called when the dataset for our Adapter has changed
     * @param view The {@link AbsListView} to get the indexes from
     */
    public void onDataChange(final AbsListView view) {
        // If rangeInMemory hasn't been set yet, leave the ref counts in SICS alone.
        if (mRangeInMemory.size() != 0) {
            // Rebuilds the ids the current in-memory range needs from the changed data.
            List<IFileIdentifier> idsBackingRangeInMemory = Lists.newArrayList();
            updateIdsBackingRangeInMemory(idsBackingRangeInMemory);

            // This is a copy, so removing from it leaves the reference manager's own set
            // untouched.
            Set<IFileIdentifier> remainingIdsInMemory = Sets.newHashSet(mRefManager.getIdsInMemory());

            try {
                mCache.startTransaction();
                for (IFileIdentifier newId : idsBackingRangeInMemory) {
                    if (!remainingIdsInMemory.contains(newId)) {
                        // Newly needed ids load with priority 0, not with a scroll-direction
                        // priority.
                        mRefManager.loadToMemory(newId, 0);
                    }
                    // Whatever is left after this loop is in memory but no longer backs the range.
                    // An id listed twice in the range is loaded again on its second occurrence.
                    remainingIdsInMemory.remove(newId);
                }

                for (IFileIdentifier toEvict : remainingIdsInMemory) {
                    // Every id left over is evicted to disk in the same transaction.
                    mRefManager.evictToDisk(toEvict);
                }
                mCache.commitTransaction();
            } catch (SicsException sicsException) {
                DLog.exception(sicsException, "failure updating sics cache");
            }
        }
    }

    /**
     * Determine which list of ids back the range of images that should be in memory.
     *
     * @param idsBackingRangeInMemory The list which will contain the ids identifying the area of the cache to be loaded into memory, after this
     *         method is called.
     */
    protected void updateIdsBackingRangeInMemory(@Nonnull final List<IFileIdentifier> idsBackingRangeInMemory) {
        // Both ends of the range are inclusive. Null identifiers are skipped.
        for (int index = mRangeInMemory.getBegin(); index <= mRangeInMemory.getEnd(); ++index) {
            final IFileIdentifier identifier = mAdapter.getIdentifier(index);
            if (identifier != null) {
                idsBackingRangeInMemory.add(identifier);
            }
        }
    }

    /**
     * Update the cache for a configuration change.
     *
     * @param view The {@link AbsListView} specifying the view to restore state from.
     */
    public void onConfigurationChange(final AbsListView view) {
        // A configuration change only refreshes from the view's visible positions.
        refreshCache(view);
    }

    /**
     * Update the cache to reload the target range based on the new intent.
     *
     * @param view The {@link AbsListView} specifying the view to restore state from.
     */
    public void onNewIntent(final AbsListView view) {
        // Everything is evicted to disk. Reloading is left to later refresh calls.
        evictAll(EvictionLevel.EVICT_TO_DISK);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        refreshCache(view);
    }

    private void refreshCache(final AbsListView view) {
        // A null view is ignored.
        if (view != null) {
            refreshCache(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
        }
    }
}
