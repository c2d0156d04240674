/*
 * A thumbnail load request that also records whether the item supports the explore tile.
 * requestImageDownload reads that flag back and passes it to CMSManager.updateThumbnails after a
 * download.
 */
package com.amazon.avod.cms.thumbnails;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.provider.thumbnails.LoadRequestImpl;
import com.amazon.avod.provider.thumbnails.ThumbnailType;

public class CMSLoadRequestImpl extends LoadRequestImpl {
    private final boolean mSupportsExplore;

    public CMSLoadRequestImpl(final String asin, final String placeholderText, final ContentType contentType, final String imageUrl,
                                final String heroImageUrl, final boolean supportsExplore, final ThumbnailType thumbnailType) {
        super(asin, placeholderText, contentType, imageUrl, heroImageUrl, thumbnailType);

        mSupportsExplore = supportsExplore;
    }

    public boolean supportsExplore() {
        return mSupportsExplore;
    }
}
