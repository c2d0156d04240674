package com.amazon.avod.playback.player.states;

import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.player.PlaybackActionQueue;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

/**
 * Responsible for holding instances of all of our states, instantiating them, swapping around and utilizing them.
 */
public class PlaybackStateFactory {
    /**
     * Holds exactly one instance per PlaybackState, created up front. States are reused on every
     * re-entry, so any fields a state keeps between visits last for the whole factory lifetime.
     */
    private final ImmutableMap<PlaybackState, PlaybackEngineState> mStates;
    /**
     * The same object given to every state, kept here so initializeStates can fill it in after
     * construction.
     */
    private final PlaybackStateContext mStateContext;

    /**
     * Creates a new PlaybackStateFactory and constructs all the states that are required to play a piece of content.
     *
     * @param actionQueue The action queue used to store and pull actions.
     * @param videoRenderer The renderer to handle decoding and displaying audio and video.
     * @param eventTransport The event transport to handle propagating player status events to event consumers.
     * @param timeline The timeline that needs to be kept in sync throughout playback.
     * @param mediaProfiler The profiler to use for recording profiling results.
     * @param dataConnection {@link DataConnection} object
     * @param decryptionContextFactory The factory to use for decrypting encrypted content.
     * @param playbackConfig The configuration object.
     * @param playbackEvaluator The {@link PlaybackSupportEvaluator} being used for this playback experience.
     */
    public PlaybackStateFactory(final PlaybackActionQueue actionQueue,
                                final VideoRenderer videoRenderer,
                                final PlaybackEventTransport eventTransport,
                                final VideoPlaybackTimeline timeline,
                                final MediaProfiler mediaProfiler,
                                final DataConnection dataConnection,
                                final DecryptionContextFactory decryptionContextFactory,
                                final PlaybackConfig playbackConfig,
                                final PlaybackSupportEvaluator playbackEvaluator) {
        // Builds one dependencies holder for all states. Its argument order swaps playbackConfig
        // and decryptionContextFactory relative to this constructor's own parameters.
        this(
                new PlaybackStateDependencies(actionQueue, videoRenderer, eventTransport, new RendererSampleReceiver(videoRenderer), timeline,
                        mediaProfiler, dataConnection, playbackConfig, decryptionContextFactory, playbackEvaluator),
                new PlaybackStateContext());
    }

    /**
     * Constructor with pre-injected dependencies.
     *
     * @param playbackStateDependencies The dependencies that are common to all of the states.
     * @param playbackStateContext The context which is tracked and rebuilt up throughout a playback session.
     */
    @VisibleForTesting
    PlaybackStateFactory(final PlaybackStateDependencies playbackStateDependencies, final PlaybackStateContext playbackStateContext) {
        // State constructors run here, and PlayingState registers a listener on the renderer, so
        // each new factory over the same renderer adds another listener. build() throws on a
        // duplicate key, so each state can appear only once.
        mStates = ImmutableMap.<PlaybackState, PlaybackEngineState>builder()
                .put(PlaybackState.Uninitialized, new UninitializedState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Initializing, new InitializingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Loading, new LoadingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Launching, new LaunchingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Paused, new PauseState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Playing, new PlayingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Buffering, new BufferingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Seeking, new SeekingState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Shutdown, new ShutdownState(playbackStateDependencies, playbackStateContext))
                .put(PlaybackState.Error, new ErrorState(playbackStateDependencies, playbackStateContext))
                .build();
        mStateContext = playbackStateContext;
    }

    /**
     * Initialize the states.  This should be called as close to the execution of the actual playback session as possible to allow us to
     * minimize the amount of time we take to process the {@link com.amazon.avod.playback.player.actions.LaunchAction LaunchAction} action.
     *
     * @param videoSpec The specification to play.
     * @param protocol The protocol to use for initiating playback.
     */
    public void initializeStates(final VideoSpecification videoSpec, final PlaybackSessionProtocol protocol) {
        // Both values go into the shared context, so every state sees them immediately. A second
        // call replaces them.
        mStateContext.setSpecification(videoSpec);
        mStateContext.setProtocol(protocol);
    }

    /**
     * Get the state associated with the given {@link PlaybackState}.
     *
     * @param state The {@link PlaybackState} for which we will retrieve the matching {@link PlaybackEngineState}.
     * @return The {@link PlaybackEngineState} associated with the given {@link PlaybackState}.
     */
    public PlaybackEngineState getState(final PlaybackState state) {
        // Any PlaybackState not put into the map above fails here with IllegalArgumentException
        // instead of returning null.
        final PlaybackEngineState resultState = mStates.get(state);
        Preconditions.checkArgument(resultState != null, "Playback state: ", state.name(), " missing from the PlaybackStateFactory.");
        return resultState;
    }
}
