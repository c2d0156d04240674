/*
 * Placeholder load step for CMS items. It gives the base operation a file path inside the CMS
 * image cache, named after the content kind and the desired width.
 */
package com.amazon.avod.cms.thumbnails;

import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.PlaceHolderLoadOperation;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;

public class CMSPlaceHolderLoadOperation extends PlaceHolderLoadOperation {

    private final String mPreferredWritePath;

    public CMSPlaceHolderLoadOperation(final ThumbnailLoader thumbnailLoader,
               final PlaceholderImageCache placeholderImageCache, final String preferredWritePath) {
        super(thumbnailLoader, placeholderImageCache);
        mPreferredWritePath = preferredWritePath;
    }

    /**
     * For a TV request with desired width 400 under /cache, the path is /cache/hldr_tv_400.jpg, so
     * every item of the same kind and width shares one file.
     */
    @Override
    protected String getPlaceholderFilepath(final LoadRequest request) {
        // ex: /path/hldr_movie_1920.jpg
        return mPreferredWritePath
                + '/' + "hldr"
                + '_' + (request.isMovie() ? "movie" : "tv")
                + '_' + request.getDesiredWidth()
                + ".jpg";
    }
}
