package com.amazon.avod.util;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOwnershipModel;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

/**
 * Utility methods for Episodes.
 */
public class EpisodeUtils {

    /**
     * Returns the next episode index to watch, ignoring featurettes:
     *  - if the last episode in the list is watched complete, return its index
     *  - otherwise, return the highest of: the first episode, the episode following the
     *  last one "watched complete", the last partially watched episode and the first
     *  entitled episode.
     */
    public static int getNextEpisodeIndexToWatch(final ImmutableList<Item> episodeItemList) {
        // -1 means not found. For an empty list all four stay -1.
        int firstEpisodeIndexToWatch = -1;
        int lastPartiallyWatchedEpisode = -1;
        int lastWatchedCompleteEpisode = -1;
        int firstEntitledEpisodeIndex = -1;
        int lastEpisodeIndex = -1;

        for (int i = 0; i < episodeItemList.size(); i++) {
            final Item episodeItem = episodeItemList.get(i);

            // Skip featurettes since they should not be included in Watch Next
            if (episodeItem.isFeaturette()) {
                continue;
            }

            lastEpisodeIndex = i;

            // We take first episode as a default.
            if (firstEpisodeIndexToWatch == -1) {
                firstEpisodeIndexToWatch = i;
            }

            // Even though we take first episode as the default case, we also want
            // to check for first entitled episode.
            if (firstEntitledEpisodeIndex == -1 && isEntitledToWatch(episodeItem)) {
                firstEntitledEpisodeIndex = i;
            }

            // Episodes are expected to be in order by sequence. We need to keep
            // track of the last watched up episode.
            if (episodeItem.getWatchedComplete()) {
                // Records the last complete episode in list order, which matches sequence order
                // only if the list is ordered by sequence.
                lastWatchedCompleteEpisode = i;
            }

            // Here we track the last partially watched episode.
            if (episodeItem.getWatchedPosition() > 0) {
                lastPartiallyWatchedEpisode = i;
            }
        }

        // This is an edge case where the last episode has been watched completely.
        if (lastWatchedCompleteEpisode == lastEpisodeIndex) {
            firstEpisodeIndexToWatch = lastWatchedCompleteEpisode;
        } else {
            // Example: five episodes, episode 1 watched complete, episode 3 partially watched,
            // first entitled 0: max(0, 2, 3, 0) gives 3.
            firstEpisodeIndexToWatch = Ordering.natural().max(firstEpisodeIndexToWatch,
                            lastWatchedCompleteEpisode + 1,
                            lastPartiallyWatchedEpisode,
                            firstEntitledEpisodeIndex);
        }

        return firstEpisodeIndexToWatch;
    }

    /**
     * Returns whether or not the user is entitled to watch the given episode.
     */
    private static boolean isEntitledToWatch(final Item episodeItem) {
        final TitleOwnershipModel watchNowUser = new TitleOwnershipModel(episodeItem);
        return watchNowUser.isEntitledToWatch();
    }
}
