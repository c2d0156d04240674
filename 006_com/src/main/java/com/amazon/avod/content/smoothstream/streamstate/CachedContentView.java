package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.AbstractMap;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Maintains a sorted list (ascending) of cached URI ranges (Range of Integer) so that it is able
 * to answer common helper questions without much computation.
 *
 * Warning - Don't modify the key or value of {@link EntryTuple}'s returned by methods of this class.
 */
public class CachedContentView {

    /**
     * Linked list of ranges, sorted ascending by their lower endpoint.
     */
    private final List<EntryTuple> mRanges = Lists.newLinkedList();

    /**
     * Clear and initialize ranges with the given range taken from the given quality level.
     */
    public void initialize(final Range<Integer> startingRange, @Nullable final SmoothStreamingQualityLevel qualityLevel) {
        // This replaces any previous state. The view always holds exactly one range after this,
        // even if the old list was empty.
        mRanges.clear();
        mRanges.add(new EntryTuple(qualityLevel, startingRange));
    }

    /**
     * Adds a URI from the given quality level. Auto-aggregates similar ranges to keep the list is as small as possible.
     */
    public void add(final int uriIntValue, @Nullable final SmoothStreamingQualityLevel qualityLevel) {
        // Merge example with quality q: ranges [1..3](q) and [5..6](q), then add(4, q). The first
        // range above 4 is [5..6], which is widened to [4..6] and then folded into [1..3], leaving
        // [1..6](q).
        EntryTuple previous = null;
        EntryTuple current = null;
        ListIterator<EntryTuple> iter = mRanges.listIterator();
        while (iter.hasNext()) {
            previous = current;
            current = iter.next();

            // A value that is already cached is a no-op, even if the caller passes a different
            // quality level. The stored quality wins.
            if (current.getValue().contains(uriIntValue)) {
                return;
            } else if (current.getValue().lowerEndpoint() > uriIntValue) {
                insertBefore(uriIntValue, qualityLevel, current, previous, iter);
                return;
            }
        }

        // we didn't meet any bigger value, so add the value to the end of the list
        insertAfter(uriIntValue, qualityLevel, current, iter);
    }

    /**
     * Removes the given value from the range containing it.
     */
    public void remove(final int uriIntValue) {
        ListIterator<EntryTuple> iter = mRanges.listIterator();
        while (iter.hasNext()) {
            EntryTuple current = iter.next();
            if (!current.getValue().contains(uriIntValue)) {
                continue;
            }

            SmoothStreamingQualityLevel qualityLevel = current.getKey();

            // A range holding one value is removed outright, because Range.closed cannot describe
            // an empty range.
            if (current.getValue().lowerEndpoint().equals(current.getValue().upperEndpoint())) {
                // range is singular, remove it fully
                iter.remove();
            } else if (current.getValue().lowerEndpoint() == uriIntValue) {
                // range starts with our removed value, reduce start by 1
                current.setValue(Range.closed(uriIntValue + 1, current.getValue().upperEndpoint()));
            } else if (current.getValue().upperEndpoint() == uriIntValue) {
                // range ends with our removed value, reduce end by 1
                current.setValue(Range.closed(current.getValue().lowerEndpoint(), uriIntValue - 1));
            } else {
                // range has our removed value between start and end, split
                int endOfSecondRange = current.getValue().upperEndpoint();
                // Split example: removing 5 from [3..7] leaves [3..4] here. The next line adds
                // [6..7], both with the original quality level.
                current.setValue(Range.closed(current.getValue().lowerEndpoint(), uriIntValue - 1));
                // ListIterator.add places the new entry right after current, so the list stays
                // sorted by lower endpoint.
                iter.add(new EntryTuple(qualityLevel, Range.closed(uriIntValue + 1, endOfSecondRange)));
            }
            break;
        }
    }

    /**
     * @return true if the given value is present in the held URIs.
     */
    public boolean contains(final int uriIntValue) {
        return findContainingRange(uriIntValue) != null;
    }

    /**
     * Removes all the URI records from the view.
     */
    public void clear() {
        mRanges.clear();
    }

    /**
     * @return true if there are no URIs in this view.
     */
    public boolean isEmpty() {
        return mRanges.isEmpty();
    }

    /**
     * @return the largest URI integer value, or throws an exception if isEmpty().
     */
    public int getMax() {
        // This walks the whole linked list, so it costs time proportional to the number of ranges.
        Preconditions.checkState(!isEmpty(), "Can't getMax() when isEmpty()!");
        EntryTuple current = null;
        ListIterator<EntryTuple> iter = mRanges.listIterator();
        while (iter.hasNext()) {
            current = iter.next();
        }
        return current.getValue().upperEndpoint();
    }

