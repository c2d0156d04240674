/*
 * Supplies the progressive-caching variant of the download accessor, where only part of the
 * content is fetched to disk. It drops the free-disk-space check that the parent runs at start. It
 * also widens the completion test, so content counts as done once the downloaded span after a
 * start position covers the session duration. onBufferFilled uses that widened test to decide when
 * to post the downloaded event.
 */
package com.amazon.avod.content.downloading.caching;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.progressive.DownloadContentAccessor;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;

/**
 * Class derived from DownloadContentAccessor which allows us to distinguish between the behavior needed
 * for progressive caching.
 */
public class CacheContentAccessor extends DownloadContentAccessor {

    public CacheContentAccessor(@Nonnull final ContentManagementEventBus dispatcher,
            @Nonnull final DownloadTaskFactory taskProvider, @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final FileSystem fileSystem, @Nonnull final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelectStrategy) {
        super(dispatcher, taskProvider, fileSystem, config, downloadService, contentUrlSelectStrategy);
    }

    @Override
    protected void ensureNecessarySpaceToCompleteDownload() {
        //Do not check that we have enough space on disk for cached content
    }


    @Override
    public void onBufferFilled() {
        // Uses this class's own completion test from the specification's start time, not the
        // task's test from zero as the parent does.
        if (isFullyDownloadedFrom(this.mSessionContext.getSpecification().getStartTime())) {
            postEvent(new ContentEventDownloaded(mSessionContext.getContent(), mSessionContext.getSessionType()));
        }
    }

    @Override
    public boolean isFullyDownloadedFrom(@Nonnull final TimeSpan startTime) {
        //Only a portion of the content is downloaded, so compare the downloaded time against the session duration
        if (!super.isFullyDownloadedFrom(startTime)) {
            final TimeSpan timeDownloadedFromAdjustedStartTime = this.getDownloadedTimeAfterPosition(startTime);
            final TimeSpan timeToBeDownloadedFromAdjustedStartTime = this.mSessionContext.getDuration();
            DLog.devf("Downloaded time is %d s, necessary time is %d s",
                    timeDownloadedFromAdjustedStartTime.getTotalSeconds(),
                    timeToBeDownloadedFromAdjustedStartTime.getTotalSeconds());
            // Equal spans count as complete: with a 600 s session duration, 600 s downloaded
            // returns true and 540 s returns false.
            return timeToBeDownloadedFromAdjustedStartTime.compareTo(timeDownloadedFromAdjustedStartTime) <= 0;
        }
        else {
            return true;
        }
    }

}
