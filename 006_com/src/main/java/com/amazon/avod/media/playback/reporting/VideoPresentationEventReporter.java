package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playback.PlaybackEventReporter;

/**
 * Reports the quality of service of one video presentation.
 */
public interface VideoPresentationEventReporter {
    /**
     * Starts reporting for the presentation. Must run before the other methods.
     *
     * @param videoPresentation the presentation reported on
     * @param userWatchSessionId the viewing session, null to start a new one
     */
    void initialize(VideoPresentation videoPresentation, String userWatchSessionId);

    /**
     * @return the viewing session the reports belong to
     */
    String getUserWatchSessionId();

    /**
     * @return the reporter the presentation's clients report through
     */
    PlaybackEventReporter getPlaybackReporter();
}
