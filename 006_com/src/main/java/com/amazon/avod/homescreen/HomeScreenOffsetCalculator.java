package com.amazon.avod.homescreen;

import com.google.common.collect.Sets;

import java.util.SortedSet;

/**
 * This class is used to identify which indices in {@link #mScrollData} are visible within the vertical
 * scroll space corresponding to the given scroll position information.
 *
 * When {@link #mOffsetPercentage} is greater than 0, the first and last sections only count as visible
 * once at least that percentage of their height is on the screen.
 */
public class HomeScreenOffsetCalculator {
    /**
     * Selects which screen edge a boundary index is adjusted for: the top edge for the first
     * index, the bottom edge for the last.
     */
    private enum OffsetCompareMode { FIRST_VISIBLE, LAST_VISIBLE }

    private final HomeScreenScrollData mScrollData;
    /**
     * -1 means the bounds are not computed yet. It also makes the scroll data skip its fast path
     * and search instead.
     */
    private int mMinVisiblePosition = -1;
    private int mMaxVisiblePosition = -1;
    private int mLastDrawnPosition = -1;

    /** The percentage of a section's height that must be on the screen for a partially visible
     * section to count as visible.
     *
     * If it is 0, any partially visible section counts as visible. */
    private final int mOffsetPercentage;
    /**
     * The visible set is rebuilt lazily and only when the bounds change. The same set object is
     * returned every time and cleared on rebuild.
     */
    private boolean mIsVisibleSetCached = false;
    private SortedSet<Integer> mVisibleSet = Sets.newTreeSet();

    /**
     * Creates a new instance.
     *
     * @param offsetPercentage see {@link #mOffsetPercentage}.
     * @param scrollData the object that keeps track of the vertical range of pixels rendered by each
     *                   carousel and can be used for detecting the min and max rendered indices.
     */
    public HomeScreenOffsetCalculator(final int offsetPercentage, final HomeScreenScrollData scrollData) {
        mOffsetPercentage = offsetPercentage;
        mScrollData = scrollData;
    }

    /**
     * The smallest visible index.
     * @return value will be {@code -1} if the bounds have not been calculated.
     */
    public int getMinVisiblePosition() {
        return mMinVisiblePosition;
    }

    /**
     * The largest visible index.
     * @return value will be {@code -1} if the bounds have not been calculated.
     */
    public int getMaxVisiblePosition() {
        return mMaxVisiblePosition;
    }

    /**
     * Indices of non placeholder sections that are currently visible to the user. The returned set
     * is reused and updated by this object.
     *
     * @return the current set of visible indices.  Will be empty if {@link #mMinVisiblePosition}
     * is {@code -1}.
     */
    public SortedSet<Integer> getVisibleCarouselIndexes() {
        if (!mIsVisibleSetCached) {
            refreshVisibleSectionSet();
        }
        return mVisibleSet;
    }

    /**
     * Updates the visible section set based on the currently calculated min and max indices.
     */
    private void refreshVisibleSectionSet() {
        mVisibleSet.clear();
        // While the bounds are not computed, the set stays empty and uncached, so the next call
        // tries again.
        if (mMinVisiblePosition != -1) {
            for (int index = mMinVisiblePosition; index <= mMaxVisiblePosition; index++) {
                // Placeholder sections (hidden or zero height) fall inside the min to max span but
                // are never reported as visible.
                if (!mScrollData.getVerticalRangeAt(index).isPlaceHolder()) {
                    mVisibleSet.add(index);
                }
            }
            mIsVisibleSetCached = true;
        }
    }

