package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.player.PlaybackStateTransitionTable;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;

/**
 * Defines an abstract state within the playback state machine.
 */
public abstract class PlaybackEngineState {

    /**
     * Milliseconds, used by the no-argument sleep(). PlayingState uses its own shorter pause
     * instead.
     */
    private static final int DEFAULT_SLEEP_DURATION = 500;

    /**
     * Shared by every state one PlaybackStateFactory creates. These references stay fixed for the
     * state's lifetime.
     */
    protected final PlaybackStateDependencies mPlaybackStateDependencies;
    /**
     * The same context object is handed to every state, so values written by initializeStates or
     * by any state are visible to all the others.
     */
    protected final PlaybackStateContext mPlaybackStateContext;

    protected PlaybackEngineState(final PlaybackStateDependencies playbackStateDependencies, final PlaybackStateContext playbackStateContext) {
        mPlaybackStateDependencies = playbackStateDependencies;
        mPlaybackStateContext = playbackStateContext;
    }


    /**
     * Used to broadcast an event post-action such as a playback status event, or an error event.
     *
     * @param event The {@link com.amazon.avod.playback.event.PlaybackEvent PlaybackEvent} to be broadcast.
     */
    protected final void postEvent(final PlaybackEvent event) {
        mPlaybackStateDependencies.getEventTransport().postEvent(event);
    }

    /**
     * Adds a new action to the player thread's action queue for later processing.
     *
     * @param newAction The action to be added to the queue.
     */
    protected final void enqueueAction(final Action newAction) {
        DLog.enter("Requesting ", newAction);

        mPlaybackStateDependencies.getActionQueue().enqueueAction(newAction);
    }

    /**
     * Cause the player thread to sleep until a new action has been pushed onto the queue.
     */
    protected final void waitForNextAction() {
        // Blocks the calling player thread, so no further onExecute work runs until an action is
        // queued.
        mPlaybackStateDependencies.getActionQueue().waitForNextAction();
    }

    /**
     * Get the renderer that we are to use within playback.
     *
     * @return The renderer to use within playback.
     */
    protected final VideoRenderer getRenderer() {
        return mPlaybackStateDependencies.getRenderer();
    }

    /**
     * Get the PlaybackSupportEvaluator associated with this renderer.
     *
     * @return The PlaybackSupportEvaluator that was used for this renderer.
     */
    protected final PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        return mPlaybackStateDependencies.getPlaybackSupportEvaluator();
    }

    protected final DataConnection getDataConnection() {
        return mPlaybackStateDependencies.getDataConnection();
    }

    /**
     * Get the protocol that is being used for the current playback stream.
     *
     * @return The protocol that is being used for the current stream.
     */
    protected final PlaybackSessionProtocol getPlaybackSessionProtocol() {
        // Read from the shared context, where the protocol starts null and stays null until
        // setProtocol runs, for example from PlaybackStateFactory.initializeStates.
        return mPlaybackStateContext.getProtocol();
    }

    /**
     * Get the profiler for the playback state.
     *
     * @return A {@link MediaProfiler} configured for playback.
     */
    protected final MediaProfiler getProfiler() {
        return mPlaybackStateDependencies.getProfiler();
    }

    protected final VideoPlaybackTimeline getTimeline() {
        return mPlaybackStateDependencies.getTimeline();
    }

    /**
     * Both time checks below delegate to the current protocol, so they need it set first.
     */
    protected final boolean canResumeFromTime(final TimeSpan timeStamp) {
        return getPlaybackSessionProtocol().canResumeFromTime(timeStamp);
    }

    protected final boolean canStartFromTime(final TimeSpan timeStamp) {
        return getPlaybackSessionProtocol().canStartWatchingFromTime(timeStamp);
    }

    /**
     * Asks the {@link RendererSampleReceiver} to submit a new sample to the provided
     * {@link com.amazon.avod.playback.renderer.VideoRenderer VideoRenderer}.
     *
     * @return The status of the sample submission request.
     * @throws MediaException If there's an error attempting to submit the sample to the renderer.
     */
    protected final RendererSampleReceiver.ForwardSampleReturnCode forwardSampleToRenderer() throws MediaException {
        // With the public factory constructor, the forwarder wraps the same renderer that
        // getRenderer returns.
        return mPlaybackStateDependencies.getDataForwarder().submitSample();
    }

    /**
     * Checks to see if we currently have a valid data connection.  Throws an exception if we do not.
     *
     * @throws MediaException If {@link DataConnection#hasDataConnection()} returns <code>false</code>.
     */
    protected final void ensureDataConnection() throws MediaException {
        final DataConnection dataConnection = mPlaybackStateDependencies.getDataConnection();

        // Checked at call time only. PlayingState calls this when the protocol reports it cannot
        // resume from the current time.
        if (!dataConnection.hasDataConnection()) {
            throw new PlaybackException(PlaybackException.PlaybackError.DATA_CONNECTION_UNAVAILABLE,
                    "Not able to continue playback due to lack of network connection!");
        }
    }

    /**
     * Get the current play time for the renderer.
     *
     * @return The play time of the next video frame to output to the screen.
     */
    @Nonnull
    public final TimeSpan getPlaybackTime() {
        // Reads the shared timeline, so every state reports the same clock.
        return getTimeline().getCurrentPlayTime();
    }

    /**
     * Causes the thread to sleep for a predefined period of time.
     */
    protected final void sleep() {
        sleep(DEFAULT_SLEEP_DURATION);
    }

    protected final void sleep(final int sleepMilliseconds) {
        try {
            // An interrupt ends the sleep early. The exception is logged and not rethrown, and
            // catching it leaves the thread's interrupt flag cleared.
            Thread.sleep(sleepMilliseconds);
        } catch (final InterruptedException e) {
            DLog.exception(e);
        }
    }

    /**
     * Return the type of this state.
     *
     * @return The type for this state.
     */
    public abstract PlaybackState getState();

    /**
     * Called when first entering the state.
     *
     * @throws MediaException If any actions performed on entry fail.
     */
    public abstract void onEnter(final Action action) throws MediaException;

    /**
     * Called after onEnter to execute one iteration of the stream.  Handles fetching samples for the renderer and detecting situations where
     * manual state transitions could and should happen (e.g. end of stream, unable to fill buffer due to lack of contiguous range, etc.)
     *
     * @throws MediaException If any error is encountered.
     */
    public abstract void onExecute() throws MediaException;

    /**
     * Called when exiting the state to perform any cleanup that needs to be performed.
     *
     * @throws MediaException If any error is encountered.
     */
    public abstract void onExit() throws MediaException;

    /**
     * Looks up the transition by this state's type and the action's type. The method is not final,
     * so subclasses may override it.
     */
    public PlaybackState getNextState(final Action action) throws MediaException {
        return PlaybackStateTransitionTable.getNextState(getState(), action.getActionType());
    }
}
