/*
 * Routes user scrub, speed, commit and cancel requests to the state registered for the current
 * mode, and switches states through transitionTo. The machine must be given one state per mode
 * through initialize() before any call; it then starts in IDLE. A scrub or speed request calls
 * prepare and then handle, looking up the current state separately each time, so a prepare that
 * switches modes sends the handle call to the new state. Every real mode change calls onExit on
 * the old state, then onEnter on the new state, and then notifies the listener through the shared
 * context.
 */
package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Provides state handling and the entry point for VideoPlayer control.
 *
 * PlaybackControllerStateMachine forwards user requests to the current state for interpretation.
 */
public class PlaybackControllerStateMachineImpl implements PlaybackControllerStateMachine {

    private final PlaybackControllerContext mContext;

    /**
     * Stays null until initialize(); initialize() refuses to run a second time, so the map is set
     * only once.
     */
    private Map<PlaybackProgressEventListener.Mode, PlaybackControllerState> mStates;

    /**
     * Modify only via {@link #transitionTo(PlaybackProgressEventListener.Mode)}.
     */
    private PlaybackProgressEventListener.Mode mCurrentMode = null;

    public PlaybackControllerStateMachineImpl(@Nonnull final PlaybackControllerContext context) {
        mContext = Preconditions.checkNotNull(context);
    }

    /**
     * Must be called once, with a state for every mode, before the state machine is used.
     */
    public void initialize(@Nonnull final Map<PlaybackProgressEventListener.Mode, PlaybackControllerState> states) {
        Preconditions.checkState(mStates == null, "initialize() already called");
        // Map keys are distinct, so a size equal to the number of modes means every mode has a
        // state. Copying into an EnumMap rejects a null key.
        Preconditions.checkState(states.size() == PlaybackProgressEventListener.Mode.values().length,
                "not all states are defined");
        mStates = Maps.newEnumMap(states);

        // The machine starts in IDLE without calling onEnter on the IDLE state.
        mCurrentMode = PlaybackProgressEventListener.Mode.IDLE;
    }

    @Nonnull
    public PlaybackProgressEventListener.Mode getMode() {
        Preconditions.checkState(mCurrentMode != null, "Must be initialized");
        return mCurrentMode;
    }

    public void scrub(final int newPosition) {
        // Example: in NORMAL, scrub(5000) makes the normal state transition to SCRUBBING, so the
        // second lookup returns the scrubbing state, which stores 5000 as the thumb position.
        mStates.get(mCurrentMode).prepareForScrubbing();
        mStates.get(mCurrentMode).handleScrubbing(newPosition);
    }

    /**
     * Speeding follows the same two-lookup pattern as scrub: the prepare call may switch to
     * SPEEDING before handleSpeeding is routed.
     */
    public void speed(final boolean isForwardDirection) {
        mStates.get(mCurrentMode).prepareForSpeeding();
        mStates.get(mCurrentMode).handleSpeeding(isForwardDirection);
    }

    public void commitPlayerUpdate() {
        mStates.get(mCurrentMode).commitPlayerUpdate();
    }

    public void cancelPlayerUpdate() {
        mStates.get(mCurrentMode).cancelPlayerUpdate();
    }

    /**
     * Exits the current state, enters the state of the new mode and notifies the listener.
     */
    @Override
    public void transitionTo(final PlaybackProgressEventListener.Mode newMode) {
        Preconditions.checkNotNull(newMode);

        final PlaybackProgressEventListener.Mode oldMode = mCurrentMode;

        // Re-requesting the current mode causes no exit, no enter and no listener notification;
        // the speeding state relies on this when prepareForSpeeding is called repeatedly.
        if (oldMode == newMode) {
            DLog.devf("Not transitioning - new mode same as old mode [%s].", oldMode);
            return;
        }

        final PlaybackControllerState oldState = mStates.get(oldMode), newState = mStates.get(newMode);
        DLog.logf("Transitioning from [%s] to [%s].", oldState, newState);

        // Exiting first means that the old state's reset of the thumb to INVALID_MILLIS_VALUE
        // cannot overwrite a thumb position that the new state's onEnter has just set.
        oldState.onExit(newMode);
        newState.onEnter(oldMode);
        // The mode changes only after onEnter returns, so getMode() still reports the old mode
        // while the new state is entering.
        mCurrentMode = newMode;

        mContext.notifyModeChanged(oldMode, newMode);
    }
}
