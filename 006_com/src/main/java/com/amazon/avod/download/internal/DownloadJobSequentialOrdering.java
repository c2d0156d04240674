/*
 * Sorts client downloads into viewing order: season number first, then episode number, then ASIN
 * string. Each later field is consulted only when the earlier ones are equal.
 */
package com.amazon.avod.download.internal;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import javax.annotation.Nonnull;

/**
 * Ordering for {@link ClientDownloadInfo} based on: <br>
 * 1. Season Number<br>
 * 2. Episode Number<br>
 * 3. Asin<br>
 * Each step is only used as a tiebreaker when the previous fields are equal.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't need to serialize this ordering")
public class DownloadJobSequentialOrdering extends Ordering<ClientDownloadInfo> {

    @Override
    public int compare(@Nonnull final ClientDownloadInfo object1, @Nonnull final ClientDownloadInfo object2) {
        // Null arguments throw NullPointerException instead of being sorted first or last.
        Preconditions.checkNotNull(object1);
        Preconditions.checkNotNull(object2);

        final LibraryItem itemA = object1.getLibraryItem();
        final LibraryItem itemB = object2.getLibraryItem();

        // Ints.compare avoids subtraction overflow; for example, season 1 against season 2 gives a
        // negative result and the episodes are never read.
        int comparisonResult = Ints.compare(itemA.getSeasonNumber(), itemB.getSeasonNumber());
        if (comparisonResult != 0) {
            return comparisonResult;
        }

        comparisonResult = Ints.compare(itemA.getEpisodeNumber(), itemB.getEpisodeNumber());
        if (comparisonResult != 0) {
            return comparisonResult;
        }

        // String compareTo is lexicographic, so "A10" sorts before "A9"; equal season, episode and
        // ASIN give 0.
        comparisonResult = object1.getAsin().compareTo(object2.getAsin());
        return comparisonResult;
    }
}
