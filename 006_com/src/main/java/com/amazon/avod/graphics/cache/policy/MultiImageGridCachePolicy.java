package com.amazon.avod.graphics.cache.policy;

import android.widget.ListAdapter;

import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.xray.model.XrayImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link GridCachePolicy} for grid views whose items may have a related image in addition to
 * the main image.
 * <p>
 * The adapter used by instances of this class is a {@link MultiImageAdapter} that provides an
 * {@link IFileIdentifier} to be used for fetching the related image.
 *
 * @see MultiImageGridCachePolicy#setAdapter(ListAdapter)
 */
@NotThreadSafe
public class MultiImageGridCachePolicy extends GridCachePolicy {

    public MultiImageGridCachePolicy(final ISicsCache cache, final SicsCacheConfig config) {
        super(cache, config);
    }

    @Override
    public void setAdapter(@Nonnull final ListAdapter adapter) {
        Preconditions.checkNotNull(adapter);
        super.setAdapter(new MultiImageAdapter() {

            @Override
            public IFileIdentifier getIdentifier(final int position) {
                // Adapter items must be XrayImageViewModel or null.
                final XrayImageViewModel data = (XrayImageViewModel)adapter.getItem(position);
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
                return adapter.getCount() - 1;
            }

            @Override
            public IFileIdentifier getRelatedIdentifier(final int position) {
                final XrayImageViewModel data = (XrayImageViewModel)adapter.getItem(position);
                // The related identifier may be null. Null entries are skipped wherever this is
                // read.
                return (data == null) ? null : data.getRelatedUrlIdentifier();
            }
        });
    }

    @Override
    protected void updateIdsBackingRangeInMemory(@Nonnull final List<IFileIdentifier> idsBackingRangeInMemory) {
        // Main ids come first, then related ids for the same range, so the list can hold up to
        // twice the range length.
        super.updateIdsBackingRangeInMemory(idsBackingRangeInMemory);

        // now add the related images
        for (int index = mRangeInMemory.getBegin(); index <= mRangeInMemory.getEnd(); ++index) {
            // This cast relies on setAdapter having installed a MultiImageAdapter.
            final IFileIdentifier relatedIdentifier = ((MultiImageAdapter)mAdapter).getRelatedIdentifier(index);
            if (relatedIdentifier != null) {
                idsBackingRangeInMemory.add(relatedIdentifier);
            }
        }
    }

    @Override
    protected void updateCacheRefreshList(final int begin, final int end, @Nonnull final List<IFileIdentifier> updates) {
        super.updateCacheRefreshList(begin, end, updates);

        // now add the related images
        for (int index = begin; index <= end; ++index) {
            // Related ids follow the main ids for the same begin..end span.
            final IFileIdentifier relatedIdentifier = ((MultiImageAdapter)mAdapter).getRelatedIdentifier(index);
            if (relatedIdentifier != null) {
                updates.add(relatedIdentifier);
            }
        }
    }

    @Override
    protected int getPreLoadCellCount(final int firstReqIndex, final int lastReqIndex) {
        // Each item can take two slots, so twice the window is held back and the rest is split
        // four ways. Cache 40 with 5 visible gives (40 - 10) / 4 = 7. Cache 10 with 8 visible
        // gives -1.
        final int windowSize = lastReqIndex - firstReqIndex + 1;

        // of mAvailableCacheSize, 2 * windowSize is reserved for the images that are visible
        return (mAllowPreloading) ? (mAvailableCacheSize - (2 * windowSize)) / 4 : 0;
    }

    @Override
    protected int getMaxTargetEnd(final int targetBegin) {
        // The window is capped at half the cache. Cache 40 with targetBegin 10 gives at most
        // position 29.
        return Math.min(mAdapter.getMaxValidPosition(), ((mAvailableCacheSize / 2) + targetBegin) - 1);
    }
}
