/*
 * Drives playback on a remote device through the local video player interface. User commands
 * (start, pause, seek) act on a local time-based player at once and send the matching remote
 * command on an executor. Remote status callbacks validate each event, move a playback state
 * machine and realign the local player's position and duration. Each play or pause command
 * schedules a timeout that reports an error code unless a matching valid playing or paused status
 * cancels it first. While the sub-event listener signals an ad break, start and pause are dropped
 * and a seek is held until the break ends.
 */
package com.amazon.avod.secondscreen.playback.player;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.internal.playback.player.TimeBasedVideoPlayer;
import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.amazon.avod.secondscreen.internal.playback.state.impl.BufferingState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.IdleState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.PausedState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.PlayingState;
import com.amazon.avod.secondscreen.internal.playback.state.impl.StoppedState;
import com.amazon.avod.secondscreen.internal.playback.statemachine.PlaybackStateMachine;
import com.amazon.avod.secondscreen.internal.playback.statemachineadapter.AndroidPlaybackStateMachineAdapter;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventListener;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventProcessor;
import com.amazon.avod.secondscreen.status.delegate.PlaybackRemoteStatusDelegate;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This class implements the VideoPlayer interface for playing to remote device.
 */
public class SecondScreenVideoPlayer extends VideoPlayerBase implements PlaybackRemoteStatusDelegate {

    /**
     * Held by every remote status callback around its state transition and local player updates,
     * and by termination, so a status update and a termination cannot interleave.
     */
    private final Object mRemoteStatusChangedLock = new Object();

    /**
     * Receives each valid playing, paused and buffering status after the local player has been
     * realigned; emptied when a stopped, idle or unknown status terminates playback.
     */
    private final Set<PlaybackSubEventProcessor> mPlaybackSubEventProcessors = Sets.newHashSet();

    /**
     * Returned by getSubEventListener; ad break begin and end signals flip mIsAdPlaying, which
     * start, pause and seekTo check.
     */
    private final PlaybackSubEventListener mSubEventListener = new PlaybackSubEventListener() {

        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            // Freezes the local clock so the reported position does not advance across the ad
            // break.
            mTimeBasedVideoPlayer.pause();
            mIsAdPlaying = true;
        }

        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            mTimeBasedVideoPlayer.start();
            mIsAdPlaying = false;

