package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * SubtitleCollection is an immutable data model consisting of a list of SubtitleLines,
 * and maps which associate the IDs of SubtitleStyleElements and SubtitleRegionElements
 * with their corresponding objects. It provides a {@link #subtitleSearch(long)} interface
 * for efficient searching, a {@link #getStyleById(String)} interface for style lookups,
 * and a {@link #getRegionById(String)} interface for region lookups.
 *
 */
@Immutable
public class SubtitleCollection {
    /**
     * The actual data represented by this class
     */
    private final ImmutableList<SubtitleTextElement> mSubtitleList;
    private final ImmutableMap<String, SubtitleStyleElement> mStyleMap;
    private final ImmutableMap<String, SubtitleRegionElement> mRegionMap;
    private final String mDefaultRegion;

    /**
     * Should only be constructed internally
     */
    SubtitleCollection(@Nonnull final ImmutableList<SubtitleTextElement> subtitleList,
               @Nonnull final ImmutableMap<String, SubtitleStyleElement> styleMap,
               @Nonnull final ImmutableMap<String, SubtitleRegionElement> regionMap,
               @Nullable final String defaultRegion) {

        mSubtitleList = Preconditions.checkNotNull(subtitleList);
        mStyleMap = Preconditions.checkNotNull(styleMap);
        mRegionMap = Preconditions.checkNotNull(regionMap);
        mDefaultRegion = defaultRegion;
    }

    /**
     * Only subtitle lines count, so a collection holding just styles or regions is still empty.
     */
    public boolean isEmpty() {
        return mSubtitleList.isEmpty();
    }

    /**
     * Get a SubtitleStyleElement stored in this collection by the style id string
     *
     * @param id The ID string for the style to get
     * @return The SubtitleStyleElement associated with the ID, or null if such a style is not present
     */
    @Nullable
    public SubtitleStyleElement getStyleById(@Nonnull final String id) {
        // A null or empty id throws IllegalArgumentException instead of returning null.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Must provide a non-null, non-empty style id");

        return mStyleMap.get(id);
    }

    /**
     * Get a SubtitleRegionElement stored in this collection by the region id string
     *
     * @param id The ID string for the region to get
     * @return The SubtitleRegionElement associated with the ID, or null if such a region is not present
     */
    @Nullable
    public SubtitleRegionElement getRegionById(@Nonnull final String id) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Must provide a non-null, non-empty region id");

        return mRegionMap.get(id);
    }

    @Nullable
    public SubtitleRegionElement getDefaultRegion() {
        // Null when no default region was given or its id has no entry in the region map.
        return mRegionMap.get(mDefaultRegion);
    }

    /**
     * Searches for any subtitle lines in mSubtitleList which are displayed at the provided time code.
     * This implementation efficiently searches for the proper subtitle using a binary search.
     *
     * @param timeCode The time stamp to search with
     * @return Subtitles associated at the provided timeCode
     */
    @Nonnull
    public ImmutableList<SubtitleTextElement> subtitleSearch(final long timeCode) {
        Preconditions.checkNotNull(timeCode);

        // Compiles only because SubtitleTextElement is comparable with a Long, and the result is
        // defined only if the list is sorted by that comparison. When several lines cover
        // timeCode, the index returned may be any of them, so the neighbours are gathered
        // afterwards.
        final int subtitleIndex = Collections.binarySearch(mSubtitleList, timeCode);

        ImmutableList<SubtitleTextElement> subtitleElements;
        // A negative result means no line covers timeCode; an empty list is returned, never null.
        if (subtitleIndex < 0) {
            DLog.dev("No subtitle could be found for current playback time: ", timeCode);
            subtitleElements = ImmutableList.of();
        } else {
            subtitleElements = getAllSubtitlesForTimeCode(mSubtitleList, subtitleIndex, timeCode);
        }
        return subtitleElements;
    }

    /**
     * Safely checks if a time stamp is contained within a valid index of a subtitle element
     *
     * @param subtitleListIndex The object index to validate
     * @param timeCode          The time stamp to check
     * @return True if the time stamp is inside the range of the subtitle element. False otherwise
     */
    private boolean isContainedInTimeSpan(final int subtitleListIndex, final long timeCode) {
        // This bounds check lets the walks in getAllSubtitlesForTimeCode step one past either end
        // and stop there.
        if ((subtitleListIndex < 0) || (subtitleListIndex >= mSubtitleList.size())) {
            return false;
        }

        final SubtitleTextElement subtitle = mSubtitleList.get(subtitleListIndex);

        // Both ends are inclusive, so a line from 1000 to 2000 covers both 1000 and 2000.
        return ((timeCode >= subtitle.getBeginTimeStamp()) && (timeCode <= subtitle.getEndTimeStamp()));
    }

    /**
     * When multiple SubtitleTextElements contain the same time code, they are usually without sorted order, and are
     * directly adjacent to each other in the list. Because of this and caption providers being inconsistent, we need
     * to check for all valid region time codes to show all of the proper subtitles.
     * @param subtitleList      The list of subtitles to search
     * @param indexSeed         The index to start the search. This should be an index with an element matching the time code.
     * @param timeCode      The time stamp to search for
     * @return              The list of SubtitleTextElements that apply to this time stamp.
     */
    private ImmutableList<SubtitleTextElement> getAllSubtitlesForTimeCode(
            final ImmutableList<SubtitleTextElement> subtitleList,
            final int indexSeed,
            final long timeCode) {
        if ((indexSeed < 0) || (indexSeed > subtitleList.size())) {
            return ImmutableList.of();
        }

        int regionStartIndex = indexSeed - 1;
        while (isContainedInTimeSpan(regionStartIndex, timeCode) && (regionStartIndex >= 0)) {
            regionStartIndex--;
        }
        regionStartIndex++;

        int regionEndIndex = indexSeed + 1;
        while (isContainedInTimeSpan(regionEndIndex, timeCode) && (regionEndIndex < subtitleList.size())) {
            regionEndIndex++;
        }

        return subtitleList.subList(regionStartIndex, regionEndIndex);
    }
}
