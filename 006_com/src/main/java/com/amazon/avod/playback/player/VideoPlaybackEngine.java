package com.amazon.avod.playback.player;

import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.actions.LaunchAction;
import com.amazon.avod.playback.player.actions.LoadAction;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * This class serves as an internal controller for all Video Player Framework operations. It passes
 * player requests to the playback state machine and the renderer.
 */
public class VideoPlaybackEngine {
    private final PlaybackStateMachine mStateMachine;
    private final VideoPlaybackTimeline mTimeline;
    private final VideoRenderer mRenderer;

    /** Constructor. */
    public VideoPlaybackEngine(
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DecryptionContextFactory decryptionContextFactory,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final VideoRenderer renderer,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator
    ) {
        // The timeline wraps the same renderer that is passed on to the state machine.
        this(eventTransport, decryptionContextFactory, playbackConfig, renderer, profiler,
                new VideoPlaybackTimeline(renderer), dataConnection, playbackEvaluator);
    }

    @VisibleForTesting
    VideoPlaybackEngine(
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DecryptionContextFactory decryptionContextFactory,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final VideoRenderer renderer,
            @Nonnull final MediaProfiler profiler,
            @Nonnull final VideoPlaybackTimeline timeline,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator
    ) {
        // The state machine and this engine share one renderer and one timeline.
        this(
                new PlaybackStateMachine(
                        eventTransport,
                        decryptionContextFactory,
                        playbackConfig,
                        renderer,
                        timeline,
                        profiler,
                        dataConnection,
                        playbackEvaluator
                ),
                renderer,
                timeline
        );
    }

    /* Constructor for unit testing */
    @VisibleForTesting
    VideoPlaybackEngine(
            @Nonnull final PlaybackStateMachine stateMachine,
            @Nonnull final VideoRenderer renderer,
            @Nonnull final VideoPlaybackTimeline timeline
    ) {
        mStateMachine = stateMachine;
        mRenderer = renderer;
        mTimeline = timeline;
    }

    /**
     * Initialize the VideoPlaybackEngine. This must be called before playbackEngine is used.
     *
     * @param audioFormat The AudioFormat passed to the initialize action.
     */
    public void initialize(@Nonnull final AudioFormat audioFormat) {
        // A second call throws, either because the state check fails or because the worker thread
        // would be started a second time.
        mStateMachine.startProcessing(audioFormat);
    }

    /**
     * Prepare the engine for playback.
     *
     * @param videoSpec Specification of the video to play.
     */
    public void prepareContent(@Nonnull final VideoSpecification videoSpec,
                               @Nonnull final PlaybackSessionProtocol playbackSessionProtocol) {
        // Like the other request methods, this only enqueues and returns at once. The worker later
        // decides whether its current state accepts the action, and drops the action if not.
        mStateMachine.enqueueAction(new LoadAction(videoSpec, playbackSessionProtocol));
    }

    /**
     * Launch playback.
     *
     * @param renderingSettings The settings to render with.
     */
    public void launchPlayback(@Nonnull final VideoRenderingSettings renderingSettings) {
        mStateMachine.enqueueAction(new LaunchAction(renderingSettings));
    }

    /**
     * Pause the playback.
     */
    public void pause() {
        mStateMachine.enqueueAction(new PauseAction());
    }

    /**
     * Resume playback.
     */
    public void resume() {
        mStateMachine.enqueueAction(new PlayAction());
    }

    /**
     * Seek to a new playback position.
     *
     * @param toTime Time to seek to.
     */
    public void seekTo(TimeSpan toTime) {
        // The state is read at call time and may have changed by the time the worker handles the
        // seek.
        final PlaybackState currentState = mStateMachine.getPlaybackState().getState();
        mStateMachine.enqueueAction(new SeekAction(toTime, currentState));
    }

    /**
     * Stop all internal threads.
     */
    public void close() {
        // Blocks until the worker thread ends. After this, initialize cannot start processing
        // again.
        mStateMachine.shutdown();
    }

    /**
     * Get current playback position.
     *
     * @return Current playback position.
     */
    public TimeSpan getCurrentPosition() {
        // Read from the timeline rather than the state machine, so it may report an override time.
        return mTimeline.getCurrentPlayTime();
    }

    /**
     * Returns current player state.
     *
     * @return PlaybackState representing the player's state.
     */
    public PlaybackState getPlaybackState() {
        return mStateMachine.getPlaybackState().getState();
    }

    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean animate)
            throws PlaybackException {
        // Applied directly on the caller's thread, bypassing the action queue. In any other state
        // the request is ignored without an exception.
        final PlaybackState state = getPlaybackState();
        if (state == PlaybackState.Playing || state == PlaybackState.Buffering
                || state == PlaybackState.Seeking || state == PlaybackState.Paused) {
            mRenderer.setZoomLevel(zoomLevel, animate);
        }
    }
}
