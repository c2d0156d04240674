package com.amazon.avod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;

/**
 * Base class for LinearLayout which are aware of DownloadStatus which is extended to notify the corresponding views
 * appropriately.
 */
public abstract class AbstractDownloadAwareLinearLayout extends LinearLayout implements DownloadAwareView {

    /**
     * False from construction until initDownloadInfo runs; invalidateDownloadInfo sets it back to
     * false so the view can be initialized again.
     */
    private boolean mIsInitDownloadInfoComplete;

    public AbstractDownloadAwareLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mIsInitDownloadInfoComplete = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDownloadStatusChanged(final String downloadAsin, final DownloadStatus downloadState) {
        // Status changes for other asins are dropped here, so subclasses only see events for the
        // content they show.
        if (isDownloadAsinRelevant(downloadAsin)) {
            // A null status means there is no status, and is reported as a cancel just like
            // DELETED.
            if (downloadState == null) {
                onDownloadCanceled(downloadAsin);
            } else if (downloadState == DownloadStatus.ERROR) {
                onDownloadError(downloadAsin);
            } else if (downloadState == DownloadStatus.DOWNLOADING) {
                onDownloadStarted(downloadAsin);
            } else if (downloadState == DownloadStatus.QUEUED) {
                onDownloadQueued(downloadAsin);
            } else if (downloadState == DownloadStatus.DOWNLOADED) {
                onDownloadFinished(downloadAsin);
            } else if (downloadState == DownloadStatus.DELETED) {
                onDownloadCanceled(downloadAsin);
            } else {
                // Any other status only logs a warning, and no callback runs, so the view keeps
                // its current look.
                DLog.warn("Unrecognized download status: ", downloadState);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDownloadProgressChanged(final String asin, final float progressFraction) {
    }

    /**
     * @return true if initializing the download info is complete, false otherwise.
     */
    public boolean isInitDownloadInfoComplete() {
        // True only once the base initDownloadInfo has run since construction or the last
        // invalidateDownloadInfo. An override that does not call super leaves this false.
        return mIsInitDownloadInfoComplete;
    }

    /**
     * Invalidates the boolean flag that is used to check if the view tried to load the download status.
     */
    public void invalidateDownloadInfo() {
        mIsInitDownloadInfoComplete = false;
    }

    /**
     * Hook to initialize the view's appearance appropriate for the current download state.
     *
     * @param downloadedAndDownloadingStates List containing download states relevant to the bound offline view.
     * @param asin The download content's ASIN.
     * @param contentType Content type.
     * @throws IllegalArgumentException If the view is in undefined state.
     */
    public void initDownloadInfo(final ImmutableList<ClientDownloadInfo> downloadedAndDownloadingStates,
                                 final String asin,
                                 final ContentType contentType) throws IllegalArgumentException {
        // Marks the download info as initialized
        mIsInitDownloadInfoComplete = true;
    }

    /**
     * Called when download is queued.
     * @param downloadAsin The download asin that got queued.
     */
    protected abstract void onDownloadQueued(final String downloadAsin);

    /**
     * Called when download has started.
     * @param downloadAsin The download asin that started.
     */
    protected abstract void onDownloadStarted(final String downloadAsin);

    /**
     * Download is finished.
     * @param downloadAsin The downloaded asin.
     */
    protected abstract void onDownloadFinished(final String downloadAsin);

    /**
     * Download has errored out.
     * @param downloadAsin The downloaded asin.
     */
    protected abstract void onDownloadError(final String downloadAsin);

    /**
     * Download has been canceled, deleted or has no status.
     * @param downloadAsin The downloaded asin.
     */
    protected abstract void onDownloadCanceled(final String downloadAsin);

    /**
     * @param downloadAsin The download asin.
     * @return Check if the download asin is relevant for the current view.
     */
    protected abstract boolean isDownloadAsinRelevant(final String downloadAsin);
}
