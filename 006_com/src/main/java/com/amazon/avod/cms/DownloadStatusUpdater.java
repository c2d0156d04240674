/*
 * A CMS action that rewrites one cached VideoItem with a new location and file size after its
 * download state changes. DownloadProgressMonitor builds it from its cached item. run then opens
 * an update, recreates the item with the remaining fields copied from the cached one, writes it
 * and closes the update.
 */
package com.amazon.avod.cms;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VideoItem;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * An action to update the download status for an item in CMS
 */
final class DownloadStatusUpdater extends CMSAction {

    // Essential item data needed to satisfy CMS Item Model
    private final VideoItem mVideoItem;
    private final ItemLocation mItemLocation;
    /**
     * Total file size from DownloadInfo, or 0 when it is unknown.
     */
    private final long mItemSize;
    private final UserActivityHistoryReader mUserActivityHistoryReader;
    private final CMSConfig mConfig;
    private final CMSManager.CMSUserIdProvider mUserIdProvider;

    DownloadStatusUpdater(
            @Nonnull final VideoItem videoItem,
            @Nonnull final ItemLocation location,
            final long itemSize,
            @Nonnull final UserActivityHistoryReader userActivityHistoryReader,
            @Nonnull final CMSConfig config,
            @Nonnull final CMSManager.CMSUserIdProvider userIdProvider) {
        mVideoItem = checkNotNull(videoItem, "videoItem");
        mItemLocation = checkNotNull(location, "location");
        mUserActivityHistoryReader = checkNotNull(userActivityHistoryReader, "userActivityHistoryReader");
        mConfig = checkNotNull(config, "config");
        mUserIdProvider =  checkNotNull(userIdProvider, "CMSUserIdProvider");
        // A size of 0 passes, while -1 throws IllegalArgumentException with the value in the
        // message.
        checkArgument(itemSize >= 0, "itemSize is invalid %s", itemSize);
        mItemSize = itemSize;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public void run(final CMSServer server) {
        // Declared outside the try so that finally can close it; it is still null if beginUpdate
        // throws.
        Update update = null;
        try {
            update = server.beginUpdate(CMSConstants.CMS_SOURCE_URI);
            // The sort name pairs the title with its upper-cased form, and the last-accessed time
            // is read fresh from history. The final progress argument is 100 only for LOCAL, so a
            // download landing in LOCAL shows as complete and any other location shows 0. The
            // other progress argument is fixed at 0.
            final VideoItem updatedVideoItem = CMSHelper.createCMSVideoItem(
                    mVideoItem.getId(),
                    mItemLocation,
                    new SortableName(mVideoItem.getTitle(), mVideoItem.getTitle().toUpperCase()),
                    CMSHelper.getThumbnailPathsFromVideoItem(mVideoItem),
                    CMSHelper.getContentTypeFromVideoItem(mVideoItem),
                    mVideoItem.getPersonalizationKey(),
                    CMSHelper.getGroupKeyFromVideoItem(mVideoItem),
                    Long.valueOf(mItemSize),
                    mUserIdProvider.getUserIdForCMS(mVideoItem.getUserId()),
                    Progress.fromPercentage(0),
                    new Date(mUserActivityHistoryReader.getLastAccessedTimestamp(mVideoItem.getId())),
                    Progress.fromPercentage(mItemLocation == ItemLocation.LOCAL ? 100 : 0),
                    mVideoItem.getFlags(),
                    mConfig.shouldDisplayLastPlayedFrameOnCMS());
            // The item is written into the update opened above, so it goes out only through that
            // update.
            CMSHelper.updateCMSVideoItem(update, updatedVideoItem);
            DLog.logf("Updated CMS item download status: asin=%s, user=%s, status=%s", mVideoItem.getId(),
                    mVideoItem.getUserId(), mItemLocation.toString());
        } catch (Throwable t) {
            // Catching Throwable means any exception or error from the helpers or the server is
            // logged here and not rethrown to the executor.
            DLog.exceptionf(t, " Failed to update CMS item download status: asin=%s,  user=%s", mVideoItem.getId(),
                    mVideoItem.getUserId());
        } finally {
            // Runs on success and on failure, so whatever beginUpdate returned is always passed to
            // closeUpdate.
            CMSHelper.closeUpdate(update);
        }
    }
}
