package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.event.playback.BitrateChangeEvent;
import com.amazon.avod.playback.event.playback.PlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.player.LowFpsChecker;
import com.amazon.avod.playback.player.PlaybackPerformanceReporter;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.BufferAction;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Plays back a piece of content that has already loaded and launched.
 */
public final class PlayingState extends PlaybackEngineState {
    /**
     * Pause between iterations when the renderer cannot take a sample, so the loop does not spin.
     */
    private static final int SLEEP_TIME_MILLISECONDS = 15;
    private static final TimeSpan STATUS_EVENT_DEFAULT_INTERVAL = TimeSpan.fromSeconds(1.0);

    private final LowFpsChecker mFpsChecker;
    private final TimeSpan mTimeToRenderedBeforePostingResume;
    private final TimeSpan mStatusEventInterval;
    private final Map<SampleType, Integer> mLastBitrates;

    /**
     * Placeholder until onEnter sets it to the current play time. Status and resume timing are
     * measured from this value.
     */
    private TimeSpan mTimeOfLastStatusEvent = TimeSpan.MAX_VALUE;
    /**
     * These flags live as long as this instance, which the factory reuses. Only the resume flag is
     * reset on each entry.
     */
    private boolean mSentPlaybackCompletedEvent = false;
    private boolean mSentPlaybackStartEvent = false;
    private boolean mSentResumeEvent = false;

    /**
     * Creates a new {@link PlayingState}
     * given some {@link PlaybackStateDependencies} and a {@link PlaybackStateContext}.
     *
     * @param playbackStateDependencies
     *            The dependencies needed to perform most common playback operations.
     * @param playbackStateContext
     *            The context built up over the course of the lifecycle of a session. Includes
     *            session-specific parameters and state which allows the transitions between
     *            states to be seamless.
     */
    @VisibleForTesting
    PlayingState(@Nonnull final PlaybackStateDependencies playbackStateDependencies, @Nonnull final PlaybackStateContext playbackStateContext,
            @Nonnull final LowFpsChecker checker, final TimeSpan timeToRenderBeforePostingResume, final TimeSpan intervalBetweenStatusEvents,
            @Nonnull final PlaybackPerformanceReporter performanceReporter) {
        super(playbackStateDependencies, playbackStateContext);
        mFpsChecker = checker;
        mTimeToRenderedBeforePostingResume = timeToRenderBeforePostingResume;
        mStatusEventInterval = intervalBetweenStatusEvents;
        // EnumMap iterates in SampleType declaration order in the bitrate check.
        mLastBitrates = Maps.newEnumMap(SampleType.class);
        // -1 marks a bitrate that has not been detected yet
        mLastBitrates.put(SampleType.AUDIO_SAMPLE, -1);
        mLastBitrates.put(SampleType.VIDEO_SAMPLE, -1);
        final VideoRenderer renderer = getRenderer();
        // Registered once in the constructor, not on each entry, so repeated visits to Playing do
        // not add more listeners.
        renderer.addListener(performanceReporter);
    }

    public PlayingState(@Nonnull final PlaybackStateDependencies playbackStateDependencies, @Nonnull final PlaybackStateContext playbackStateContext) {
        // Production defaults: the resume delay comes from config, and status events are posted
        // every second.
        this(playbackStateDependencies, playbackStateContext, new LowFpsChecker(playbackStateDependencies.getConfig(),
                playbackStateDependencies.getEventTransport()), playbackStateDependencies.getConfig().getTimeToRenderBeforePostingResume(),
                STATUS_EVENT_DEFAULT_INTERVAL, new PlaybackPerformanceReporter(playbackStateDependencies.getEventTransport()));
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Playing;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        // Anything but PlayAction throws IllegalArgumentException.
        Preconditions.checkArgument(action instanceof PlayAction, String.format("Unhandled action of type %s sent to PlayingState", action
                .getClass().getSimpleName()));

        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.RESUME_RENDERER);
        getRenderer().resume();
        profiler.stop(ProfilerTags.RESUME_RENDERER);

        // Sets the baseline for both status and resume timing and for the FPS checker. The first
        // status event therefore comes one interval after entering, not after the session start.
        mTimeOfLastStatusEvent = getPlaybackTime();
        mFpsChecker.reset(mTimeOfLastStatusEvent);

