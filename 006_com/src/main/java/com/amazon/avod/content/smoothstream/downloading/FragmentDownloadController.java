package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * What a fragment download asks of, and reports to, the downloader that started it.
 */
interface FragmentDownloadController {
    /**
     * @param uri The fragment about to be fetched.
     * @param numberOfTries The tries already made for it.
     * @return The fragment at the quality to fetch, and the download's timeout.
     */
    @Nonnull
    FragmentDownloadParameters getDownloadParameters(@Nonnull SmoothStreamingURI uri, int numberOfTries);

    /**
     * @return The manifest URL the fragment's URL is built from.
     */
    @Nonnull
    ContentUrl getManifestUrl();

    /**
     * Called when the fragment has been downloaded and stored.
     *
     * @param uri The fragment, at the quality fetched.
     * @param downloadNumber The tries it took, this one included.
     * @param downloadDuration The time all tries took.
     * @param fragmentSizeBytes The size of the fragment.
     * @param bandwidthBps The bandwidth of the successful try.
     */
    void onSuccess(@Nonnull SmoothStreamingURI uri, int downloadNumber, @Nonnull TimeSpan downloadDuration,
            int fragmentSizeBytes, int bandwidthBps);

    /**
     * Called when the fragment turned out to be stored already, so no download was needed.
     */
    void notifyDownloadSuccess(@Nonnull SmoothStreamingURI uri);

    /**
     * Called when a try failed; the fragment is retried.
     *
     * @param uri The fragment, at the quality tried.
     * @param manifestUrl The manifest URL the try used.
     * @param failureCause Why it failed.
     * @param downloadNumber The tries made, this one included.
     * @param bandwidthBps The bandwidth of the failed try.
     */
    void onFailure(@Nonnull SmoothStreamingURI uri, @Nonnull ContentUrl manifestUrl, @Nonnull ContentException failureCause,
            int downloadNumber, int bandwidthBps);
}
