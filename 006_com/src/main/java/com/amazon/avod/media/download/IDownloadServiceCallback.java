package com.amazon.avod.media.download;

/**
 * Listener for download status and progress changes.
 */
public interface IDownloadServiceCallback {
    /**
     * Called when a download changes status.
     *
     * @param asin the title of the download.
     * @param status its new status.
     */
    void onDownloadStatusChanged(String asin, DownloadStatus status);

    /**
     * Called when a download makes progress.
     *
     * @param asin the title of the download.
     * @param percentage the downloaded percentage, 0 to 100.
     * @param readyToWatch seconds until the title can be watched, or a value of at most -1 when it
     *            can be watched now.
     */
    void onDownloadProgressChanged(String asin, float percentage, long readyToWatch);
}
