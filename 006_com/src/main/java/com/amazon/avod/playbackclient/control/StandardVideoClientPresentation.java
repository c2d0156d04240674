/*
 * Presents a playback session that carries no ads. It pairs a media player context with a video
 * presentation and the playback controller that drives it. The player's experience controller is
 * read once and held, while diagnostics and the reporter are fetched from the video presentation
 * on each call. Terminating only disables the playback controller. Ad queries answer with null or
 * an absent treatment, and skipping and listener registration do nothing.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents a VideoClientPresentation backed by a VideoPlayerPlaybackController.
 */
public class StandardVideoClientPresentation implements VideoClientPresentation {

    private final MediaPlayerContext mMediaPlayerContext;
    private final VideoPresentation mVideoPresentation;
    private final PlaybackExperienceController mPlaybackExperienceController;
    private final VideoPlayerPlaybackController mPlaybackController;
    /**
     * Create a new StandardVideoClientPresentation.
     * @param mediaPlayerContext the MediaPlayerContext to present.
     * @param delegate the VideoPresentation that will handle the MediaPlayerContext when it's ready.
     * @param playbackController the VideoPlayerPlaybackController that this presentation will drive.
     */
    @VisibleForTesting
    StandardVideoClientPresentation(@Nonnull final MediaPlayerContext mediaPlayerContext,
                                    @Nonnull final VideoPresentation delegate,
                                    @Nonnull final VideoPlayerPlaybackController playbackController) {
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext);

        // The delegate is null-checked before the next step dereferences it for its player. The
        // experience controller that step returns is not checked and may be null, which the
        // interface's nullable return allows.
        mVideoPresentation = Preconditions.checkNotNull(delegate);
        // Cache the player's experience controller once at construction
        PlaybackExperienceController experienceController = mVideoPresentation.getPlayer().getPlaybackExperienceController();
        mPlaybackExperienceController = experienceController;

        mPlaybackController = Preconditions.checkNotNull(playbackController);
    }

    @Override
    public MediaPlayerContext getMediaPlayerContext() {
        return mMediaPlayerContext;
    }

    @Override
    public PlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        // Returns the value read at construction, so if the player later returns a different
        // experience controller, that change is not seen here.
        return mPlaybackExperienceController;
    }

    @Override
    public DiagnosticsController getDiagnosticsController() {
        // Read from the delegate on each call rather than stored, unlike the experience
        // controller.
        return mVideoPresentation.getDiagnosticsController();
    }

    @Override
    public PlaybackEventReporter getReporter() {
        return mVideoPresentation.getReporter();
    }

    @Override
    public void terminate() {
        // For a VideoPlayerPlaybackController this moves its state machine to idle without
        // initializing the event dispatch. The context and delegate stay referenced afterwards.
        mPlaybackController.setEnabled(false);
    }

    @Override
    public AdPlan getAdPlan() {
        // Null is the interface's permitted answer when there is no ad plan, so callers must
        // handle it.
        return null;
    }

    @Override
    public void skipCurrentAdBreak() {
        // Nothing to skip
    }

    @Override
    public Optional<String> getAdsTreatment() {
        return Optional.absent();
    }

    @Override
    public void addAdLifecycleListener(final @Nonnull AdLifecycleListener listener) {
        // Not using ads.
    }

    @Override
    public void removeAdLifecycleListener(final @Nonnull AdLifecycleListener listener) {
        // Not using ads.
    }
}
