/*
 * Returns the cached thumbnail file stored under the request's own file name, marked as best
 * match. It returns null when no such file exists, which leaves the caller to try another way of
 * getting the image.
 */
package com.amazon.avod.provider.thumbnails;

import com.google.common.base.Function;

import java.io.File;

import javax.inject.Inject;

/**
 * Simply loads an existing image if it already exists on disk and is the preferred size; otherwise,
 * return {@code null}
 */
public class PreferredLoadOperation implements Function<LoadRequest, LoadResponse> {

    private final ThumbnailLoader mThumbnailLoader;

    @Inject
    public PreferredLoadOperation(final ThumbnailLoader thumbnailLoader) {
        this.mThumbnailLoader = thumbnailLoader;
    }

    @Override
    public LoadResponse apply(final LoadRequest request) {
        String getFromFilepath = getPreferredFilepath(request);
        File loadedFile = mThumbnailLoader.getImageFileIfExists(getFromFilepath);
        // A file found here is always reported as best match, because it sits under the exact name
        // derived for the requested type.
        return (loadedFile != null) ? new LoadResponseImpl(loadedFile, request.getType(), true) : null;
    }

    protected String getPreferredFilepath(final LoadRequest request) {
        return mThumbnailLoader.getImageCacheFilepath(request.getFileName());
    }

    @Override
    public String toString() {
        return "Load Existing Preferred Thumbnail";
    }
}
