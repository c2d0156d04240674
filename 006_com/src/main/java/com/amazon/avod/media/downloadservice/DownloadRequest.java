package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates a download rerquest.
 */
public interface DownloadRequest {
    /**
     * @return the url being downloaded
     */
    @Nonnull
    String getUrl();

    /**
     * @return the SaveCallback that will save the downloaded data
     */
    @Nonnull
    SaveCallback getSaveCallback();

    /**
     * @return the DownloadListener that will be called when the download has been completed
     */
    @Nonnull
    DownloadListener getListener();

    /**
     * @return the priority of this download request
     */
    @Nonnull
    DownloadRequestPriority getPriority();

    /**
     * @return the timeout for the download request, or null if no timeout was set
     */
    @Nullable
    TimeSpan getTimeout();
}
