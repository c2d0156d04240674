package com.amazon.avod.detailpage;

import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A data contract class that holds the data required for a Detail Page to perform ownership related actions.
 * Instances are created by {@link DetailPageContentFetcher}.
 */
public class DetailPageOwnershipData {
    private final DetailPageDataFetcher.CoreDetailPageData mCoreDetailPageData;

    /**
     * Package-private, so only code in this package creates instances. It wraps the same core data
     * the catalog view is built from.
     */
    DetailPageOwnershipData(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData) {
        mCoreDetailPageData = Preconditions.checkNotNull(coreDetailPageData);
    }

    @Nonnull
    public DetailPageDataFetcher.CoreDetailPageData getCoreDetailPageData() {
        return mCoreDetailPageData;
    }
}