    /**
     * @return the smallest URI integer value, or throws an exception if isEmpty().
     */
    public int getMin() {
        Preconditions.checkState(!isEmpty(), "Can't getMin() when isEmpty()!");
        EntryTuple first = mRanges.get(0);
        return first.getValue().lowerEndpoint();
    }

    /**
     * @return the entry tuple containing a specific value
     */
    @Nullable
    public EntryTuple findContainingRange(final int uriIntVal) {
        for (EntryTuple current : mRanges) {
            if (current.getValue().contains(uriIntVal)) {
                return current;
            } else if (current.getValue().lowerEndpoint() > uriIntVal) {
                return null;
            }
        }
        return null;
    }

    /**
     * Restricts the content of this list so that all values are no higher bitrate than the max bandwidth defined
     * for the given quality level starting at the given URI number (inclusive). The URIs to the removed ranges are
     * returned, and thus the caller can update the actual cache state to reflect the discarded states.
     *
     * @return a list holding URIs we had to remove to conform to the max bandwidth, empty if nothing was removed.
     */
    @Nullable
    public ImmutableList<EntryTuple> restrictToQuality(@Nonnull final SmoothStreamingQualityLevel qualityLevel,
                                                       final int fromUriIntValue) {
        Preconditions.checkNotNull(qualityLevel);
        Preconditions.checkArgument(fromUriIntValue >= 0);

        ImmutableList.Builder<EntryTuple> removedRangesBuilder = ImmutableList.builder();
        ListIterator<EntryTuple> iter = mRanges.listIterator();
        while (iter.hasNext()) {
            EntryTuple current = iter.next();
            // Ranges with a null quality or a bitrate at or below the limit are always kept,
            // whatever their position.
            if (current.getKey() == null || current.getKey().getBitrate() <= qualityLevel.getBitrate()) {
                // no reason to analyze this bit further
                continue;
            }

            if (current.getValue().contains(fromUriIntValue)) {
                int entryStart = current.getValue().lowerEndpoint();
                int entryEnd = current.getValue().upperEndpoint();
                SmoothStreamingQualityLevel entryQualityLevel = current.getKey();

                // Example: range [10..20] at a higher bitrate, with fromUriIntValue 14. The range
                // is cut to [10..13], and [14..20] is reported as removed.
                if (entryStart == fromUriIntValue) {
                    // our starting position was the start of this range so this whole range is "above" the threshold
                    iter.remove();
                } else {
                    // our starting position was in the middle of this range; split it
                    current.setValue(Range.closed(entryStart, fromUriIntValue - 1));
                }
                EntryTuple removedRange = new EntryTuple(entryQualityLevel, Range.closed(fromUriIntValue, entryEnd));

                removedRangesBuilder.add(removedRange);
            } else if (current.getValue().lowerEndpoint() > fromUriIntValue) {
                // we passed the value, so any range starting from now on is retroactively "above" the max bandwidth
                iter.remove();
                removedRangesBuilder.add(current);
            }
        }
        // The result is never null. When nothing is removed it is an empty list.
        return removedRangesBuilder.build();
    }

    /**
     * Returns the highest and lowest URIs contiguous with the given value, as a range. This includes URIs of any
     * quality level. If the given value passed in wasn't cached, will return NULL.
     */
    @Nullable
    public Range<Integer> getContainingRangeIgnoringQuality(final int contentViewValue) {
        // Adjacent ranges can differ in quality level, because add only merges equal bitrates.
        // This method stitches them back together.
        int containingRangeLowValue = 0;
        int containingRangeHighValue = 0;
        ListIterator<EntryTuple> iter = mRanges.listIterator();
        while (iter.hasNext()) {
            EntryTuple entry = iter.next();

            // since our list is ordered, the first lower bound above the given value means we can't find the given value
            if (entry.getValue().lowerEndpoint() > contentViewValue) {
                return null;
            } else if (entry.getValue().contains(contentViewValue)) {

                // we found the entry containing our value, now we need to find how far the contiguous ranges extend
                containingRangeLowValue = entry.getValue().lowerEndpoint();
                containingRangeHighValue = entry.getValue().upperEndpoint();

                // step back onto the found entry
                iter.previous();

                // walk down, extending the lower bound while the previous ranges are contiguous
                while (iter.hasPrevious()) {
                    EntryTuple subEntry = iter.previous();
                    if (!subEntry.getValue().contains(containingRangeLowValue - 1)) {
                        break;
                    }
                    containingRangeLowValue = subEntry.getValue().lowerEndpoint();
                }

                // find our entry in the iterator
                while (iter.hasNext()) {
                    EntryTuple subEntry = iter.next();
                    if (subEntry == entry) {
                        break;
                    }
                }

                // walk up, extending the upper bound while the next ranges are contiguous
                while (iter.hasNext()) {
                    EntryTuple subEntry = iter.next();
                    if (!subEntry.getValue().contains(containingRangeHighValue + 1)) {
                        break;
                    }
                    containingRangeHighValue = subEntry.getValue().upperEndpoint();
                }

                return Range.closed(containingRangeLowValue, containingRangeHighValue);
            }
        }

        // couldn't find the value
        return null;
    }