    /**
     * Update the min and max visible positions to match any
     * changes in the parent's scroll position or height.
     *
     * @param scrollY Parent's scroll position.
     * @param availableHeight Parent's height.
     * @return {@code true} when there is a change to minimum and / or maximum indices.
     */
    public boolean updateVerticalBounds(final int scrollY, final int availableHeight) {
        boolean updated = false;
        if (mScrollData.isEmpty()) {
            return updated;
        }

        // The previous min and max are passed as hints, so a small scroll usually resolves without
        // a binary search.
        int zeroOffsetFirst = mScrollData.getVisibleCarouselIndex(scrollY, mMinVisiblePosition);
        // The last pixel row on screen is inclusive. For example, scrollY 0 with height 800 looks
        // up row 799.
        int zeroOffsetLast = mScrollData.getVisibleCarouselIndex(scrollY + availableHeight - 1,
                                                                 mMaxVisiblePosition);
        int first = getOffsetVisibleCarouselIndex(zeroOffsetFirst, scrollY, OffsetCompareMode.FIRST_VISIBLE);
        int last = getOffsetVisibleCarouselIndex(zeroOffsetLast, scrollY + availableHeight - 1,
                                                 OffsetCompareMode.LAST_VISIBLE);
        if ((first != mMinVisiblePosition) || (last != mMaxVisiblePosition)) {
            mIsVisibleSetCached = false;
            mMinVisiblePosition = first;
            mMaxVisiblePosition = last;
            updated = true;
        }

        return updated;
    }

    private int getOffsetVisibleCarouselIndex(int zeroOffsetIndex, int scrollPosition, OffsetCompareMode compareMode) {
        // Moves the index by one when the section at the edge of the screen doesn't show enough of its height.
        int deltaValue = 0;
        // With a zero percentage, any partial overlap counts. Once the last index is 0, it is
        // never decremented, so it cannot drop to -1.
        if ((mOffsetPercentage != 0)
            && (compareMode != OffsetCompareMode.FIRST_VISIBLE || zeroOffsetIndex != mLastDrawnPosition)
            && (compareMode != OffsetCompareMode.LAST_VISIBLE || zeroOffsetIndex != 0)) {
            HomeScreenScrollData.CarouselVerticalRange carouselVerticalRange =
                    mScrollData.getVerticalRangeAt(zeroOffsetIndex);
            int carouselHeight = carouselVerticalRange.getHeight();
            if (compareMode == OffsetCompareMode.FIRST_VISIBLE) {
                // Not enough of the top section is visible, so start with the next one.
                if (!isOffsetPercentageReached(carouselHeight, carouselVerticalRange.second, scrollPosition)) {
                    deltaValue++;
                }
            } else if (compareMode == OffsetCompareMode.LAST_VISIBLE) {
                // Not enough of the bottom section is visible, so end with the previous one.
                if (!isOffsetPercentageReached(carouselHeight, carouselVerticalRange.first, scrollPosition)) {
                    deltaValue--;
                }
            }
        }
        // The result can move one index past the edge section in either direction. If the screen
        // shows too little of both edge sections, first can end up greater than last.
        return zeroOffsetIndex + deltaValue;
    }

    /**
     * Determines whether the distance between {@code scrollPosition} and {@code rangePointHelper}, inclusive,
     * is at least {@link #mOffsetPercentage} percent of {@code carouselHeight}.
     *
     * @param carouselHeight the height of the carousel.
     * @param rangePointHelper either the maximum or minimum vertical position of the carousel's range.
     * @param scrollPosition the vertical position of the screen edge.
     * @return {@code true} when the visible percentage reaches the offset percentage, {@code false} otherwise
     * or if {@code carouselHeight} is not positive.
     */
    private boolean isOffsetPercentageReached(int carouselHeight, int rangePointHelper, int scrollPosition) {
        boolean isReached = false;
        if (carouselHeight > 0) {
            // The count is inclusive and integer division truncates. For example, a range of
            // 100..399 (height 300) with a top edge at 250 gives (399 - 250 + 1) * 100 / 300 = 50,
            // which meets a 50% requirement.
            int scaledValue = (Math.abs(rangePointHelper - scrollPosition) + 1) * 100 / carouselHeight;
            if (scaledValue >= mOffsetPercentage) {
                isReached = true;
            }
        }
        return isReached;
    }

    /**
     * Drops the current min and max indices and recalculates them with the given {@code scrollY}
     * and {@code availableHeight} parameters.
     *
     * @param scrollY Parent's scroll position.
     * @param availableHeight Parent's height.
     */
    public void recalculateVerticalBounds(final int scrollY, final int availableHeight) {
        // Resetting to -1 disables the hint lookups and forces updateVerticalBounds to treat the
        // result as changed.
        mMinVisiblePosition = -1;
        mMaxVisiblePosition = -1;
        mIsVisibleSetCached = false;
        updateVerticalBounds(scrollY, availableHeight);
    }

}
