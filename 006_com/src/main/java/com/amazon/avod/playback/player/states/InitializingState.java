package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.InitializeAction;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

/**
 * Prepare to start a playback session so that later calls to launch the video can be processed as quickly as possible.
 */
public class InitializingState extends PlaybackEngineState {
    /**
     * Renderer initialization takes the integer mapped here, not the AudioFormat itself. Formats
     * absent from this map are refused in onEnter, and build() throws if a format is put twice.
     */
    private static final ImmutableMap<AudioFormat, Integer> AUDIO_FORMAT_MAP = ImmutableMap.<AudioFormat, Integer>builder()
            .put(AudioFormat.AC_3_5_1, 3544)
            .put(AudioFormat.STEREO, 2732)
            .build();

    /**
     * Creates a new {@link InitializingState} given some {@link PlaybackStateDependencies} and a {@link PlaybackStateContext}.
     *
     * @param playbackStateDependencies The dependencies needed to perform most common playback operations.
     * @param playbackStateContext The context built up over the course of the lifecycle of a session.  Includes session-specific parameters
     *                             and state which allows the transitions between states to be seamless.
     */
    public InitializingState(final PlaybackStateDependencies playbackStateDependencies, final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Initializing;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        // Any other action type throws IllegalArgumentException, so the transition table must
        // route only InitializeAction into this state.
        Preconditions.checkArgument(action instanceof InitializeAction,
                "Can only accept InitializeAction in InitializingState!");

        final InitializeAction initAction = (InitializeAction) action;

        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.INITIALIZE_RENDERER);

        final AudioFormat audioFormat = initAction.getAudioFormat();
        // Checked before the lookup so an unknown format fails with its name instead of reaching
        // the renderer without a mapped value.
        Preconditions.checkArgument(AUDIO_FORMAT_MAP.containsKey(audioFormat), "Unrecognized AudioFormat " + audioFormat);
        getRenderer().initialize(AUDIO_FORMAT_MAP.get(audioFormat));

        profiler.stop(ProfilerTags.INITIALIZE_RENDERER);
    }

    /**
     * Renderer setup finishes in onEnter, so each iteration here only blocks until another action
     * arrives.
     */
    @Override
    public void onExecute() throws MediaException {
        // Wait for the next action (such as LaunchPlayback) to be pushed onto the queue.
        waitForNextAction();
    }

    @Override
    public void onExit() throws MediaException {
        // There's nothing we really need to do when we're exiting the Initializing state.
    }

    private static class ProfilerTags {
        public static final String INITIALIZE_RENDERER = "VideoRenderer.initialize";
    }
}
