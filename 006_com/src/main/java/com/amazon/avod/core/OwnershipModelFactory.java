/*
 * Creates OwnershipModel instances for a single title or for a season with its episodes, rejecting
 * null arguments before construction.
 */
package com.amazon.avod.core;

import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Factory for building OwnershipModels.
 */
public class OwnershipModelFactory {

    /**
     * Builds a TitleOwnershipModel.
     */
    public OwnershipModel newTitleOwnershipModel(final @Nonnull Item item) {
        Preconditions.checkNotNull(item);
        return new TitleOwnershipModel(item);
    }

    /**
     * Builds a SeasonOwnershipModel.
     */
    public OwnershipModel newSeasonOwnershipModel(final @Nonnull Item season, final @Nonnull ImmutableList<Item> episodes) {
        Preconditions.checkNotNull(season);
        Preconditions.checkNotNull(episodes);
        // Season models come from a static factory method, while the title case uses a constructor
        // directly.
        return SeasonOwnershipModel.fromSeasonAndEpisodes(season, episodes);
    }
}
