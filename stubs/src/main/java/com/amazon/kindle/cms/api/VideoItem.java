/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import java.util.Date;
import java.util.EnumSet;

/**
 * A video published to the launcher's library.
 */
public final class VideoItem {
    /**
     * Kind of video.
     */
    public enum GlobalFlag {
        Movie,
        Season
    }

    private static final Uri LIBRARY_URI = Uri.parse("content://cms/library/videos");

    private final String mId;
    private final ItemLocation mLocation;
    private final SortableName mSortableTitle;
    private final Thumbnail mThumbnail;
    private final String mPersonalizationKey;
    private final Long mSize;
    private final String mUserId;
    private final Progress mUserViewProgress;
    private final Date mUserLastAccessDate;
    private final Progress mDownloadProgress;
    private final EnumSet<GlobalFlag> mFlags;

    public VideoItem(final String id, final ItemLocation location, final SortableName sortableTitle,
            final Thumbnail thumbnail, final String personalizationKey, final Long size, final String userId,
            final Progress userViewProgress, final Date userLastAccessDate, final Progress downloadProgress,
            final EnumSet<GlobalFlag> flags) {
        mId = id;
        mLocation = location;
        mSortableTitle = sortableTitle;
        mThumbnail = thumbnail;
        mPersonalizationKey = personalizationKey;
        mSize = size;
        mUserId = userId;
        mUserViewProgress = userViewProgress;
        mUserLastAccessDate = userLastAccessDate;
        mDownloadProgress = downloadProgress;
        mFlags = flags == null ? EnumSet.noneOf(GlobalFlag.class) : EnumSet.copyOf(flags);
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mSortableTitle == null ? null : mSortableTitle.getName();
    }

    public String getPersonalizationKey() {
        return mPersonalizationKey;
    }

    public String getUserId() {
        return mUserId;
    }

    public EnumSet<GlobalFlag> getFlags() {
        return EnumSet.copyOf(mFlags);
    }

    public ItemLocation getLocation() {
        return mLocation;
    }

    public Progress getDownloadProgress() {
        return mDownloadProgress;
    }

    public String getLargeThumbnail() {
        return mThumbnail == null ? null : mThumbnail.getLarge();
    }

    public String getSmallThumbnail() {
        return mThumbnail == null ? null : mThumbnail.getSmall();
    }

    public String getExploreThumbnail() {
        return mThumbnail == null ? null : mThumbnail.getExplore();
    }

    /**
     * Tells the service that this item's download has progressed.
     */
    public void reportDownloadProgressChange(final CMSServer server, final Uri sourceUri, final Progress progress)
            throws CommunicationException {
        server.recordDownloadProgress(sourceUri, LIBRARY_URI, mId, progress);
    }

    @Override
    public String toString() {
        return "VideoItem(" + mId + ", " + mSortableTitle + ", " + mLocation + ", user=" + mUserId
                + ", size=" + mSize + ", download=" + mDownloadProgress + ", viewed=" + mUserViewProgress
                + ", lastAccess=" + mUserLastAccessDate + ", flags=" + mFlags + ")";
    }
}
