/*
 * Runs a playback state machine on one dedicated worker thread. Callers on any thread enqueue
 * actions, and the worker takes them from the shared action queue, asks the current state for a
 * target state, and moves each state through onEnter, repeated onExecute and onExit.
 * startProcessing must be called once while the state is Uninitialized; it starts the worker and
 * queues the initialize action. shutdown queues a shutdown action and waits for the worker to
 * finish. A MediaException raised by a state is posted as a fatal error event, and the machine
 * then moves to the Error state.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.drm.DecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.InitializeAction;
import com.amazon.avod.playback.player.actions.ShutdownAction;
import com.amazon.avod.playback.player.states.PlaybackEngineState;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.player.states.PlaybackStateFactory;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Maintains playback state and executes playback actions based on the current state.
 */
class PlaybackStateMachine {
    private final PlaybackEventTransport mEventTransport;
    private final PlaybackStateFactory mStateFactory;
    /**
     * The delegating constructor hands this same queue to the state factory, so states and outside
     * callers use one queue.
     */
    private final PlaybackActionQueue mActionQueue;

    /**
     * Created with the object but started only in startProcessing; calling start on an already
     * started Thread throws IllegalThreadStateException, so processing can begin only once.
     */
    private final Thread mWorkerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            processStates();
        }
    });
    /**
     * Written only on the worker thread, after a state's onEnter returns; other threads read it
     * through getPlaybackState.
     */
    private PlaybackEngineState mState;

    @VisibleForTesting
    PlaybackStateMachine(
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final PlaybackActionQueue actionQueue,
            @Nonnull final PlaybackStateFactory stateFactory
    ) {
        mEventTransport = eventTransport;
        mStateFactory = stateFactory;
        mActionQueue = actionQueue;
        // Starting in Uninitialized is what the precondition in startProcessing checks.
        mState = mStateFactory.getState(PlaybackState.Uninitialized);
    }

    public PlaybackStateMachine(
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DecryptionContextFactory decryptionContextFactory,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final VideoRenderer renderer,
            @Nonnull final VideoPlaybackTimeline timeline,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator
    ) {
        // Creates a fresh action queue, which the private constructor then shares with a new state
        // factory.
        this(eventTransport, decryptionContextFactory, playbackConfig, new PlaybackActionQueue(),
                renderer, timeline, mediaProfiler, dataConnection, playbackEvaluator);
    }

    private PlaybackStateMachine(
            @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final DecryptionContextFactory decryptionContextFactory,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final PlaybackActionQueue actionQueue,
            @Nonnull final VideoRenderer renderer,
            @Nonnull final VideoPlaybackTimeline timeline,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator
    ) {
        this(
                eventTransport,
                actionQueue,
                new PlaybackStateFactory(
                        actionQueue,
                        renderer,
                        eventTransport,
                        timeline,
                        mediaProfiler,
                        dataConnection,
                        decryptionContextFactory,
                        playbackConfig,
                        playbackEvaluator
                )
        );
    }

    /**
     * Initializes the player and starts the processing of the player action threads.
     */
    public synchronized void startProcessing(@Nonnull final AudioFormat audioFormat) {
        // A second call fails here once the worker has left Uninitialized, or otherwise at
        // mWorkerThread.start.
        Preconditions.checkState(mState.getState() == PlaybackState.Uninitialized);

        mWorkerThread.setName("AIV.Player.PlaybackStateMachine");
        // The worker starts before the initialize action is queued; it reads the queue after each
        // onExecute, so the action is picked up either way.
        mWorkerThread.start();

        enqueueAction(new InitializeAction(audioFormat));
    }

    /**
     * Adds an action to the queue
     */
    public void enqueueAction(@Nonnull final Action newAction) {
        mActionQueue.enqueueAction(newAction);
    }

    /**
     * Triggers the shutdown of the worker thread of the player.
     *
     * Will block until the processing thread has terminated.
     */
    public void shutdown() {
        final Stopwatch functionTimer = Stopwatch.createStarted();
        DLog.log("Starting shutdown, joining threads.");
        try {
            enqueueAction(new ShutdownAction());
            // Returns only after processStates leaves its loop, which needs mState to reach
            // Shutdown; an interrupt is logged and waiting stops.
            mWorkerThread.join();
        } catch (InterruptedException exception) {
            DLog.exception(exception);
        }
        DLog.logf("Shutdown complete in %s.",
                new TimeSpan(functionTimer.stop()));
    }

    public PlaybackEngineState getPlaybackState() {
        return mState;
    }

    /**
     * Continuously checks for actions from the event queue and executes them. Runs in a loop until
     * the Shutdown state has been reached.
     */
    private void processStates() {
        // The first pass enters Uninitialized with a null action, because no action triggered it.
        PlaybackEngineState nextState = mStateFactory.getState(PlaybackState.Uninitialized);
        Action nextAction = null;
        final Stopwatch stateTimer = Stopwatch.createUnstarted();

        while (mState.getState() != PlaybackState.Shutdown) {
            try {
                stateTimer.reset();
                stateTimer.start();
                DLog.log("Entering playback state: ", nextState.getClass().getSimpleName());

                // onEnter receives the action that caused the transition; if it throws, mState
                // still holds the previous state when the catch block runs.
                nextState.onEnter(nextAction);

                mState = nextState;
                // Cleared so that the inner loop keeps running the current state until an action
                // yields a transition.
                nextState = null;

                try {
                    do {
                        mState.onExecute();

                        // One action is taken per onExecute call.
                        nextAction = mActionQueue.getNextAction();

                        if (nextAction != null) {
                            // A null result means the action leaves the machine in its current
                            // state.
                            final PlaybackState potentialNextState = mState.getNextState(nextAction);

                            // If there is a transition to a new state, leave the current state
                            if (potentialNextState != null) {
                                nextState = mStateFactory.getState(potentialNextState);
                            }

                            // A shutdown action must always lead to a state transition
                            if (nextAction.getActionType() == ActionType.Shutdown
                                    && nextState == null) {
                                throw new PlaybackException(
                                        PlaybackException.PlaybackError.UNHANDLED_SHUTDOWN_ACTION,
                                        "Unhandled shutdown action. this should not happen!!");
                            }

                            if (nextState != null) {
                                DLog.logf("Current state: %s, next: %s, action: %s",
                                        mState.getState(),
                                        nextState.getState(),
                                        nextAction.getActionType());
                            }
                        }
                    } while (mState.getState() != PlaybackState.Shutdown && nextState == null);
                } finally {
                    DLog.logf("Spent %s in playback state: %s",
                            TimeSpan.fromMicroseconds(stateTimer.stop()
                                    .elapsed(TimeUnit.MICROSECONDS)),
                            mState.getClass().getSimpleName());

                    // In a finally block, so the state is exited even when onExecute or the
                    // transition check throws, before the catch block handles the error.
                    mState.onExit();
                }
            } catch (final MediaException e) {
                //Exceptions will propagate to the top via an Event since we're in a worker thread
                DLog.exception(e, "Transitioning playback states");
                // Reads the play time from the state that failed, or from the previous state if
                // onEnter threw.
                final TimeSpan playTime = getPlaybackState().getPlaybackTime();
                mEventTransport.postEvent(new FatalPlaybackErrorEvent(playTime, e));
                // The next outer pass enters Error, passing whatever action was last read from the
                // queue.
                nextState = mStateFactory.getState(PlaybackState.Error);
            }
        }
    }
}
