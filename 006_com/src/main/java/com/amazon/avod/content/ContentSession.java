package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;

import javax.annotation.Nonnull;

/**
 *  This interface represents a media content session. A "session" represents negotiation of a single title between
 *  the client and a service. This includes possible licensing, retrieving the manifest, downloading or streaming a piece of content, etc..
 */
public interface ContentSession
{
    /**
     * Begin the content session.
     * 
     * @throws MediaException An unrecoverable error occurred while acquiring the session.
     */
    void begin() throws MediaException;

    /**
     * Ends this content session. It is the caller's responsibility to finish the session when they are done with it.
     */
    void end();

    /**
     * Request the user is licensed to download/play this content.
     * 
     * @throws MediaException An unrecoverable error occurred while acquiring the session.
     */
    void doLicensing() throws MediaException;

    /**
     * Attaches a listener to the session, such that it will receive notifications about the interesting changes.
     * 
     * @param listener The listener to attach.
     */
    void setListener(ContentSessionEventListener listener);

    /**
     * @return The {@link ContentManagementEventBus} for the session. Classes can register with this object to receive status updates throughout
     *         the workflow.
     */
    @Nonnull
    ContentManagementEventBus getEventDispatcher();

    /**
     * AsyncContentSession forwards this and the following calls without taking its mutex.
     * Implementations may therefore see them while begin or end runs on the executor thread.
     */
    ContentSessionContext getContext();

    PlaybackSessionProtocol getProtocol();

    ReadyToWatch getReadyToWatch();

    /**
     * Sets the "restricted to buffered content" playback flag.
     */
    void setPlaybackRestrictedToBufferedContent(boolean playbackRestrictedToBufferedContent);

    /**
     * Sets max quality, which will be the starting point for selecting a resolution for the media stream.
     *
     * @param mediaQuality Preferred media quality.
     */
    void setMediaQuality(MediaQuality mediaQuality);

    /**
     * Sets the provider that can access playback performance metrics.
     * @param playbackPerformanceReport The playback performance provider.
     */
    void setPlaybackPerformanceReport(PlaybackPerformanceReport playbackPerformanceReport);


    /**
     * The result is a TimeSpan, measured in content time rather than bytes.
     */
    TimeSpan getDownloadedTimeAfterPosition(final TimeSpan filePosition);
    
    /**
     * Function to check if content is fully downloaded.
     *
     * @param playFrom Indicates from where we want to check if content is fully downloaded.
     * @return true if content is fully downloaded from the playFrom indicator.
     */
    boolean isFullyDownloadedFrom(final TimeSpan playFrom);
    
    /**
     * Gets the remaining size in bytes needed to complete the session.
     *
     * @return The size remaining to download in bytes.
     */
    long getRemainingNeededSizeInBytes();

    /**
     * Gets the total size in bytes of the session.
     * 
     * @return The total size in bytes.
     */
    long getTotalNeededSizeInBytes();
    
    /**
     * Gets the last available timestamp.
     *
     * @return the last available timestamp.
     */
    TimeSpan getLastAvailableTime();
}
