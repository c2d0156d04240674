package com.amazon.avod.media.ads;

import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Presents media of a primary {@link VideoPresentation} together with advertisements,
 * controlled by an {@link AdEnabledPlaybackManager}.
 */
public class AdEnabledVideoPresentation implements VideoPresentation {
    /** Presentation for the primary content we will be playing  */
    private final VideoPresentation mPrimaryPresentation;

    /** The player that controls the state of the playback/ads. */
    private final AdEnabledPlaybackManager mPlaybackManager;

    /** The player that abstracts access to the playback manager. */
    private final AdEnabledVideoPlayer mAdPlayer;

    /** The ad type used for this presentation */
    private final String mAdType;

    /**
     * Constructs a new {@link AdEnabledVideoPresentation} which can be used as a drop-in replacement
     * of a {@link VideoPresentation}, but with ad capabilities.
     *
     * @param primaryPresentation The {@code VideoPresentation} used to create this object.
     * @param adPlayer The player that abstracts access to the playback manager.
     * @param adPlaybackManager The player that controls the state of the playback/ads.
     */
    public AdEnabledVideoPresentation(
            final VideoPresentation primaryPresentation,
            final AdEnabledVideoPlayer adPlayer,
            final AdEnabledPlaybackManager adPlaybackManager) {
        // Without an explicit ad type, the presentation uses FIRST_EPISODE_FREE.
        this(primaryPresentation, adPlayer, adPlaybackManager, AdTypeConfig.FIRST_EPISODE_FREE);
    }

    /**
     * Constructs a new {@link AdEnabledVideoPresentation} which can be used as a drop-in replacement
     * of a {@link VideoPresentation}, but with ad capabilities.
     *
     * @param primaryPresentation The {@code VideoPresentation} used to create this object.
     * @param adPlayer The player that abstracts access to the playback manager.
     * @param adPlaybackManager The player that controls the state of the playback/ads.
     * @param adType The ad type to use for this presentation
     */
    public AdEnabledVideoPresentation(
            final @Nonnull VideoPresentation primaryPresentation,
            final @Nonnull AdEnabledVideoPlayer adPlayer,
            final @Nonnull AdEnabledPlaybackManager adPlaybackManager,
            final @Nonnull String adType) {
        mPrimaryPresentation = primaryPresentation;
        mPlaybackManager = adPlaybackManager;
        mAdPlayer = adPlayer;
        mAdType = adType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareAsync() throws MediaException {
        // The manager receives the primary presentation and the ad type here. getAdPlan depends on
        // this call having run.
        mPlaybackManager.initialize(mPrimaryPresentation, mAdType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() {
        // Only the manager is shut down. The primary presentation is not terminated directly from
        // here.
        mPlaybackManager.shutdown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(final VideoPresentationEventListener listener) {
        // This wrapper, not the primary presentation, is passed as the presentation the listener
        // belongs to.
        mPlaybackManager.setPresentationEventListener(this, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VideoPlayer getPlayer() {
        // Callers get the ad-enabled proxy rather than the primary player, so start, pause and
        // seek are routed through the playback manager.
        return mAdPlayer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PlaybackEventReporter getReporter() {
        // The reporter, the specification and the diagnostics controller come straight from the
        // primary presentation. The wrapper has none of its own.
        return mPrimaryPresentation.getReporter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VideoSpecification getSpecification() {
        return mPrimaryPresentation.getSpecification();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticsController getDiagnosticsController() {
        return mPrimaryPresentation.getDiagnosticsController();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderingSettings(final VideoRenderingSettings renderingSettings) {
        // Rendering settings go to the manager, not to the primary presentation.
        mPlaybackManager.setRenderingSettings(renderingSettings);
    }

    /**
     * @return The actual plan object.  May be null if called before {@link #prepareAsync()} is
     *          finished.
     */
    @Nullable
    public AdPlan getAdPlan() {
        return mPlaybackManager.getPlan();
    }

    /**
     * @return The ad type used for this presentation
     */
    @Nonnull
    public String getAdType() {
        return mAdType;
    }

    /**
     * Skips the current ad which should cause the next ad break to begin (if there is one).
     */
    public void skipCurrentAdBreak() {
        mPlaybackManager.skipCurrentAdBreak();
    }

    /**
     * Sets the listener that gets ad event information from our internal players.
     * @param listener A listener for getting ad related information.
     */
    public void setAdEventListener(final AdEnabledVideoEventListener listener) {
        mPlaybackManager.setAdEventListener(listener);
    }
}
