package com.amazon.avod.content.downloading;

import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base interface for content downloaders.
 */
public interface DownloadTask extends LocalContentState {
    /**
     * Returns whether this {@link DownloadTask} will be able to service a request for the resource associated with
     * {@code ssURI}.  It is considered able to service the request if another {@link DownloadTask} in the chain
     * should be able to service this request as well
     *
     * @param ssURI The {@link SmoothStreamingURI} of the request
     * @return true iff subsequent tasks should be able to service the request, as well as this one
     */
    boolean canServiceRequest(@Nonnull SmoothStreamingURI ssURI);

    /**
     * Must be called when this {@link DownloadTask} is ready to start processing calls to {@link #requestFragment}; this
     * is a prerequisite for a call to {@link #requestFragment} succeeding.
     */
    void start();

    /**
     * Called when the {@link ContentSessionContext} for this {@link DownloadTask} has changed
     */
    void onContentContextChanged();

    /**
     * Requests data for a specified URI
     *
     * @param ssURI The URI to request data for
     * @param buffer The buffer to copy data into
     * @return null if the request is not ready to be serviced, otherwise a handle to the resource
     */
    @Nullable
    FragmentStreamRequestResult requestFragment(@Nonnull SmoothStreamingURI ssURI, @Nonnull GrowableBuffer buffer);

    /**
     * Notifies {@link DownloadTask}s that some fragment download was corrupt
     *
     * @param failedRequest The URI request which yielded corrupt data
     */
    void notifyFragmentCorrupt(@Nonnull SmoothStreamingURI failedRequest);

    /**
     * Must be called to cleanup resources from an active {@link DownloadTask}.
     */
    void cancel();

    /**
     * Calculates the weighted average video bitrate over all fragments downloaded
     *
     * @return Average video bitrate
     */
    int getAverageVideoBandwidthBps();

    /**
     * Attempts to restrict the given {@link DownloadTask} to the given {@code quality}, starting at the current
     * download position. Will only have an effect if this operation is supported by the {@link DownloadTask}, and only
     * if the new {@code quality} will increase the already restricted quality.
     *
     * @param qualityLevel The new maximum video {@link SmoothStreamingQualityLevel} of this {@link DownloadTask}
     * @param mediaStart The position in the media at which to change the restriction.
     */
    void restrictToQuality(@Nonnull SmoothStreamingQualityLevel qualityLevel, @Nonnull TimeSpan mediaStart);
}
