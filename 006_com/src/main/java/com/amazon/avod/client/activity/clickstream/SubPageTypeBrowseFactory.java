/*
 * Maps browse-screen state (content type, prime-only flag, view type) to a SubPageTypeBrowse by
 * translating the first two into clickstream enums and passing the view type through unchanged.
 */
package com.amazon.avod.client.activity.clickstream;

import com.amazon.avod.clickstream.page.SubPageTypeBrowse;
import com.amazon.avod.clickstream.page.SubPageTypeBrowse.PageContentType;
import com.amazon.avod.clickstream.page.SubPageTypeBrowse.PrimeType;
import com.amazon.avod.clickstream.page.SubPageTypeBrowse.ViewType;
import com.amazon.avod.core.constants.ContentType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class for translating the UI state to a SubPageTypeBrowse.
 */
public class SubPageTypeBrowseFactory {
    /**
     * Returns null when contentType or viewType is null, otherwise builds a new SubPageTypeBrowse
     * on each call.
     */
    @Nullable
    public SubPageTypeBrowse fromPageState(@Nonnull final ContentType contentType,
                                           final boolean isPrimeOnlyMode, @Nonnull ViewType viewType) {
        final PageContentType pageContentType = translateToPageContentType(contentType);
        final PrimeType primeType = translateToPrimeType(isPrimeOnlyMode);

        return (contentType == null || primeType == null || viewType == null)
                ? null
                : new SubPageTypeBrowse(pageContentType, primeType, viewType);
    }

    /**
     * Movie types map to MOVIES and season types to TV, checked in that order; any other content
     * type yields null.
     */
    @Nullable
    private PageContentType translateToPageContentType(@Nonnull final ContentType contentType) {
        return ContentType.isMovie(contentType) ? PageContentType.MOVIES
                : ContentType.isSeason(contentType) ? PageContentType.TV
                : null;
    }

    private PrimeType translateToPrimeType(final boolean isPrimeOnlyMode) {
        return isPrimeOnlyMode ? PrimeType.PRIME : PrimeType.ALL;
    }
}
