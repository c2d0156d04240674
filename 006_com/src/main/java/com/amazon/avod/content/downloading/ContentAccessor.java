package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides interface by which content downloaders are managed as well as how
 * data is obtained from a {@link ContentAccessor}
 */
public interface ContentAccessor extends LocalContentState {

    /**
     * Start the ContentAccessor. Should be called when the content is ready to begin playback. This method is
     * guaranteed (by the interface of {@link #getFragmentStream}) to be called before downloaded fragments are
     * requested.
     *
     * @param sessionContext Data and inputs that the content session needs in order to fetch the content
     * @throws ContentException An error during download task initialization
     */
    void start(ContentSessionContext sessionContext) throws ContentException;

    /**
     * Callback from {@link ContentSession} to indicate that the {@link ContentSessionContext} has changed
     */
    void onContentContextChanged();

    /**
     * Attempts to retrieve a handle to a SmoothStream associated with the given URI
     *
     * @param ssURI The {@link SmoothStreamingURI} which identifies the stream
     * @param buffer The buffer to retrieve the stream into
     * @return A handle to a stream or null if stream data is not available
     */
    @Nullable
    FragmentStreamRequestResult getFragmentStream(SmoothStreamingURI ssURI, GrowableBuffer buffer);

    /**
     * Stops the ContentAccessor for this ContentSession. Stops all related processes.
     */
    void stop();

    /**
     * Notifies a stream has failed validation
     *
     * @param ssURI The {@link SmoothStreamingURI} which identifies the stream
     */
    void notifyFragmentStreamCorrupt(SmoothStreamingURI ssURI);

    /**
     * Returns an {@link EventDispatcher} instance to use for queuing download events
     *
     * @return EventDispatcher implementation
     */
    EventDispatcher getEventDispatcher();

    /**
     * Calculates the weighted average video bitrate over all fragments downloaded
     *
     * @return Average video bitrate
     */
    int getAverageVideoBandwidthBps();

    /**
     * Restricts quality to make sure we don't exceed the max video quality and stop at the correct position. See
     * {@link DownloadTask#restrictToQuality} for more details.
     */
    void restrictToQuality(@Nonnull SmoothStreamingQualityLevel videoQualityLevel, @Nonnull TimeSpan position);

}
