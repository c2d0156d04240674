package com.amazon.avod.xray.card.controller.slidingwindow;

import com.amazon.avod.graphics.cache.policy.SlidingWindowCachePolicy;
import com.amazon.avod.graphics.util.IntegerRange;
import com.amazon.avod.util.DLog;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * To support the {@link SlidingWindowCachePolicy} there needs to be an {@link SlidingWindowCachePolicy.ImageAdapter}
 * that can turn index {@link Integer}s into {@link IFileIdentifier}s.
 * This is the impl that fulfills that contract.
 */
public class SlidingImageAdapter implements SlidingWindowCachePolicy.ImageAdapter {
    private final List<IFileIdentifier> mImageList = Lists.newArrayList();
    private final List<IntegerRange> mIndexToImageRange = Lists.newArrayList();

    /**
     * An adapter of adapters that will flatten a List[model, List[image]] into a model-agnostic List[IFileIdentifier].
     * @param slidingImageSource A sliding image source.
     */
    public void rebuild(@Nonnull final SlidingImageSource slidingImageSource) {
        Preconditions.checkNotNull(slidingImageSource, "Must supply a slidingImageSource, even if empty.");

        // Both lists are cleared together so that row indices and flat image indices always
        // describe the same source.
        mIndexToImageRange.clear();
        mImageList.clear();
        for (int i = 0; i < slidingImageSource.size(); i++) {
            // Each source row maps to the inclusive range of flat indices its images occupy.
            // Example: rows with 2, 0 and 3 images give [0,1], [2,1] and [2,4]. A row without
            // images gets an end one below its start.
            final int startIndex = mImageList.size();
            final List<IFileIdentifier> imageList = slidingImageSource.getImagesAtPosition(i);
            mImageList.addAll(imageList);
            final int endIndex = mImageList.size() - 1;
            final IntegerRange imageRange = IntegerRange.from(startIndex, endIndex);
            mIndexToImageRange.add(imageRange);
        }
        DLog.logf("Rebuilt %d rows, containing %s images", slidingImageSource.size(), getCount());
    }

    /**
     * @param sourceModelPosition The position of the model item in the source adapter
     * @return The index range that contains this model's images
     */
    @Nonnull
    public IntegerRange getImageRangeFromSource(final int sourceModelPosition) {
        // List.get throws for a position outside 0..rows-1, so callers check bounds before asking.
        return mIndexToImageRange.get(sourceModelPosition);
    }

    // **** Backing the ImageAdapter
    @Override
    public IFileIdentifier getIdentifier(final int position) {
        return mImageList.get(position);
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public int getMinValidPosition() {
        return 0;
    }

    @Override
    public int getMaxValidPosition() {
        // With no images this is -1, one below the minimum position of 0.
        return getCount() - 1;
    }

    /**
     * Defines an API to drive the contents of a {@link SlidingImageAdapter}.
     */
    public interface SlidingImageSource {

        /**
         * @return The size of this source.
         */
        int size();
        /**
         *
         * @param positionOfSlidingTile The position of the sliding tile.
         * @return A list of all the images which need cached for the tile at this position
         */
        List<IFileIdentifier> getImagesAtPosition(final int positionOfSlidingTile);
    };
}
