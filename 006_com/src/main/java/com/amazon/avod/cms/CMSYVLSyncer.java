/*
 * Pushes the local video library's movie and season rows, merged with user activity history
 * entries, to the CMS server as video items, then deletes the listed removed ASINs that have no
 * history row. run first rejects a missing user, then asks the server whether a full sync is
 * needed: if so it wraps one Update in beginSync/endSync, otherwise it uses a bulk update. Both
 * paths hand that Update to syncLocalItemsToCMS. syncItems builds one table keyed by ASIN in which
 * library values are written first, history fills only the gaps, and history always sets the user
 * id and last-accessed time. Each complete row becomes a VideoItem that is registered with the
 * download progress monitor and then written to the Update.
 */
package com.amazon.avod.cms;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.yvl.YVLUtils;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Table;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Sync Amazon Video with the Carousel by pushing the locally available video library
 * and user activity history items to CMS.
 */
final class CMSYVLSyncer extends CMSAction {

    /**
     * Compared case-insensitively with the library's is_adult_content column string; history rows
     * carry a Boolean for the same flag instead.
     */
    private static final String IS_ADULT_CONTENT = "true";
    private final Context mContext;
    /**
     * Deleted from CMS at the end of every sync that reaches that step, except ASINs that still
     * have a row in user activity history.
     */
    private final ImmutableList<String> mAsinsToDelete;
    private final CMSThumbnailSupplier mThumbnailSupplier;
    private final UserActivityHistoryReader mUserActivityHistoryReader;
    private final DownloadManager mDownloadManager;
    private final DownloadProgressMonitor mDownloadProgressMonitor;
    private final CMSConfig mConfig;
    private final CMSManager.CMSUserIdProvider mUserIdProvider;

    /**
     * Columns read from the local library; the string keys used in syncItems to read each row must
     * match these names.
     */
    static final String[] YVL_PROJECTION = {
        "asin",
        "contenttype",
        "title",
        "seriestitle",
        "image_url",
        "hero_image_url",
        "is_adult_content",
    };

    /**
     * Restricts the library query to movies and seasons; rows of other content types are never
     * read from the library, though they can still reach CMS through history rows.
     */
    static final String YVL_SELECTION_CLAUSE = String.format("%s in ('%s', '%s')",
            "contenttype", ContentType.MOVIE, ContentType.SEASON);

    /**
     * Every argument is required: a null makes checkNotNull throw NullPointerException with the
     * given message, so a constructed syncer never holds null collaborators.
     */
    CMSYVLSyncer(final Context context,
            final ImmutableList<String> removedAsins,
            final CMSThumbnailSupplier thumbnailSupplier,
            final UserActivityHistoryReader uahReader,
            final DownloadManager downloadManager,
            final DownloadProgressMonitor downloadProgressMonitor,
            final CMSConfig config,
            final CMSManager.CMSUserIdProvider userIdProvider) {
        mContext = Preconditions.checkNotNull(context, "context cannot be null.");
        mAsinsToDelete = Preconditions.checkNotNull(removedAsins, "removedAsins cannot be null.");
        mThumbnailSupplier = Preconditions.checkNotNull(thumbnailSupplier, "CMSThumbnailSupplier cannot be null.");
        mUserActivityHistoryReader = Preconditions.checkNotNull(uahReader, "UserActivityHistoryReader cannot be null.");
        mDownloadManager = Preconditions.checkNotNull(downloadManager, "DownloadManager cannot be null.");
        mDownloadProgressMonitor = Preconditions.checkNotNull(downloadProgressMonitor, "DownloadProgressMonitor cannot be null.");
        mConfig = Preconditions.checkNotNull(config, "CMSConfig cannot be null.");
        mUserIdProvider = Preconditions.checkNotNull(userIdProvider, "CMSUserIdProvider cannot be null.");
    }

    @Override
    public Priority getPriority() {
        return Priority.MEDIUM;
    }

