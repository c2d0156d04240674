/*
 * Reads YVL rows from the content provider at DBHelper.CONTENT_URI, with local data treated as
 * ready only once the "LastYVLSyncMillis" preference exists. isSeason simply answers false until
 * then. getPagedItems goes through executeSyncQuery, which requests a forced sync and throws while
 * the data is not ready, and returns a YVLPagedResponse in every case. The not-ready exception
 * becomes a NOT_READY response and a null result becomes a LOCAL_QUERY_FAILED response.
 */
package com.amazon.avod.util.yvl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.LibraryItemUtils;
import com.amazon.avod.util.DBHelper;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.OrderBy;

/**
 * Class for querying YVL items from the local Sqlite Database.
 */
public class LocalYVLClient {
    //The columns to query, in the order we expect to receive them
    private static final String[] PROJECTION = {"asin", "in_yvl", "title", "seasontitle", "seriestitle", "contenttype",
            "season_asin", "series_asin", "season_number", "episode_number", "image_url", "offertype",
            "watched_position", "runtime", "status", "order_date", "is_adult_content", "has_hd_offer",
            "has_prime_offer"};

    private final Context mAppContext;
    /**
     * Used only to request a forced sync when a paged query finds local data not ready.
     */
    private final YVLSyncServiceManager mYVLSyncServiceManager;

    public LocalYVLClient(final Context appContext, final YVLSyncServiceManager yvlSyncServiceManager) {
        mAppContext = appContext;
        mYVLSyncServiceManager = yvlSyncServiceManager;
    }

    /**
     * True only if a row has this ASIN and the SEASON content type; before the first sync it
     * returns false without querying.
     */
    public boolean isSeason(final String asin) {
        boolean isSeason = false;
        if (isLocalCloudYVLDataReady()) {
            final String selection = String.format("%s = ? AND %s = ?", "asin", "contenttype");
            final String[] selectionArgs = {asin, ContentType.SEASON.name()};
            Cursor cursor = null;
            try {
                final ContentResolver resolver = mAppContext.getContentResolver();
                cursor = resolver.query(DBHelper.CONTENT_URI, PROJECTION, selection, selectionArgs, null);
                // A null cursor or an empty result both yield false, and the finally block closes
                // the cursor on every path.
                isSeason = cursor != null && cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isSeason;
    }

    public YVLPagedResponse getPagedItems(final ContentType contentType, final OrderBy orderBy, final int startPosition, final int pageSize) {
        // The LIMIT is appended to the sort order because the query API has no separate limit
        // argument; start 40 with page size 20 gives "<order> LIMIT 40, 20", which SQLite reads as
        // offset 40 and count 20.
        final String orderByString = orderBy.toString() + " LIMIT " + startPosition + ", " + pageSize;
        // Exclude subscription offers, but keep rows without any offer type
        final String selection = String.format("%s = ? AND (%s <> '%s' OR %s IS NULL)", "contenttype", "offertype",
                "SUBSCRIPTION", "offertype");
        // Only the content type is bound; the IS NULL branch is needed because in SQL a NULL
        // offertype compared with <> yields NULL rather than true, so such rows would otherwise be
        // dropped.
        final String[] selectionArgs = {contentType.name()};
        try {
            final PaginatedListContainer<YVLCoverArtTitleModel> dataList = executeSyncQuery(selection, selectionArgs, orderByString);
            if (dataList == null) {
                DLog.warnf("Inner problem resulted in a null response when trying to execute get items query with selection condition: %s = %s and order by: %s.",
                        "contenttype", contentType.name(), orderByString);
                return new YVLPagedResponse(contentType, orderBy, startPosition, pageSize,
                        YVLPagedResponse.ErrorType.LOCAL_QUERY_FAILED);
            }
            return new YVLPagedResponse(contentType, orderBy, startPosition, pageSize, dataList);
        } catch (final YVLNotReadyException e) {
            DLog.warn("Received call to getPagedItems before YVL was ready");
            return new YVLPagedResponse(contentType, orderBy, startPosition, pageSize,
                    YVLPagedResponse.ErrorType.NOT_READY);
        }
    }

    /**
     * Queries the local YVL; triggers a sync and throws if local data is not ready yet.
     * Returns null if no cursor could be obtained.
     */
    private PaginatedListContainer<YVLCoverArtTitleModel> executeSyncQuery(final String selection, final String[] selectionArgs,
            final String orderBy) throws YVLNotReadyException {
        // Requests the sync before throwing, so the caller's error response coincides with a sync
        // already on its way.
        if (!isLocalCloudYVLDataReady()) {
            mYVLSyncServiceManager.forceSync();
            throw new YVLNotReadyException("YVL is not ready yet.");
        }
        final ContentResolver resolver = mAppContext.getContentResolver();
        final Cursor cursor = resolver.query(DBHelper.CONTENT_URI, PROJECTION, selection, selectionArgs, orderBy);
        if (cursor == null) {
            return null;
        }
        try {
            // The cursor is closed even if the conversion throws.
            return LibraryItemUtils.convertCursorToYVLCoverArtTitleModels(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Helper for checking to ensure that local data is ready.
     */
    private boolean isLocalCloudYVLDataReady() {
        // Only the presence of the key is checked; its stored time is not read, so any earlier
        // sync counts as ready.
        return PreferenceManager.getDefaultSharedPreferences(mAppContext).contains("LastYVLSyncMillis");
    }

    /**
     * Being checked, it forces getPagedItems to turn the not-ready case into a NOT_READY response.
     */
    private static class YVLNotReadyException extends Exception {
        private static final long serialVersionUID = 1L;

        public YVLNotReadyException(final String description) {
            super(description);
        }
    }
}
