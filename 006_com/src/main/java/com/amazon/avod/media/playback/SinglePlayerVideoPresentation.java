package com.amazon.avod.media.playback;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Presents a video with one player.
 */
public class SinglePlayerVideoPresentation implements VideoPresentation {
    private final VideoSpecification mSpecification;
    private final VideoPlayer mPlayer;
    private final VideoPresentationEventReporter mEventReporter;
    private final DiagnosticsController mDiagnosticsController;
    private final VideoPlayerLifecyleEventHandler mLifecycleEventHandler;

    /**
     * @param specification what is presented
     * @param player the player that plays it
     * @param eventReporter reports the presentation's quality of service; it is initialized here
     * @param diagnosticsController shows the presentation's diagnostics
     * @param lifecycleEventHandler passes the player's life-cycle events to the listener
     * @param userWatchSessionId the viewing session, null to start a new one
     */
    public SinglePlayerVideoPresentation(@Nonnull final VideoSpecification specification, @Nonnull final VideoPlayer player,
            @Nonnull final VideoPresentationEventReporter eventReporter,
            @Nonnull final DiagnosticsController diagnosticsController,
            @Nonnull final VideoPlayerLifecyleEventHandler lifecycleEventHandler,
            @Nullable final String userWatchSessionId) {
        mSpecification = Preconditions.checkNotNull(specification, "specification");
        mPlayer = Preconditions.checkNotNull(player, "player");
        mEventReporter = Preconditions.checkNotNull(eventReporter, "eventReporter");
        mDiagnosticsController = Preconditions.checkNotNull(diagnosticsController, "diagnosticsController");
        mLifecycleEventHandler = Preconditions.checkNotNull(lifecycleEventHandler, "lifecycleEventHandler");

        mLifecycleEventHandler.setPresentation(this);
        mPlayer.addListener(mLifecycleEventHandler);
        // Reporting is set up before anything is played, so the player reports under the session.
        mEventReporter.initialize(this, userWatchSessionId);
    }

    @Override
    public void prepareAsync() throws MediaException {
        DLog.logf("Preparing %s", this);
        mPlayer.prepareAsync(mSpecification);
    }

    @Override
    public void terminate() {
        DLog.logf("Terminating %s", this);
        mDiagnosticsController.hideDiagnosticGraph();
        mDiagnosticsController.hideDiagnosticInfoString();
        mPlayer.terminate();
    }

    @Override
    public void setListener(@Nullable final VideoPresentationEventListener listener) {
        mLifecycleEventHandler.setConcreteListener(listener);
    }

    @Override
    public VideoPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public PlaybackEventReporter getReporter() {
        return mEventReporter.getPlaybackReporter();
    }

    @Override
    public VideoSpecification getSpecification() {
        return mSpecification;
    }

    @Override
    public DiagnosticsController getDiagnosticsController() {
        return mDiagnosticsController;
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings renderingSettings) {
        mDiagnosticsController.setDisplayTarget(mSpecification, renderingSettings.getParentViewGroup());
        mPlayer.setRenderingSettings(renderingSettings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("spec", mSpecification).toString();
    }
}