    @Override
    public void run(final CMSServer server) {
        final String userId = mUserIdProvider.getUserIdForCMS();
        // A user id of "^" is rejected just like null or empty, so nothing is written to CMS
        // without a usable account.
        if (Strings.isNullOrEmpty(userId) || "^".equals(userId)) {
            DLog.log("will not perform CMS-YVL sync; customer is not signed in");
            return;
        }

        try {
            // The server decides per source URI whether a full sync is needed; otherwise only a
            // bulk update of the same items is sent.
            if (server.isSyncNeeded(CMSConstants.CMS_SOURCE_URI)) {
                fullSync(server, userId);
            } else {
                incrementalSync(server, userId);
            }
        } catch (final Throwable cause) {
            // Catching Throwable means no failure, including runtime errors from casts or unboxing
            // below, ever escapes run; the sync just stops and is logged.
            DLog.exception(cause, "unable to perform CMS-YVL sync");
        }
    }

    /**
     * Sync CMS with current data.
     */
    private void fullSync(final CMSServer server, final String userId) throws CommunicationException {
        DLog.dev("starting full sync between CMS and video library...");
        // Starts as null so the finally block runs whether or not beginUpdate returned an Update.
        Update update = null;
        try {
            server.beginSync(CMSConstants.CMS_SOURCE_URI);
            update = server.beginUpdate(CMSConstants.CMS_SOURCE_URI);

            syncLocalItemsToCMS(update, userId);
        } finally {
            // The update is closed before the sync is ended, and endSync runs even when syncing
            // throws, so a begun sync is always ended.
            CMSHelper.closeUpdate(update);
            server.endSync(CMSConstants.CMS_SOURCE_URI);
        }
    }

    /**
     * Sync CMS with current data using a bulk update rather than beginning a full sync.
     */
    private void incrementalSync(final CMSServer server, final String userId) throws CommunicationException {
        DLog.dev("starting incremental sync between CMS and video library...");
        Update update = null;
        try {
            // Unlike fullSync there is no beginSync/endSync pair here; only the bulk update is
            // opened and closed.
            update = server.beginBulkUpdate(CMSConstants.CMS_SOURCE_URI);
            syncLocalItemsToCMS(update, userId);
        } finally {
            CMSHelper.closeUpdate(update);
        }
    }

    private void syncLocalItemsToCMS(final Update update, final String userId) throws CommunicationException {
        // A null Update skips the whole sync, including the deletions below.
        if (update == null) {
            DLog.error("full sync with CMS failed: unable to obtain Update object");
            return;
        }

        final ContentResolver contentResolver = mContext.getContentResolver();
        final Table<String, String, Object> localUserHistory = mUserActivityHistoryReader.getUserActivityHistoryContent();
        final Table<Integer, String, String> localYvlContent = YVLUtils.getLocalYVLItems(contentResolver, YVL_PROJECTION, YVL_SELECTION_CLAUSE, null);

        // An empty library aborts before syncItems and before any deletion, even when history
        // holds items.
        if (localYvlContent.isEmpty()) {
            DLog.error("full sync with CMS failed: unable to obtain local YVL data or empty YVL");
            return;
        }

        syncItems(update, userId, localYvlContent, localUserHistory);

        // Deletions go into the same Update after all item writes; an ASIN that still has a
        // history row was already written by syncItems, so it is kept.
        for (final String asin : mAsinsToDelete) {
            if (!localUserHistory.containsRow(asin)) {
                CMSHelper.deleteCMSItem(update, asin, userId);
            }
        }
    }