            // HACK for Forland: send the seek that was stored while the ad was playing
            if (mSeekTimecodePendingMillis >= 0) {
                // mIsAdPlaying is already false here, so seekTo sends the command to the device
                // instead of storing it again; a stored position of 0 also counts as pending
                // because the test is >= 0.
                seekTo(mSeekTimecodePendingMillis);
                // Reset to -1 so a later ad break end does not repeat the same seek.
                mSeekTimecodePendingMillis = -1;
            }
        }
    };

    private final ATVRemoteDevice mATVRemoteDevice;
    private final SecondScreenVideoPlayerEventListener mSecondScreenEventListener;
    private final ExecutorService mExecutorService;
    private final TimeBasedVideoPlayer mTimeBasedVideoPlayer;
    private final PlaybackStateMachine mPlaybackStateMachine;
    private final AndroidPlaybackStateMachineAdapter mAndroidPlaybackStateMachineAdapter;
    private final MetricsContextManager mMetricsContextManager;
    private final PlaybackEventVerifier mPlaybackEventVerifier;
    private final ScheduledExecutorService mCommandTimeoutExecutorService;
    /**
     * Outstanding timeout futures keyed by the command's error code. One code can hold several
     * futures when a command is sent again before any status confirms it, and clearCommandTimeout
     * cancels all of them together. Futures are put by command runnables and removed by status
     * callbacks.
     */
    private final Multimap<SecondScreenVideoPlayerErrorCodes, ScheduledFuture<?>> mActiveCommandTimeoutFutures;
    /**
     * Delay before an unconfirmed play or pause command is reported as failed; read once from
     * SecondScreenConfig at construction.
     */
    private final long mCommandTimeoutMillis;
    /**
     * While true, onRemoteIdle ignores every idle status, so idle never terminates playback.
     */
    private boolean mIsFirstEpisodeFreeContent;
    /**
     * True between onBeginAdBreak and onEndAdBreak.
     */
    private boolean mIsAdPlaying;

    /**
     * Seek position stored during an ad break; -1 means none is pending.
     */
    private int mSeekTimecodePendingMillis = -1;

    /**
     * Takes every collaborator. It registers the adapter as a state-change handler, so each state
     * machine transition is passed to it. In the public constructor, that adapter wraps the same
     * listener proxy given to the base class.
     */
    @VisibleForTesting
    SecondScreenVideoPlayer(@Nonnull final ATVRemoteDevice atvRemoteDevice, @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                            @Nonnull final SecondScreenVideoPlayerEventListener secondScreenEventListener,
                            @Nonnull final ExecutorService executorService,
                            @Nonnull final TimeBasedVideoPlayer timeBasedVideoPlayer,
                            @Nonnull final PlaybackStateMachine playbackStateMachine,
                            @Nonnull final AndroidPlaybackStateMachineAdapter androidPlaybackStateMachineAdapter,
                            @Nonnull final MetricsContextManager metricsContextManager,
                            @Nonnull final PlaybackEventVerifier playbackEventVerifier,
                            @Nonnull final SecondScreenConfig secondScreenConfig,
                            @Nonnull final ScheduledExecutorService commandTimeoutExecutorService,
                            @Nonnull final Multimap<SecondScreenVideoPlayerErrorCodes, ScheduledFuture<?>> activeCommandTimeoutMap) {
        super(playbackListenerProxy);
        mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice);
        mSecondScreenEventListener = Preconditions.checkNotNull(secondScreenEventListener);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mTimeBasedVideoPlayer = Preconditions.checkNotNull(timeBasedVideoPlayer);
        mPlaybackStateMachine = Preconditions.checkNotNull(playbackStateMachine);
        mAndroidPlaybackStateMachineAdapter = Preconditions.checkNotNull(androidPlaybackStateMachineAdapter);
        mPlaybackStateMachine.addStateChangeHandler(mAndroidPlaybackStateMachineAdapter);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mPlaybackEventVerifier = Preconditions.checkNotNull(playbackEventVerifier);
        mCommandTimeoutExecutorService = commandTimeoutExecutorService;
        mActiveCommandTimeoutFutures = activeCommandTimeoutMap;
        Preconditions.checkNotNull(secondScreenConfig);
        // Read once, so later config changes do not affect this player's timeouts.
        mCommandTimeoutMillis = secondScreenConfig.getCompanionModePlaybackCommandTimeoutInMillis();
    }

    /**
     * Builds a fresh local player, state machine, adapter and verifier. Uses the metrics and
     * config singletons and a synchronized view of a HashMultimap for the timeout futures.
     */
    public SecondScreenVideoPlayer(@Nonnull final ATVRemoteDevice atvRemoteDevice, @Nonnull final PlaybackListenerProxy playbackListenerProxy,
                                   @Nonnull final SecondScreenVideoPlayerEventListener secondScreenEventListener,
                                   @Nonnull final ExecutorService commandExecutorService,
                                   @Nonnull final ScheduledExecutorService commandTimeoutExecutorService) {
        this(atvRemoteDevice, playbackListenerProxy, secondScreenEventListener,
             commandExecutorService, new TimeBasedVideoPlayer(), new PlaybackStateMachine(),
             new AndroidPlaybackStateMachineAdapter(playbackListenerProxy), MetricsContextManager.getInstance(),
             new PlaybackEventVerifier(), SecondScreenConfig.getInstance(),
             commandTimeoutExecutorService,
             Multimaps.synchronizedMultimap(HashMultimap.<SecondScreenVideoPlayerErrorCodes, ScheduledFuture<?>>create()));
    }

    /**
     * Adding a processor that is already present has no effect because the collection is a set; it
     * receives statuses until it is removed or termination clears the set.
     */
    public void addPlaybackSubEventProcessor(@Nonnull final PlaybackSubEventProcessor playbackSubEventProcessor) {
        Preconditions.checkNotNull(playbackSubEventProcessor);
        mPlaybackSubEventProcessors.add(playbackSubEventProcessor);
    }

    /**
     * Removing a processor that was never added does nothing.
     */
    public void removePlaybackSubEventProcessor(@Nonnull final PlaybackSubEventProcessor playbackSubEventProcessor) {
        Preconditions.checkNotNull(playbackSubEventProcessor);
        mPlaybackSubEventProcessors.remove(playbackSubEventProcessor);
    }

    @Nonnull
    public PlaybackSubEventListener getSubEventListener() {
        return mSubEventListener;
    }

    /**
     * Must be set before idle statuses arrive to take effect, since onRemoteIdle reads it on each
     * call.
     */
    public void setIsFirstEpisodeFreeContent(final boolean isFirstEpisodeFreeContent) {
        mIsFirstEpisodeFreeContent = isFirstEpisodeFreeContent;
    }

    /**
     * Start the video player optimistically before the remote status is received.
     *
     * @param timecodeInMS the timecode in ms to start playback at
     * @param timecodeDurationInMS the video duration in ms
     */
    public void optimisticallyStartWhileWaitingForRemoteStatus(final long timecodeInMS, final long timecodeDurationInMS) {
        // Narrows the millisecond timecode to int for the local player; the position is set before
        // any remote confirmation.
        mTimeBasedVideoPlayer.seekTo((int) timecodeInMS);

        // Set the duration so the local player knows the length of the video.
        mTimeBasedVideoPlayer.setDuration(timecodeDurationInMS);
        // Going through start and then pause leaves the local player paused, with its clock still
        // until a playing status starts it. Later callbacks branch on hasBeenStarted(); for
        // example, onRemoteIdle ignores idle statuses only while it returns false.
        mTimeBasedVideoPlayer.start();
        mTimeBasedVideoPlayer.pause();

        // Notify listeners that playback has started.
        DLog.logf("Sending onStart() with timeCode = %s", timecodeInMS);
        // The context carries the requested timecode, not one confirmed by the device.
        final PlaybackEventContext playbackContext = new PlaybackEventContext(timecodeInMS);
        getEventProxy().onStart(playbackContext);
    }

    @Override
    public void start() {
        // During an ad break nothing happens: no metric, no listener call and no remote command.
        if (mIsAdPlaying) {
            // HACK for Forland: ignore start() command when ad is playing
            DLog.log("HACK for Forland: ignore start() command when ad is playing");
        } else {
            // Records the attempt; the matching success is recorded in onRemotePlaying after a
            // valid transition.
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.PLAY_COMMAND,
                    SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, mATVRemoteDevice.getDeviceKey());

            // The listener is notified on the caller's thread before the command is queued, so it
            // sees the start even if sending fails later.
            mSecondScreenEventListener.onStart();
            // The remote call runs on the executor. The local player is not started here; it
            // starts only when a valid playing status arrives.
            mExecutorService.execute(mPlayCommandRunnable);
        }
    }

    @Override
    public void pause() {
        if (mIsAdPlaying) {
            // HACK for Forland: ignore pause() command when ad is playing
            DLog.log("HACK for Forland: ignore pause() command when ad is playing");
        } else {
            // Unlike start, pause also stops the local clock at once rather than waiting for the
            // remote status.
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.PAUSE_COMMAND,
                    SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, mATVRemoteDevice.getDeviceKey());

            // Pause the local player first, then send the pause command to the remote device.
            mTimeBasedVideoPlayer.pause();
            mSecondScreenEventListener.onPause();
            // Sends the pause and schedules the PAUSE_ERROR timeout off the caller's thread.
            mExecutorService.execute(mPauseCommandRunnable);
        }
    }

    @Override
    public void seekTo(final int positionMillis) {
        // Pause the local player while handling the remote seek operation asynchronously.
        mTimeBasedVideoPlayer.seekTo(positionMillis);
        // The local seek and pause happen even during an ad break, so the reported position
        // follows the request at once. The player stays paused until a later playing status
        // restarts it.
        mTimeBasedVideoPlayer.pause();

        if (mIsAdPlaying) {
            // HACK for Forland: store seekTo() command when ad is playing. We'll send it when ad is done.
            DLog.log("HACK for Forland: store seekTo() command when ad is playing. We'll send it when ad is done.");
            // Only the latest position is kept; each seek during the same ad break overwrites the
            // previous one.
            mSeekTimecodePendingMillis = positionMillis;
        } else {
            // Unlike play and pause, a seek schedules no timeout; only a ConnectionException
            // reports SEEK_ERROR.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Called on the executor thread, whereas onStart and onPause are called on the
                    // caller's thread.
                    mSecondScreenEventListener.onSeekTo(positionMillis);
                    try {
                        // Each command builds a new outgoing message context tagged with the
                        // device key.
                        final MessageContext messageContext = mMetricsContextManager.newMetricsContextBuilderForDevice(
                                mATVRemoteDevice.getDeviceKey(), MetricsContextManager.MessageDirection.OUTGOING).build();
                        mATVRemoteDevice.seek(positionMillis, messageContext);
                    } catch (final ConnectionException e) {
                        DLog.warn("Exception occurred during atvRemoteDevice.seek()", e);
                        notifyError(SecondScreenVideoPlayerErrorCodes.SEEK_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Position, buffer and duration come from the local player, which the status callbacks keep
     * aligned; the device is not queried.
     */
    @Override
    public int getCurrentPosition() {
        return mTimeBasedVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return mTimeBasedVideoPlayer.getBufferPercentage();
    }

    @Override
    public int getDuration() {
        return mTimeBasedVideoPlayer.getDuration();
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mTimeBasedVideoPlayer.getPlaybackExperienceController();
    }

    /**
     * Preparation, rendering settings and terminatePlayback act on the local player only; no
     * message is sent to the device.
     */
    @Override
    public void prepareAsync(final VideoSpecification videoSpec) {
        mTimeBasedVideoPlayer.prepareAsync(videoSpec);
    }

    /**
     * Ends only the local player; it neither transitions the state machine nor clears the
     * sub-event processors, unlike terminatePlaybackWithState.
     */
    @Override
    public void terminatePlayback() {
        mTimeBasedVideoPlayer.terminate();
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings videoRenderingSettings) {
        mTimeBasedVideoPlayer.setRenderingSettings(videoRenderingSettings);
    }

    @Override
    public void onRemotePlaying(@Nonnull final PlayingDeviceStatusEvent playingStatusEvent) {
        // An invalid event is dropped after the verifier logs it, leaving any pending PLAY_ERROR
        // timeout running.
        final boolean isEventValid = mPlaybackEventVerifier.verifyPlaybackEvent(playingStatusEvent);
        if (isEventValid) {
            // Cleared before the transition is attempted, so even a status whose transition is
            // rejected cancels the timeout.
            clearCommandTimeout(SecondScreenVideoPlayerErrorCodes.PLAY_ERROR);
            // Acquire the state lock to ensure that playback remains in a consistent state.
            synchronized (mRemoteStatusChangedLock) {
                // Transition the state machine to "playing" state.
                final State playingState = new PlayingState(playingStatusEvent);
                try {
                    // On a rejected transition, return leaves the method: the local player,
                    // processors and success metric are all skipped.
                    mPlaybackStateMachine.transitionTo(playingState);
                } catch (final PlaybackStateMachine.IllegalStateTransition illegalStateTransition) {
                    DLog.exception(illegalStateTransition);
                    return;
                }

                // Reconcile local playback state with remote state, and start the local player.
                mTimeBasedVideoPlayer.seekTo(playingStatusEvent.getTimecode());
                mTimeBasedVideoPlayer.setDuration(playingStatusEvent.getVideoDuration());
                mTimeBasedVideoPlayer.start();

                // Processors see the status only after the local player matches it.
                for (final PlaybackSubEventProcessor playbackSubEventProcessor : mPlaybackSubEventProcessors) {
                    playbackSubEventProcessor.processRemoteStatus(playingStatusEvent);
                }
            }

            // Recorded outside the lock, and only when the transition succeeded.
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.PLAY_COMMAND,
                    SecondScreenMetrics.SecondScreenPerfEventType.SUCCESS, mATVRemoteDevice.getDeviceKey());
        }
    }

    @Override
    public void onRemotePaused(@Nonnull final PausedDeviceStatusEvent pausedStatusEvent) {
        final boolean isEventValid = mPlaybackEventVerifier.verifyPlaybackEvent(pausedStatusEvent);
        if (isEventValid) {
            // Mirrors onRemotePlaying for the PAUSE_ERROR timeout and the pause success metric.
            clearCommandTimeout(SecondScreenVideoPlayerErrorCodes.PAUSE_ERROR);
            // Acquire the state lock to ensure that playback remains in a consistent state.
            synchronized (mRemoteStatusChangedLock) {
                // Transition the state machine to "paused" state.
                final State pausedState = new PausedState(pausedStatusEvent);
                try {
                    mPlaybackStateMachine.transitionTo(pausedState);
                } catch (final PlaybackStateMachine.IllegalStateTransition illegalStateTransition) {
                    DLog.exception(illegalStateTransition);
                    return;
                }

                // Reconcile local playback state with remote playback state and pause locally.
                syncTimeCodeAndStartIfNecessary(pausedStatusEvent);
                mTimeBasedVideoPlayer.pause();

                for (final PlaybackSubEventProcessor playbackSubEventProcessor : mPlaybackSubEventProcessors) {
                    playbackSubEventProcessor.processRemoteStatus(pausedStatusEvent);
                }
            }

            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.PAUSE_COMMAND,
                    SecondScreenMetrics.SecondScreenPerfEventType.SUCCESS, mATVRemoteDevice.getDeviceKey());
        }
    }

    @Override
    public void onRemoteBuffering(@Nonnull final BufferingDeviceStatusEvent bufferingStatusEvent) {
        final boolean isEventValid = mPlaybackEventVerifier.verifyPlaybackEvent(bufferingStatusEvent);
        if (isEventValid) {
            // Buffering clears no command timeout and records no metric.
            synchronized (mRemoteStatusChangedLock) {
                // Transition the state machine to "buffering" state.
                final State bufferingState = new BufferingState(bufferingStatusEvent);
                try {
                    mPlaybackStateMachine.transitionTo(bufferingState);
                } catch (final PlaybackStateMachine.IllegalStateTransition illegalStateTransition) {
                    DLog.exception(illegalStateTransition);
                    return;
                }

                // Only a never-started player is realigned; a player that has already started
                // keeps its own position during buffering instead of jumping to the remote
                // timecode.
                if (!mTimeBasedVideoPlayer.hasBeenStarted()) {
                    // Reconcile local playback state with remote playback state.
                    syncTimeCodeAndStartIfNecessary(bufferingStatusEvent);
                }

                // Ensure local playback is paused.
                mTimeBasedVideoPlayer.pause();

                for (final PlaybackSubEventProcessor playbackSubEventProcessor : mPlaybackSubEventProcessors) {
                    playbackSubEventProcessor.processRemoteStatus(bufferingStatusEvent);
                }
            }
        }
    }

    @Override
    public void onRemoteStopped(@Nonnull final StoppedDeviceStatusEvent stoppedStatusEvent) {
        // Stopped statuses skip the verifier, so any timecode and duration lead to termination.
        final State stoppedState = new StoppedState(stoppedStatusEvent);
        terminatePlaybackWithState(stoppedState);
    }

    @Override
    public void onRemoteIdle(@Nonnull final IdleDeviceStatusEvent idleStatusEvent) {
        // This check comes first, so with the flag set even a started player ignores idle.
        if (mIsFirstEpisodeFreeContent) {
            // HACK for Forland: ignore IDLE event when playing First Episode Free
            DLog.logf("HACK for Forland: ignore IDLE event (%s) when playing First Episode Free", idleStatusEvent);
        } else if (!mTimeBasedVideoPlayer.hasBeenStarted()) {
            // Logged as a warning metric rather than treated as an error, since playback has not
            // been started locally.
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.IGNORE_IDLE_EVENT_WHEN_FLINGING,
                    SecondScreenMetrics.SecondScreenPerfEventType.WARNING, mATVRemoteDevice.getDeviceKey());

            // NO-OP: we can come here while a video is being flung.
            DLog.logf("Receiving an IDLE event (%s), but remote playback has not started yet. Ignore!", idleStatusEvent);
        } else {
            // Terminate the video playback because the remote player is idle.
            DLog.logf("terminate playback because we receive an IDLE event (%s)", idleStatusEvent);

            // IdleState takes no event, so the idle status's fields are not carried into the
            // state.
            final State idleState = new IdleState();
            terminatePlaybackWithState(idleState);
        }
    }

    @Override
    public void onRemoteUnknown(@Nonnull final UnknownDeviceStatusEvent unknownStatusEvent) {
        // Terminate the video playback since the remote state is unknown.
        DLog.logf("terminate playback because we receive an UNKNOWN event (%s)", unknownStatusEvent);

        // Unknown statuses always terminate, with no verifier and no free-first-episode or started
        // check.
        final State idleState = new IdleState();
        terminatePlaybackWithState(idleState);
    }

    // Acquire the status lock so we aren't in the middle of a remote player status update when we update state.
    private void terminatePlaybackWithState(@Nonnull final State state) {
        // Cleared before the lock and the transition, so no further status reaches the processors
        // even if the transition is rejected and terminate() is skipped.
        mPlaybackSubEventProcessors.clear();

        synchronized (mRemoteStatusChangedLock) {
            try {
                mPlaybackStateMachine.transitionTo(state);
            } catch (final PlaybackStateMachine.IllegalStateTransition illegalStateTransition) {
                DLog.exception(illegalStateTransition);
                return;
            }

            // The inherited terminate() runs while the lock is held, so no status callback can
            // update the local player midway.
            terminate();
        }
    }

    /**
     * Example: a status with timecode 120000 and duration 3600000 seeks the local player to 120000
     * and sets the duration to 3600000. The player is started only if it never was; the callers
     * then pause it.
     */
    private void syncTimeCodeAndStartIfNecessary(@Nonnull final ATVDeviceStatusEvent atvPausedStatusEvent) {
        mTimeBasedVideoPlayer.seekTo(atvPausedStatusEvent.getTimecode());
        mTimeBasedVideoPlayer.setDuration(atvPausedStatusEvent.getVideoDuration());

        if (!mTimeBasedVideoPlayer.hasBeenStarted()) {
            mTimeBasedVideoPlayer.start();
        }
    }

    /**
     * Each call adds a new future without cancelling earlier ones for the same code. Two play
     * commands before any playing status leave two timers, and one valid playing status cancels
     * both.
     */
    private void startCommandTimeout(SecondScreenVideoPlayerErrorCodes errorCode) {
        DLog.devf("Scheduling playback command timer with potential error code %s", errorCode);
        CommandTimeoutRunnable commandTimeout = new CommandTimeoutRunnable(errorCode);
        mActiveCommandTimeoutFutures
                .put(errorCode, mCommandTimeoutExecutorService.schedule(commandTimeout,
                                                                        mCommandTimeoutMillis,
                                                                        TimeUnit.MILLISECONDS));
    }

    private void clearCommandTimeout(SecondScreenVideoPlayerErrorCodes errorCode) {
        // removeAll returns an empty collection when nothing is pending, so the loop is skipped
        // and a count of 0 is logged.
        Collection<ScheduledFuture<?>> activeFutures = mActiveCommandTimeoutFutures.removeAll(errorCode);
        for (ScheduledFuture<?> future : activeFutures) {
            // Don't interrupt timeouts that are already running.
            future.cancel(false);
        }
        DLog.devf("Cancelled %d existing playback command timeouts for code %s.", activeFutures.size(), errorCode);
    }

    /**
     * Runs on the timeout executor after mCommandTimeoutMillis and reports its code through the
     * inherited notifyError. Its future stays in the multimap until the next clear for that code,
     * where cancelling a finished future has no effect.
     */
    private class CommandTimeoutRunnable implements Runnable {

        private final SecondScreenVideoPlayerErrorCodes mErrorCode;

        CommandTimeoutRunnable(SecondScreenVideoPlayerErrorCodes errorCode) {
            mErrorCode = errorCode;
        }

        @Override
        public void run() {
            DLog.warnf("A playback command timed out! Notifying callers with error code: %s",
                       mErrorCode.getName());
            notifyError(mErrorCode);
        }
    }

    /**
     * One shared instance is reused for every start. The timeout is scheduled only after play()
     * returns normally; a ConnectionException reports PLAY_ERROR at once and schedules no timer.
     */
    private final Runnable mPlayCommandRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final MessageContext messageContext = mMetricsContextManager.newMetricsContextBuilderForDevice(
                    mATVRemoteDevice.getDeviceKey(), MetricsContextManager.MessageDirection.OUTGOING).build();
                mATVRemoteDevice.play(messageContext);
                startCommandTimeout(SecondScreenVideoPlayerErrorCodes.PLAY_ERROR);
            } catch (final ConnectionException e) {
                DLog.warn("Exception occurred during atvRemoteDevice.start()", e);
                notifyError(SecondScreenVideoPlayerErrorCodes.PLAY_ERROR);
            }
        }
    };

    /**
     * Same pattern as the play runnable, using pause() and PAUSE_ERROR.
     */
    private final Runnable mPauseCommandRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final MessageContext messageContext = mMetricsContextManager.newMetricsContextBuilderForDevice(
                    mATVRemoteDevice.getDeviceKey(), MetricsContextManager.MessageDirection.OUTGOING).build();
                mATVRemoteDevice.pause(messageContext);
                startCommandTimeout(SecondScreenVideoPlayerErrorCodes.PAUSE_ERROR);
            } catch (final ConnectionException e) {
                DLog.warn("Exception occurred during atvRemoteDevice.pause()", e);
                notifyError(SecondScreenVideoPlayerErrorCodes.PAUSE_ERROR);
            }
        }
    };

    /**
     * Decides whether a status event is consistent enough to drive the state machine and the local
     * player.
     */
    @VisibleForTesting
    static class PlaybackEventVerifier {
        /**
         * Perform a couple of sanity checks on the video duration and timecode fields.
         */
        public boolean verifyPlaybackEvent(@Nonnull final ATVDeviceStatusEvent statusEvent) {
            // A null event throws NullPointerException here rather than returning false.
            Preconditions.checkNotNull(statusEvent);

            final int videoDuration = statusEvent.getVideoDuration();
            final int timeCode = statusEvent.getTimecode();

            // Example: duration 5000 with timecode 5000 is valid, since the end position is
            // allowed. Timecode -1 or 6000, or a duration of 0, is invalid. A duration of 0 also
            // makes every timecode above 0 fail.
            final boolean hasValidDuration = videoDuration > 0;
            final boolean hasValidTimeCode = timeCode >= 0 && timeCode <= videoDuration;

            final boolean isEventValid = hasValidDuration && hasValidTimeCode;
            if (!isEventValid) {
                DLog.warnf("Received an invalid event (validDuration=%s,validTimeCode=%s): %s",
                        hasValidDuration, hasValidTimeCode, statusEvent);
            }

            return isEventValid;
        }
    }
}
