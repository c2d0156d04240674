package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * A DownloadService provides a single point from which the client can submit 
 * prioritized download requests and cancel previously submitted requests.
 * 
 */
@MediaApi
public interface DownloadService {

    /**
     * Add a new download request for scheduling.
     * 
     * @param request - the download specification
     */
    void submitDownloadRequest(DownloadRequest request);

    /**
     * Cancel a download request. Note, due to the multi-threaded nature of
     * this API, a download might complete before a call to cancel it returns.
     * In these cases, no callback will be made.
     * 
     * <p>The behavior when trying to cancel a null or previously completed
     * download request is undefined.</p>
     * 
     * @param request - the request to stop.
     */
    void cancelDownloadRequest(DownloadRequest request);
    
    /**
     * Indicates to this service that the primary media buffer has a new duration.  This allows
     * this service to change whether data is being stored to the primary or secondary buffer.
     */
    void updatePrimaryContentBuffer(TimeSpan newPrimaryContentAheadBufferDuration);

    /**
     * Restrict the download of content when not in the foreground. This is specifically for low memory
     * platforms to prevent background downloads when the user is not actively using the application.
     * 
     * @param restrict Should downloads be restricted when not in the foreground
     */
    void restrictBackgroundDownloads(final boolean restrict);
    
    /**
     * Checks if downloads are currently being max bandwidth-throttled
     * @return - true if throttled
     */
    boolean isThrottling();

    /**
     * Instructs the download scheduler whether to throttle bandwidth.
     * @param throttle true to turn throttling on, false to turn it off
     */
    void setThrottling(boolean throttle);
    
    /**
     * @return rolling statistics from most recent downloads
     */
    @Nonnull
    BandwidthStatistics getBandwidthStatistics();
}
