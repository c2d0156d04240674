package com.amazon.avod.homescreen;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * This object contains a set of contiguous, disjoint ranges, with length corresponding to pixels
 * consumed by a given view, and starting at {@code 0}.
 * Since {@link CarouselVerticalRange} is comparable to a single point, {@link Collections#binarySearch(List, Object)}
 * can be used for quickly discovering which carousel contains a given vertical position.
 */
public class HomeScreenScrollData {
    /**
     * Ranges are ordered by position and contiguous, starting at 0. Each child's range begins one
     * pixel after the previous one ends, which binarySearch relies on.
     */
    private final List<CarouselVerticalRange> mVerticalRanges = Lists.newArrayList();

    /** Index of the last visible view in {@link #mVerticalRanges}, or {@code -1} if there is none. */
    private int mLastVisibleIndex = -1;
    private final LinearLayout mHomeSectionsViewContainer;

    /**
     * Create an object tracking the vertical ranges of the direct children of the given layout -
     * one per section in {@link #mVerticalRanges}.
     *
     * @param homeSectionsViewContainer the layout holding the section views.
     */
    public HomeScreenScrollData(final LinearLayout homeSectionsViewContainer) {
        mHomeSectionsViewContainer = homeSectionsViewContainer;
        refreshVerticalRanges();
    }

    /**
     * Recalculates the vertical ranges within which each carousel is visible. Invisible or empty views
     * get a single pixel placeholder range, so the ranges stay contiguous.
     */
    public void refreshVerticalRanges() {
        mVerticalRanges.clear();
        mLastVisibleIndex = -1;
        int verticalRangeStart = 0;
        final int childCount = mHomeSectionsViewContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View childView = mHomeSectionsViewContainer.getChildAt(index);
            final int childHeight = childView.getMeasuredHeight();
            final boolean visible = (childHeight > 0) && (childView.getVisibility() == View.VISIBLE);
            // A hidden or zero-height child still takes one pixel, so indices stay aligned with
            // child positions. For example, heights 200, 0 and 300 give [0, 199], [200, 200] as a
            // placeholder, and [201, 500].
            final int verticalRangeEnd = visible ? (verticalRangeStart + childHeight - 1) : verticalRangeStart;
            mVerticalRanges.add(new CarouselVerticalRange(verticalRangeStart, verticalRangeEnd, !visible));
            verticalRangeStart = verticalRangeEnd + 1;
            if (visible) {
                mLastVisibleIndex = index;
            }
        }
    }

    /**
     * Finds the index of the carousel containing the given vertical position.
     *
     * @param scrollY the vertical position to look up.
     * @param previousVisibleIndex the index found previously, checked first.
     * @return the index of the carousel containing {@code scrollY}, the last visible index when {@code scrollY}
     * lies beyond it, or {@code 0} otherwise.
     */
    public int getVisibleCarouselIndex(final Integer scrollY, final int previousVisibleIndex) {
        if ((previousVisibleIndex >= 0) && (previousVisibleIndex < mVerticalRanges.size())
                && (mVerticalRanges.get(previousVisibleIndex).compareTo(scrollY) == 0)) {
            return previousVisibleIndex;
        }
        // A miss gives a negative insertion value, so the check below only clamps hits that land
        // in placeholders after the last visible section.
        final int rangeIndex = Collections.binarySearch(mVerticalRanges, scrollY);
        if ((mLastVisibleIndex != -1) && (mLastVisibleIndex < rangeIndex)) {
            return mLastVisibleIndex;
        }
        if (rangeIndex >= 0) {
            return rangeIndex;
        }
        // A position past the end of the last visible section is clamped to that section.
        if ((mLastVisibleIndex != -1) && (mVerticalRanges.get(mLastVisibleIndex).compareTo(scrollY) < 0)) {
            return mLastVisibleIndex;
        }
        // Positions before 0, and any miss when no child is visible, fall back to the first index.
        return 0;
    }

    public CarouselVerticalRange getVerticalRangeAt(final int index) {
        return mVerticalRanges.get(index);
    }

    public boolean isEmpty() {
        return mVerticalRanges.isEmpty();
    }

    /**
     * The vertical range of a carousel, with {@link Pair#first} as the start and {@link Pair#second}
     * as the inclusive end, comparable to a single vertical position.
     */
    public static class CarouselVerticalRange extends Pair<Integer, Integer> implements Comparable<Integer> {
        /** {@code true} when the view is invisible or has no height. */
        private final boolean mIsPlaceholder;

        /**
         * Create a new integer range.
         * @param first the start of the range, zero-indexed.
         * @param second the end of the range, inclusive.
         * @param isPlaceholder whether the view represented by this range is not shown.
         */
        public CarouselVerticalRange(final Integer first, final Integer second, final boolean isPlaceholder) {
            super(first, second);
            mIsPlaceholder = isPlaceholder;
        }

        /**
         * @param singlePoint the integer y-position to test against this range.
         * @return {@code 0} if {@code singlePoint} lies within the range, {@code -1} if {@code singlePoint} is
         * beyond the range, and {@code 1} if {@code singlePoint} is before the range.
         */
        @Override
        public int compareTo(final Integer singlePoint) {
            // The ordering is inverted from a point's point of view: -1 means this range lies
            // before the point. This is the ordering Collections.binarySearch needs when it
            // compares elements against the key.
            return ((singlePoint >= first) && (singlePoint <= second))
                   ? 0 : ((singlePoint >= second) ? -1 : 1);
        }

        @Override
        public boolean equals(final Object obj) {
            // Equality and hashing ignore the placeholder flag and compare only the bounds.
            if (this != obj) {
                if (!(obj instanceof CarouselVerticalRange)) {
                    return false;
                }
                final CarouselVerticalRange other = (CarouselVerticalRange) obj;
                return first.equals(other.first) && second.equals(other.second);
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(first, second);
        }

        @Override
        public String toString() {
            return "[" + first + ", " + second + "]";
        }

        /**
         * The number of pixels covered by this range.
         *
         * @return the end minus the start plus one.
         */
        public int getHeight() {
            // A placeholder range has equal bounds, so its height is 1.
            return second - first + 1;
        }

        /**
         * @return {@code true} when the view represented by this range is invisible or has no height.
         */
        public boolean isPlaceHolder() {
            return mIsPlaceholder;
        }
    }
}
