/*
 * First step of both CMS load chains. It maps a request to its file in the CMS image cache so the
 * base operation can look for the best-match file there.
 */
package com.amazon.avod.cms.thumbnails;

import com.amazon.avod.provider.thumbnails.LoadRequest;
import com.amazon.avod.provider.thumbnails.PreferredLoadOperation;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;

import java.net.URLDecoder;

public class CMSPreferredLoadOperation extends PreferredLoadOperation {

    private final String mPreferredCachePath;

    public CMSPreferredLoadOperation(final ThumbnailLoader thumbnailLoader, final String preferredCachePath) {
        super(thumbnailLoader);
        mPreferredCachePath = preferredCachePath;
    }

    @Override
    protected String getPreferredFilepath(final LoadRequest request) {
        // A null file name yields null; otherwise the name is URL-decoded, so a name a%20b.jpg
        // under /cache becomes /cache/a b.jpg.
        final String fileName = request.getFileName();
        return (fileName == null) ? null : mPreferredCachePath + '/' + URLDecoder.decode(fileName);
    }
}
