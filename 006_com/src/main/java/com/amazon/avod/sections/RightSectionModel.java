/*
 * Immutable holder for the collections of the right panel plus a cache age in seconds. Instances
 * that come back from RightPanelParser always contain at least one collection.
 */
package com.amazon.avod.sections;

import com.amazon.avod.sections.collections.CollectionModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A model for the right panel section which contains the {@link CollectionModel}s to show.
 *
 */
@Immutable
public class RightSectionModel {

    private final ImmutableList<CollectionModel> mCollectionModels;
    private final int mMaxAgeSeconds;

    public RightSectionModel(@Nonnull final ImmutableList<CollectionModel> collectionModels,
            final int maxAgeSeconds) {
        mCollectionModels = Preconditions.checkNotNull(collectionModels, "collectionModels");
        // A negative age throws IllegalArgumentException with the value as its message; zero is
        // accepted.
        Preconditions.checkArgument(maxAgeSeconds >= 0, maxAgeSeconds);
        mMaxAgeSeconds = maxAgeSeconds;
    }

    @Nonnull
    public ImmutableList<CollectionModel> getCollectionModels() {
        return mCollectionModels;
    }

    public int getMaxAgeSeconds() {
      return mMaxAgeSeconds;
    }
}
