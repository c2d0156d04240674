/*
 * Runs the progressive download accessor. On start it delegates to the base accessor, then checks
 * that the estimated remaining bytes plus a configured overhead fit in free disk space; if they
 * don't, it reports and throws DISK_FULL. Download errors are split by code and try count:
 * retriable codes within the configured retry limit go to the base handling, and everything else
 * becomes a fatal error event on the bus. When the buffer fills, it posts a downloaded event if
 * the task reports the content complete from time zero.
 */
package com.amazon.avod.content.downloading.progressive;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessorBase;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Content accessor used for progressive download.
 */
public class DownloadContentAccessor extends ContentAccessorBase {

    /**
     * Source of the disk overhead in megabytes and of the retry limit used by onDownloadError.
     */
    private final SmoothStreamingPlaybackConfig mConfig;
    /**
     * Queried for free disk space by the start-time space check.
     */
    private final FileSystem mFileSystem;
    //List of ContentErrors that should be passed on to the retry logic to restart download
    //as long as the configured retry limit has not been exceeded
    private static final ImmutableSet<ContentError> RETRIABLE_ERRORS = ImmutableSet.of(ContentError.CDN_ERROR, ContentError.NETWORK_ERROR,
            ContentError.SERVICE_ERROR, ContentError.UNKNOWN_ERROR, ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR);

    public DownloadContentAccessor(
            @Nonnull final ContentManagementEventBus dispatcher,
            @Nonnull final DownloadTaskFactory taskProvider,
            @Nonnull final FileSystem fileSystem,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelector) {

        super(dispatcher, taskProvider, downloadService, contentUrlSelector);

        mConfig = config;
        mFileSystem = fileSystem;
    }


    @Override
    public void start(@Nonnull final ContentSessionContext sessionContext) throws ContentException {

        super.start(sessionContext);
        // Runs after the base start has returned; a DISK_FULL exception thrown here propagates out
        // of start to the caller.
        ensureNecessarySpaceToCompleteDownload();
    }

    protected void ensureNecessarySpaceToCompleteDownload() throws ContentException {

        final long estimatedRemainingSizeInBytes = getRemainingNeededSizeInBytes();
        DLog.logf("Estimated remaining content size on disk is %s MB", DataUnit.BYTES.toMegaBytes(estimatedRemainingSizeInBytes));

        //Determine how much disk space we have, fail if the download would exceed available disk
        final long freeDiskSpace = mFileSystem.getRemainingDiskSpaceInBytes();
        final long diskSpaceOverhead = DataUnit.MEGABYTES.toBytes(mConfig.getDiskSpaceOverheadMegs());
        DLog.logf("Free disk space is %s MB, disk space overhead is %s MB", DataUnit.BYTES.toMegaBytes(freeDiskSpace), DataUnit.BYTES.toMegaBytes(diskSpaceOverhead));

        // Example: 500 MB still needed plus 100 MB overhead against 550 MB free gives 600 > 550,
        // so the download is refused; with 600 MB free it passes, since equality is allowed.
        if (estimatedRemainingSizeInBytes + diskSpaceOverhead > freeDiskSpace) {
            final String message = String.format(
                    "Disk full before starting download for %s (Bytes remaining on disk: %d)",
                    mSessionContext.getContent().getTitleId(),
                    freeDiskSpace);
            DLog.log(message);
            // The error is handed straight to the base handler with no URI and try count 0, which
            // skips this class's retry filter; the same exception is then thrown to the caller.
            final ContentException diskFullError = new ContentException(ContentError.DISK_FULL, message);
            // Forward this error before throwing it
            super.onDownloadError(null, diskFullError, 0);
            throw diskFullError;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBufferFilled() {

        // Tests completeness from time zero on the task itself; each buffer fill that finds it
        // complete posts a fresh ContentEventDownloaded.
        if (this.mDownloadTask.isFullyDownloadedFrom(TimeSpan.ZERO)) {
            postEvent(new ContentEventDownloaded(mSessionContext.getContent(), mSessionContext.getSessionType()));
        }
    }

    @Override
    public void onDownloadError(
            @Nullable final SmoothStreamingURI uri,
            @Nonnull final ContentException contentException,
            final int tryCount) {

        final ContentError contentError = contentException.getErrorCode();
        final boolean isRetriable = RETRIABLE_ERRORS.contains(contentError);
        final int retryLimit = mConfig.getNumberOfRetriesBeforeEndingProgressiveDownload();
        // With a limit of 3, try counts 0 to 3 are passed on for retry and 4 is fatal; a limit of
        // 0 leaves only try count 0 or below retriable.
        final boolean satisfiesRetryLimit = tryCount <= retryLimit;

        // A code outside RETRIABLE_ERRORS, such as DISK_FULL, is fatal at any try count.
        if (isRetriable && satisfiesRetryLimit) {
            super.onDownloadError(uri, contentException, tryCount);
        } else {
            DLog.logf("Messaging fatal error: %s (isRetriable = %s, tryCount = %d/%d)",
                            contentError,
                            isRetriable,
                            tryCount,
                            retryLimit);
            // The fatal path only posts the error event; it does not call the base error handling,
            // so no retry is started from here.
            super.postEvent(
                    new FatalContentEventError(
                            mSessionContext.getContent(),
                            mSessionContext.getSessionType(),
                            contentException));
        }
    }
}