    @VisibleForTesting
    List<EntryTuple> getRanges() {
        return mRanges;
    }

    private void insertBefore(final int uriIntValue,
                              @Nullable final SmoothStreamingQualityLevel qualityLevel,
                              @Nonnull EntryTuple current,
                              @Nullable EntryTuple previous,
                              @Nonnull ListIterator<CachedContentView.EntryTuple> iter) {
        boolean mightNeedMerging = true;
        // Merging happens only when the bitrate matches. Example: [5..6](q), add(4, q) gives
        // [4..6](q), but add(4, r) with a different bitrate inserts [4..4](r).
        if (current.getValue().lowerEndpoint() == uriIntValue + 1 && isSameQualityLevel(qualityLevel, current.getKey())) {
            // we can merge the value into the current top element
            current.setValue(Range.closed(uriIntValue, current.getValue().upperEndpoint()));
        } else if (previous != null && previous.getValue().upperEndpoint() == uriIntValue - 1 && isSameQualityLevel(qualityLevel, previous.getKey())) {
            // we can merge the value into the current bottom element
            previous.setValue(Range.closed(previous.getValue().lowerEndpoint(), uriIntValue));
        } else {
            // we move the iter back to before we iterated down the list, then add the data element to that point
            iter.previous();
            iter.add(new EntryTuple(qualityLevel, Range.closed(uriIntValue, uriIntValue)));

            // if we added, we can't merge
            mightNeedMerging = false;
        }

        // see if we can merge the new element with the bottom element to make a bigger link in the chain
        if (mightNeedMerging
                && previous != null
                // check for when the difference between the top of the range under us can be merged with us
                && previous.getValue().upperEndpoint() + 1 >= current.getValue().lowerEndpoint()
                // same quality level
                && isSameQualityLevel(current.getKey(), previous.getKey())) {

            previous.setValue(Range.closed(previous.getValue().lowerEndpoint(), current.getValue().upperEndpoint()));
            // The cursor last returned current, so this removes current, which is now covered by
            // previous.
            iter.remove();
        }
    }

    private void insertAfter(final int uriIntValue,
                             @Nullable final SmoothStreamingQualityLevel qualityLevel,
                             @Nullable EntryTuple current,
                             @Nonnull ListIterator<CachedContentView.EntryTuple> iter) {
        if (current != null
                && current.getValue().upperEndpoint() == uriIntValue - 1
                && isSameQualityLevel(qualityLevel, current.getKey())) {
            // we can merge the value into the top element
            current.setValue(Range.closed(current.getValue().lowerEndpoint(), uriIntValue));
        } else {
            iter.add(new EntryTuple(qualityLevel, Range.closed(uriIntValue, uriIntValue)));
        }
    }

    /**
     * Two levels count as equal when both are null or both have the same bitrate. Other fields are
     * not compared.
     */
    private boolean isSameQualityLevel(@Nullable final SmoothStreamingQualityLevel qualityLevel1,
                                       @Nullable final SmoothStreamingQualityLevel qualityLevel2) {
        boolean isSameQualityLevel = true;
        if (qualityLevel1 != qualityLevel2) {
            if (qualityLevel1 == null && qualityLevel2 != null || qualityLevel1 != null && qualityLevel2 == null) {
                isSameQualityLevel = false;
            } else if (qualityLevel1.getBitrate() != qualityLevel2.getBitrate()) {
                isSameQualityLevel = false;
            }
        }
        return isSameQualityLevel;
    }

    /**
     * Pairs a quality level with a range of URI values.
     */
    public static final class EntryTuple extends AbstractMap.SimpleEntry<SmoothStreamingQualityLevel, Range<Integer>> {

        private static final long serialVersionUID = -5168010475200337994L;

        public EntryTuple(@Nullable final SmoothStreamingQualityLevel qualityLevel,
                          @Nonnull final Range<Integer> uriRange) {
            super(qualityLevel, uriRange);
        }
    }
}
