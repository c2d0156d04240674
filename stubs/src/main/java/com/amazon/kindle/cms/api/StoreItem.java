/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;
import android.util.Pair;

import java.util.Date;

/**
 * A store tile published to the launcher: the app's own entry point, with its title and icons.
 */
public final class StoreItem {
    /**
     * What a store tile opens.
     */
    public enum Kind {
        Store
    }

    private static final Uri LIBRARY_URI = Uri.parse("content://cms/library/store");

    private final String mId;
    private final SortableName mTitle;
    private final Thumbnail mThumbnail;
    private final Pair<? extends Enum<?>, LibraryType> mKind;
    private final String mUserId;
    private final Date mUserLastAccessDate;
    private final SyncIdentifier mSyncIdentifier;

    public StoreItem(final String id, final SortableName title, final Thumbnail thumbnail,
            final Pair<? extends Enum<?>, LibraryType> kind, final String userId, final Date userLastAccessDate,
            final SyncIdentifier syncIdentifier) {
        mId = id;
        mTitle = title;
        mThumbnail = thumbnail;
        mKind = kind;
        mUserId = userId;
        mUserLastAccessDate = userLastAccessDate;
        mSyncIdentifier = syncIdentifier;
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle == null ? null : mTitle.getName();
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "StoreItem{" + mId + ", " + mTitle + ", " + mKind.first + "/" + mKind.second + ", user=" + mUserId
                + ", accessed=" + mUserLastAccessDate + ", " + mSyncIdentifier + "}";
    }
}
