package com.amazon.avod.cms.thumbnails;

import android.graphics.Bitmap;

import com.amazon.avod.provider.thumbnails.DetailPageLoadOperation;
import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.provider.thumbnails.ThumbnailType;

import java.net.URLDecoder;

/**
 * Subclass of the DetailPageLoadOperation that correctly handles the CMS scenario when we cannot
 * depend upon imageDownloader, but still have to look in our cache for an existing detail page thubmnail.
 */
public class CMSDetailPageLoadOperation extends DetailPageLoadOperation {

    private final String mPreferredWritePath;

    /**
     * @param thumbnailLoader An instance of ThumbnailLoader
     * @param preferredeWritePath file path, not including file name, where files are written to.
     */
    public CMSDetailPageLoadOperation(final ThumbnailLoader thumbnailLoader,
                                      final String preferredeWritePath) {
        super(thumbnailLoader);
        mPreferredWritePath = preferredeWritePath;
    }

    /**
     * Builds a Basic request from the same item and looks it up in the loader's image cache, not
     * in the preferred write path.
     */
    private Bitmap getDetailPageBitmap(final CMSLoadRequestImpl request) {
        final LoadRequest basicLoadRequest = new CMSLoadRequestImpl(request.getAsin(),
                request.getPlaceholderText(), request.getContentType(), request.getImageUrl(),
                request.getHeroImageUrl(), request.supportsExplore(),
                ThumbnailType.Basic);
        final String detailPageFilepath =
                getThumbnailLoader().getImageCacheFilepath(basicLoadRequest.getFileName());
        return getThumbnailLoader().loadImageFromDisk(detailPageFilepath);
    }

    @Override
    protected String getWriteFilepath(final LoadRequest request, final boolean isFullSizeImage)
    {
        // isFullSizeImage is ignored here. Every image is written to the preferred path under its
        // URL-decoded file name.
        return mPreferredWritePath + "/" + URLDecoder.decode(request.getFileName());
    }
}