        // Posted once per instance, so pausing and resuming later does not repeat it.
        if (!mSentPlaybackStartEvent) {
            postEvent(new PlaybackStartEvent(mTimeOfLastStatusEvent, getPlaybackSupportEvaluator().getDeviceCapability()));
            mSentPlaybackStartEvent = true;
        }
        // Reset so each entry into Playing can post a fresh ResumeEvent.
        mSentResumeEvent = false;
    }

    @Override
    public void onExecute() throws MediaException {
        // Read once per iteration so events, the FPS check and the stored play position all share
        // the same time.
        final TimeSpan currentTime = getPlaybackTime();
        // output health events to consumers
        sendEventsOnExecute(currentTime);

        // check fps
        mFpsChecker.validateRenderedTimesMatchRealTime(currentTime);

        final VideoRenderer renderer = getRenderer();

        // if we have played out all frames (i.e., we saw the end flag come out of the
        // renderer) then transition to pause
        if (renderer.haveStreamsReachedEnd()) {
            // Enqueued on every iteration while the end flag stays set, until the state machine
            // acts on it. The completed event itself is posted only once per instance.
            enqueueAction(new PauseAction());

            if (!mSentPlaybackCompletedEvent) {
                postEvent(new PlaybackCompletedEvent(currentTime));
                mSentPlaybackCompletedEvent = true;
            }
        } else {
            // Forward the next sample to the renderer.  "returnCode" reports whether a sample was accepted, or why not.
            final RendererSampleReceiver.ForwardSampleReturnCode returnCode = forwardSampleToRenderer();

            // update the resume position in the protocol, just in case we're about to die...
            getPlaybackSessionProtocol().setPlayPosition(currentTime);

            // Brief sleep in case there were any conditions preventing us from submitting a sample this iteration.  We don't want to spin like
            // crazy.
            if (returnCode == RendererSampleReceiver.ForwardSampleReturnCode.RENDERER_BUFFER_FULL
                                    || returnCode == RendererSampleReceiver.ForwardSampleReturnCode.NO_SAMPLES_NEEDED
                                    || returnCode == RendererSampleReceiver.ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE) {
                // CONTENT_BUFFERING is left out here because the branch below handles it, sleeping
                // only when the renderer is not starved.
                sleep(SLEEP_TIME_MILLISECONDS);
            }
            // Starvation is handled by moving to Buffering. The connection check comes first so
            // that a missing network ends playback with an exception instead.
            if (renderer.needsMoreSamplesToContinuePlaying()) {

                // now is a good time to assert that the content is actually still buffering.
                if (returnCode != RendererSampleReceiver.ForwardSampleReturnCode.CONTENT_BUFFERING) {
                    DLog.warn("Renderer ran out of data without content management reporting buffering.");
                    postEvent(new RetriablePlaybackErrorEvent(currentTime, new PlaybackException(
                            "Renderer ran out of data without content management reporting buffering.")));
                }

                // if we can't resume from the current time, ensure we have a network connection
                // to continue playback and throw an exception if not.
                if (!canResumeFromTime(getPlaybackTime())) {
                    // Throws when there is no connection, so BufferAction is not queued in that
                    // case.
                    ensureDataConnection();
                }

                enqueueAction(new BufferAction());
            } else if (returnCode == RendererSampleReceiver.ForwardSampleReturnCode.CONTENT_BUFFERING) {
                // also should sleep if we're in buffering mode.
                sleep(SLEEP_TIME_MILLISECONDS);
            }
        }
    }

    @Override
    public void onExit() {
        // Nothing to do on exit of this state.
    }

    private void sendEventsOnExecute(final TimeSpan currentTime) {
        final VideoRenderer renderer = getRenderer();

        final TimeSpan diff = TimeSpan.difference(currentTime, mTimeOfLastStatusEvent);

        // Both checks measure from the last status event, and the status branch moves that
        // baseline. After each status event the difference restarts near zero, so the resume
        // threshold must be crossed within one status interval.
        if (!mSentResumeEvent && diff.greaterThan(mTimeToRenderedBeforePostingResume)) {
            postEvent(new ResumeEvent(currentTime));
            mSentResumeEvent = true;
        }
        // The comparison is strict. With a 1 s interval and the last event at 10.0 s, the next one
        // posts on the first iteration after 11.0 s.
        if (diff.greaterThan(mStatusEventInterval)) {
            postEvent(new StatusEvent(currentTime, renderer.getLastTimeStampPassedToRenderer(SampleType.VIDEO_SAMPLE), renderer
                    .getLastTimeStampPassedToRenderer(SampleType.AUDIO_SAMPLE), renderer.getRendererPerformanceData()));
            mTimeOfLastStatusEvent = currentTime;
        }

        for (final SampleType sampleType : mLastBitrates.keySet()) {
            final int lastBitrate = mLastBitrates.get(sampleType);
            final int newBitrate = renderer.getBitrate(sampleType);

            // Zero or negative readings are ignored. The first positive reading posts a change
            // from -1, the not-yet-seen marker.
            if (newBitrate > 0 && newBitrate != lastBitrate) {
                postEvent(new BitrateChangeEvent(currentTime, newBitrate, lastBitrate, sampleType));
                mLastBitrates.put(sampleType, newBitrate);
            }
        }
    }

    private static class ProfilerTags {
        public static final String RESUME_RENDERER = "ResumeRenderer";
    }
}