    private void syncItems(final Update update, final String userId, final Table<Integer, String, String> yvlContent,
            final Table<String, String, Object> userHistory) throws CommunicationException {
        // Row key is the ASIN, column key is the field name; values are Strings except
        // lastAccessed, which is a Long.
        final Table<String, String, Object> mergedTable = HashBasedTable.create();

        // make sure to set user id so update goes to correct user account
        final Set<Integer> yvlRowKeys = yvlContent.rowKeySet();
        // Library rows are keyed by an integer row index, so the ASIN comes from the asin column
        // rather than the key.
        for (final int rowKey : yvlRowKeys) { //NOPMD AccessorMethodGeneration
            final Map<String, String> row = yvlContent.row(rowKey);

            // A flagged library row adds nothing to the merged table, but the same ASIN can still
            // enter through history unless its history row is flagged too.
            final String isAdultContent = row.get("is_adult_content");
            // ignore adult content
            if (isAdultContent != null && isAdultContent.equalsIgnoreCase(IS_ADULT_CONTENT)) {
                continue;
            }

            final String asin = row.get("asin");
            final String contentType = row.get("contenttype");
            // A missing content type or title is only logged here; the final loop skips the row
            // unless history supplies the value.
            if (contentType != null) {
                mergedTable.put(asin, "contenttype", contentType);
            } else {
                DLog.warnf("No contentType in YVL for asin=%s", asin);
            }

            final String title = row.get("title");
            if (title != null) {
                mergedTable.put(asin, "title", title);
            } else {
                DLog.warnf("No title in YVL for for asin=%s", asin);
            }

            final String seriesTitle = row.get("seriestitle");
            // Series title comes only from the library; the history pass never fills it.
            if (seriesTitle != null) {
                mergedTable.put(asin, "seriestitle", seriesTitle);
            }

            final String imageUrl = row.get("image_url");
            if (imageUrl != null) {
                mergedTable.put(asin, "image_url", imageUrl);
            } else {
                DLog.warnf("No image URL in YVL for asin=%s", asin);
            }

            final String heroImageUrl = row.get("hero_image_url");
            if (heroImageUrl != null) {
                mergedTable.put(asin, "hero_image_url", heroImageUrl);
            }

            // for YVL items we use the current customer id and last accessed 0
            // that way if this item is in UAH that info will be used
            mergedTable.put(asin, "user_id", userId);
            // Zero becomes a Date at epoch zero for library-only items; the history pass
            // overwrites this for any ASIN that also has a history row.
            mergedTable.put(asin, "lastAccessed", 0L);
        }

        // add user history data
        final Set<String> userHistoryRowKeys = userHistory.rowKeySet();
        // Second pass: history rows either add new ASINs or fill fields the library left empty.
        for (final String rowKey : userHistoryRowKeys) { //NOPMD AccessorMethodGeneration
            final String asin = rowKey;
            final Map<String, Object> row = userHistory.row(asin);

            final Boolean isAdultContent = (Boolean) row.get("is_adult_content");
            // ignore adult content
            if (isAdultContent != null && isAdultContent.booleanValue()) {
                continue;
            }

            // Fill only when absent, so library values win: library title "A" and history title
            // "B" leave "A" in the merged row.
            if (mergedTable.get(asin, "contenttype") == null) {
                final String contentType = (String) row.get("contenttype");
                if (contentType != null) {
                    mergedTable.put(asin, "contenttype", contentType);
                } else {
                    DLog.warnf("No contentType in UserActivityHistory for asin=%s", asin);
                }
            }

            if (mergedTable.get(asin, "title") == null) {
                final String title = (String) row.get("title");
                if (title != null) {
                    mergedTable.put(asin, "title", title);
                } else {
                    DLog.warnf("No title in UserActivityHistory for asin=%s", asin);
                }
            }

            if (mergedTable.get(asin, "image_url") == null) {
                final String imageUrl = (String) row.get("image_url");
                if (imageUrl != null) {
                    mergedTable.put(asin, "image_url", imageUrl);
                } else {
                    DLog.warnf("No image URL in UserActivityHistory for asin=%s", asin);
                }
            }

            if (mergedTable.get(asin, "hero_image_url") == null) {
                final String heroImageUrl = (String) row.get("hero_image_url");
                if (heroImageUrl != null) {
                    mergedTable.put(asin, "hero_image_url", heroImageUrl);
                }
            }

            // Last played frame URL can only come from history, since the library projection has
            // no such column.
            if (mergedTable.get(asin, "last_played_frame_image_url") == null) {
                final String lastPlayedFrameImageUrl = (String) row.get("last_played_frame_image_url");
                if (lastPlayedFrameImageUrl != null) {
                    mergedTable.put(asin, "last_played_frame_image_url", lastPlayedFrameImageUrl);
                }
            }

            // we want the UserActivityHistory's CMS user id
            final String dbUserId = (String) userHistory.get(asin, "user_id");
            // User id and lastAccessed are overwritten without checking, so history replaces the
            // library's signed-in id and zero for every ASIN present in both sources; for example,
            // a library lastAccessed of 0 becomes the history value 1234.
            mergedTable.put(asin, "user_id", dbUserId);
            mergedTable.put(asin, "lastAccessed", ((Long) userHistory.get(asin, "lastAccessed")).longValue());
        }

        // Sync merged content.
        final Set<String> mergedRowKeys = mergedTable.rowKeySet();
        // Final pass: each merged row that passes the checks below becomes one CMS video item.
        for (final String rowKey : mergedRowKeys) { //NOPMD AccessorMethodGeneration
            final String asin = rowKey;

            final String title = (String) mergedTable.get(asin, "title");
            final String seriesTitle = (String) mergedTable.get(asin, "seriestitle");
            final String contentType = (String) mergedTable.get(asin, "contenttype");

            // An unrecognised or absent content type string gives null here and the row is skipped
            // below.
            final ContentType actualContentType = ContentType.lookup(contentType);

            final String imageUrl = (String) mergedTable.get(asin, "image_url");
            final String heroImageUrl = (String) mergedTable.get(asin, "hero_image_url");
            final String lastPlayedFrameImageUrl = (String) mergedTable.get(asin, "last_played_frame_image_url");
            final String dbUserId = (String) mergedTable.get(asin, "user_id");
            // Both earlier passes put lastAccessed for each row they create, so every merged row
            // has a value here.
            final long lastAccessed = (Long) mergedTable.get(asin, "lastAccessed");

            // Incomplete rows are skipped but not deleted, so any entry CMS already holds for that
            // ASIN is left as it is.
            if (asin == null || title == null || actualContentType == null) {
                DLog.warnf("Skipping item during sync because missing field: asin=%s, title=%s, contentType=%s", asin, title, actualContentType);
                continue;
            }

            // Only non-empty URLs go into the map, so the thumbnail supplier sees an absent key
            // rather than an empty string.
            final ImmutableMap.Builder<LauncherItem.CMSImageType, String> builder = ImmutableMap.builder();
            addImagePathToBuilderIfNotNullAndNotEmpty(builder, LauncherItem.CMSImageType.COVER_ART_IMAGE, imageUrl);
            addImagePathToBuilderIfNotNullAndNotEmpty(builder, LauncherItem.CMSImageType.HERO_IMAGE, heroImageUrl);
            addImagePathToBuilderIfNotNullAndNotEmpty(builder, LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE, lastPlayedFrameImageUrl);

            final ImmutableMap<LauncherItem.CMSImageType, String> imageTypeToUrlMap = builder.build();

            final ImmutableMap<CMSThumbnailSupplier.Type, String> thumbnailPaths = mThumbnailSupplier.getThumbnailPaths(asin, title, actualContentType, imageTypeToUrlMap, false);

            final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asin);
            // The per-item user id, taken from history or else the signed-in id, goes through the
            // provider rather than being used directly.
            final String userIdToUse = mUserIdProvider.getUserIdForCMS(dbUserId);
            final VideoItem videoItem = CMSHelper.createCMSVideoItem(asin, title, seriesTitle, actualContentType, thumbnailPaths, new Date(lastAccessed), downloadInfo, userIdToUse, mConfig.shouldDisplayLastPlayedFrameOnCMS());

            // The item is registered with the download progress monitor before it is written to
            // the update.
            mDownloadProgressMonitor.addItem(videoItem);
            CMSHelper.updateCMSVideoItem(update, videoItem);
        }
    }

    /**
     * Null and empty URLs are both skipped; each image type is added at most once per row, so the
     * builder never receives a duplicate key.
     */
    private void addImagePathToBuilderIfNotNullAndNotEmpty(final ImmutableMap.Builder<LauncherItem.CMSImageType, String> builder, final LauncherItem.CMSImageType type, final String imageUrl) {
        if (!Strings.isNullOrEmpty(imageUrl)) {
            builder.put(type, imageUrl);
        }
    }
}
