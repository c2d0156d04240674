package com.amazon.avod.cms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.util.DLog;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.VideoItem;

import javax.annotation.Nonnull;

/**
 * An action to update the download progress for an item in CMS
 */
final class DownloadProgressUpdater extends CMSAction {

    // The cms item for which we are associating download progress
    private final VideoItem mVideoItem;
    /**
     * Passed to Progress.fromPercentage unchanged; no range check is done here.
     */
    private final int mPercentage;

    /**
     * @param videoItem cms item for which progress needs to be updated.
     * @param percentage download progress percentage.
     */
    public DownloadProgressUpdater(@Nonnull final VideoItem videoItem, final int percentage) {
        mVideoItem = checkNotNull(videoItem);
        mPercentage = percentage;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public void run(final CMSServer server) {
        // Only CommunicationException is logged and dropped, with no retry. Other exceptions leave
        // run().
        try {
            mVideoItem.reportDownloadProgressChange(server, CMSConstants.CMS_SOURCE_URI, Progress.fromPercentage(mPercentage));
            DLog.logf("Updated CMS item download progress: asin=%s, user=%s, percentComplete=%d", mVideoItem.getId(),
                    mVideoItem.getUserId(), mPercentage);
        } catch (CommunicationException ce) {
            DLog.exceptionf(ce, " Failed to update CMS item download progress: asin=%s, user=%s", mVideoItem.getId(),
                    mVideoItem.getUserId());
        }
    }
}
