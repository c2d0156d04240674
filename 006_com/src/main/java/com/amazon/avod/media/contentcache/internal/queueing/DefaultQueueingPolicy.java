package com.amazon.avod.media.contentcache.internal.queueing;

import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Queues every request except those for a title that is downloaded or being downloaded: its
 * playback reads the download, so caching it would only duplicate it.
 */
public class DefaultQueueingPolicy implements QueueingPolicy {
    private final DownloadManager mDownloadManager;

    public DefaultQueueingPolicy(@Nonnull final DownloadManager downloadManager) {
        mDownloadManager = Preconditions.checkNotNull(downloadManager, "downloadManager");
    }

    @Override
    public boolean canQueue(@Nonnull final CacheRequest request) {
        final VideoSpecification specification = request.getVideoSpecification();
        return specification.isTrailer() || mDownloadManager.getDownloadInfo(specification.getTitleId()) == null;
    }
}
