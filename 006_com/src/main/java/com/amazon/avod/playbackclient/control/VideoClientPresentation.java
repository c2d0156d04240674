package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is the glue that ties together the components of a playback experience.
 */
public interface VideoClientPresentation {

    /**
     * @return The {@link MediaPlayerContext} representing the full state of the playback session.
     */
    @Nonnull
    MediaPlayerContext getMediaPlayerContext();

    /**
     * @return The playbackController that this playback session should use.
     */
    @Nonnull
    PlaybackController getPlaybackController();

    /**
     * @return The playbackExperienceController that is bridging content to the player
     */
    @Nullable
    PlaybackExperienceController getPlaybackExperienceController();

    /**
     * @return The diagnosticsController with playback diagnostics data
     */
    @Nonnull
    DiagnosticsController getDiagnosticsController();

    /**
     * @return The reporter to be used when sending events for this presentation.
     */
    @Nonnull
    PlaybackEventReporter getReporter();

    /**
     * Marks this presentation as terminated.  Because presentations are single-use, this means the
     * presentation is now permanently "dead".
     */
    void terminate();

    /**
     * @return The pre-planned sequence of ads (if any) associated with this content.
     */
    @Nullable
    AdPlan getAdPlan();

    /**
     * Instructs the player to skip the current ad break in progress. If no ad break is currently in progress, the
     * method is a no-op.
     */
    void skipCurrentAdBreak();

    /**
     * @return The ads treatment (if any) associated with this content.
     */
    @Nonnull
    Optional<String> getAdsTreatment();

    /**
     * Associate an {@link com.amazon.avod.playbackclient.ads.AdLifecycleListener} to observe for ad related events.
     * @param listener A listener to use
     */
    void addAdLifecycleListener(final @Nonnull AdLifecycleListener listener);

    /**
     * Remove an {@link com.amazon.avod.playbackclient.ads.AdLifecycleListener} listener
     * @param listener A listener to remove
     */
    void removeAdLifecycleListener(final @Nonnull AdLifecycleListener listener);
}
