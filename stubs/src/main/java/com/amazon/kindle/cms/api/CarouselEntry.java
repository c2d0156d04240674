/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * One tile of the launcher carousel.
 */
public final class CarouselEntry {
    private final String mUserId;
    private final Uri mLibraryUri;
    private final String mId;

    CarouselEntry(final String userId, final Uri libraryUri, final String id) {
        mUserId = userId;
        mLibraryUri = libraryUri;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Uri getLibraryUri() {
        return mLibraryUri;
    }

    String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return mLibraryUri + "/" + mId + " (" + mUserId + ")";
    }
}
