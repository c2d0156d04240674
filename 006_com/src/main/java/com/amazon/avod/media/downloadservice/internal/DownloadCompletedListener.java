package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadStatistics;

/**
 * Called on the download thread when a download has ended, whatever its outcome.
 */
interface DownloadCompletedListener {
    void onDownloadComplete(DownloadRequest request, DownloadStatistics statistics);
}
