/*
 * Immutable wrapper holding one non-null CoreDetailPageData from DetailPageDataFetcher; only code
 * in this package can construct it.
 */
package com.amazon.avod.detailpage;

import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * This data carries the core detail page data.
 */
@Immutable
public class DetailPageCatalogData {
    @Nonnull
    private final DetailPageDataFetcher.CoreDetailPageData mCoreDetailPageData;

    DetailPageCatalogData(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData) {
        // checkNotNull throws NullPointerException for null input, so getCoreDetailPageData never
        // returns null.
        mCoreDetailPageData = Preconditions.checkNotNull(coreDetailPageData);
    }

    @Nonnull
    public DetailPageDataFetcher.CoreDetailPageData getCoreDetailPageData() {
        return mCoreDetailPageData;
    }
}
