package com.amazon.avod.media.playback;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackEventReporter;

/**
 * The presentation of one video to the viewer: its player, what it plays, where it renders, how it
 * reports and its diagnostics.
 */
public interface VideoPresentation {
    /**
     * Starts preparing the video; the listener hears
     * {@link VideoPresentationEventListener#onPrepared} when done.
     */
    void prepareAsync() throws MediaException;

    /**
     * Stops the presentation for good.
     */
    void terminate();

    void setListener(VideoPresentationEventListener listener);

    VideoPlayer getPlayer();

    PlaybackEventReporter getReporter();

    VideoSpecification getSpecification();

    DiagnosticsController getDiagnosticsController();

    /**
     * Tells the presentation where to render, which launches playback.
     */
    void setRenderingSettings(VideoRenderingSettings renderingSettings);
}
