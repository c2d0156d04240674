package com.amazon.avod.widget;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.google.common.collect.ImmutableList;

/**
 * Interface for Views which are aware of download status changes.
 */
public interface DownloadAwareView {

    /**
     * Callback triggered when the download status changes.
     * @param downloadAsin The download asin that changed.
     * @param downloadStatus The download status.
     */
    void onDownloadStatusChanged(final String downloadAsin, final DownloadStatus downloadStatus);

    /**
     * Callback triggered when download progress is reported.
     * @param downloadAsin The download asin.
     * @param progressFraction The progress fraction.
     */
    void onDownloadProgressChanged(final String downloadAsin, final float progressFraction);

    /**
     * @return true if the download info has been initialized, false otherwise.
     */
    boolean isInitDownloadInfoComplete();

    /**
     * Invalidates the boolean flag that is used to check if the view tried to load the download status.
     */
    void invalidateDownloadInfo();

    /**
     * Initialize the view's appearance appropriate for the current download state.
     *
     * @param downloadedAndDownloadingStates List containing download states relevant to the bound offline view.
     * @param asin The download content's ASIN.
     * @param contentType Content type.
     * @throws IllegalArgumentException If the view is in undefined state.
     */
    void initDownloadInfo(final ImmutableList<ClientDownloadInfo> downloadedAndDownloadingStates,
                          final String asin,
                          final ContentType contentType);
}
