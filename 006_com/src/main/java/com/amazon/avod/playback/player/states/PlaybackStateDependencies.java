/*
 * Bundles the ten collaborators that every playback state needs, fixed once at construction.
 * PlaybackStateFactory builds one instance and gives the same object to each state it creates.
 * States reach these objects through the protected helpers in PlaybackEngineState, such as
 * getRenderer or enqueueAction, which forward to the getters here. Only the references are final;
 * per-session values such as the protocol are kept apart in PlaybackStateContext.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.player.PlaybackActionQueue;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.renderer.VideoRenderer;

import javax.annotation.concurrent.Immutable;

/**
 *
 * Contains the common objects used within state callbacks.  These functions are <strong>NOT</strong> {@code Guaranteed to be Thread-Safe}.  All
 * transitions between states are detected and processed within a serial loop.
 */
@Immutable
class PlaybackStateDependencies {
    /**
     * Shared by all states: enqueueAction and waitForNextAction in PlaybackEngineState both go
     * through this one queue, which is how a state such as PlayingState requests the next
     * transition.
     */
    private final PlaybackActionQueue mActionQueue;
    private final VideoRenderer mVideoRenderer;
    private final PlaybackEventTransport mEventTransport;
    /**
     * The factory builds this receiver around the same renderer stored in mVideoRenderer, so
     * samples forwarded through it reach the renderer that the states resume and query.
     */
    private final RendererSampleReceiver mDataForwarder;
    private final VideoPlaybackTimeline mTimeline;
    private final MediaProfiler mMediaProfiler;
    private final DataConnection mDataConnection;
    private final PlaybackConfig mPlaybackConfig;
    private final DecryptionContextFactory mContextFactory;
    private final PlaybackSupportEvaluator mPlaybackEvaluator;

    /**
     * Arguments are stored as given with no null checks, so a null only shows up when a state
     * later calls through the matching getter. Note that the public PlaybackStateFactory
     * constructor takes decryptionContextFactory before playbackConfig but passes them here in
     * this order.
     */
    public PlaybackStateDependencies(final PlaybackActionQueue actionQueue,
                                     final VideoRenderer videoRenderer,
                                     final PlaybackEventTransport eventTransport,
                                     final RendererSampleReceiver forwarder,
                                     final VideoPlaybackTimeline timeline,
                                     final MediaProfiler mediaProfiler,
                                     final DataConnection dataConnection,
                                     final PlaybackConfig playbackConfig,
                                     final DecryptionContextFactory contextFactory,
                                     final PlaybackSupportEvaluator playbackEvaluator) {
        this.mActionQueue = actionQueue;
        this.mVideoRenderer = videoRenderer;
        this.mEventTransport = eventTransport;
        this.mDataForwarder = forwarder;
        this.mTimeline = timeline;
        this.mMediaProfiler = mediaProfiler;
        this.mDataConnection = dataConnection;
        this.mPlaybackConfig = playbackConfig;
        this.mContextFactory = contextFactory;
        this.mPlaybackEvaluator = playbackEvaluator;
    }

    public PlaybackEventTransport getEventTransport() {
        return mEventTransport;
    }

    public RendererSampleReceiver getDataForwarder() {
        return mDataForwarder;
    }

    public PlaybackActionQueue getActionQueue() {
        return mActionQueue;
    }

    public VideoRenderer getRenderer() {
        return mVideoRenderer;
    }

    public MediaProfiler getProfiler() {
        return mMediaProfiler;
    }

    public VideoPlaybackTimeline getTimeline() {
        return mTimeline;
    }

    public DataConnection getDataConnection() {
        return mDataConnection;
    }

    /**
     * Read by PlayingState's public constructor to build its LowFpsChecker and to get the time to
     * render before a ResumeEvent is posted.
     */
    public PlaybackConfig getConfig() {
        return mPlaybackConfig;
    }

    public DecryptionContextFactory getDecryptionContextFactory() {
        return mContextFactory;
    }

    public PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        return mPlaybackEvaluator;
    }

}
