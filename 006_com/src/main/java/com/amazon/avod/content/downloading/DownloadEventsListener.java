package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Told by the fragment downloaders of a session what happens to its downloads.
 */
public interface DownloadEventsListener {
    /**
     * Called when a fragment download is requested, with the quality chosen for it.
     */
    void onFragmentDownloadRequested(@Nonnull SmoothStreamingURI downloadUri);

    /**
     * Called when a fragment has been downloaded and stored.
     *
     * @param downloadUri The fragment.
     * @param bandwidthBitsPerSecond The bandwidth of the download.
     * @param averagedBandwidthBitsPerSecond The average bandwidth of the recent downloads.
     * @param numberOfRetries The tries the download took.
     * @param downloadDuration How long the download took, over all tries.
     * @param dataSize The size of the fragment in bytes.
     */
    void onFragmentDownloadFinished(@Nonnull SmoothStreamingURI downloadUri, int bandwidthBitsPerSecond,
            int averagedBandwidthBitsPerSecond, int numberOfRetries, @Nonnull TimeSpan downloadDuration, int dataSize);

    /**
     * Called when a download failed.
     *
     * @param downloadUri The fragment that failed, or null if the failure was not a fragment's.
     * @param error Why it failed.
     * @param failedTries How many tries have failed.
     */
    void onDownloadError(@Nullable SmoothStreamingURI downloadUri, @Nonnull ContentException error, int failedTries);

    /**
     * Called when the buffered content of a stream changes.
     */
    void onBufferSizeChange(@Nonnull TimeSpan totalBufferStatus, @Nonnull SmoothStreamingStreamIndex streamIndex);

    /**
     * Called when a stream has nothing left to download for now.
     */
    void onBufferFilled();
}
