package com.amazon.avod.media.downloadservice;

import javax.annotation.Nonnull;

/**
 * Told how a {@link DownloadRequest} ended. Exactly one method is called per request, on a
 * download thread.
 */
public interface DownloadListener {
    /**
     * The data was downloaded and saved.
     */
    void onSuccess(@Nonnull DownloadRequest request, @Nonnull DownloadStatistics statistics);

    /**
     * The download or the save failed.
     */
    void onFailure(@Nonnull DownloadRequest request, @Nonnull Exception failureCause, @Nonnull DownloadStatistics statistics);

    /**
     * The request was cancelled before it ended.
     */
    void onCancel(@Nonnull DownloadRequest request);
}
