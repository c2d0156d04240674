package com.amazon.avod.secondscreen.internal.playback.statemachine;

import com.amazon.avod.secondscreen.internal.playback.state.State;
import com.amazon.avod.secondscreen.internal.playback.state.StateChange;
import com.amazon.avod.secondscreen.internal.playback.state.StateChangeHandler;
import com.amazon.avod.secondscreen.internal.playback.state.impl.IdleState;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Tracks the playback state of a remote device, as its status events report it. The machine starts in
 * {@link State.StateType#IDLE}. From there and from the active states (buffering, playing, paused) any state may
 * follow, the same type again included, since each status event carries fresh metadata. Reaching
 * {@link State.StateType#STOPPED}, or {@link State.StateType#IDLE} after playback had begun, ends the session: no
 * transition leaves such an end state. Each accepted transition is handed to the registered
 * {@link StateChangeHandler}s, in the order they were added.
 */
@ThreadSafe
public class PlaybackStateMachine {

    /**
     * Thrown when a transition is not allowed from the current state.
     */
    public static class IllegalStateTransition extends Exception {
        private static final long serialVersionUID = 1L;

        public IllegalStateTransition(@Nonnull final String message) {
            super(message);
        }
    }

    private final List<StateChangeHandler> mStateChangeHandlers = new CopyOnWriteArrayList<StateChangeHandler>();

    @GuardedBy("this")
    private State mCurrentState = new IdleState();

    @GuardedBy("this")
    private boolean mHasLeftInitialState = false;

    /**
     * @param stateChangeHandler told of every accepted transition; a handler added twice is told twice
     */
    public void addStateChangeHandler(@Nonnull final StateChangeHandler stateChangeHandler) {
        mStateChangeHandlers.add(Preconditions.checkNotNull(stateChangeHandler, "stateChangeHandler"));
    }

    /**
     * @return the current state
     */
    @Nonnull
    public synchronized State getCurrentState() {
        return mCurrentState;
    }

    /**
     * Moves to the given state and tells the handlers.
     *
     * @param newState the state the remote device reported
     * @throws IllegalStateTransition if the current state is an end state
     */
    public synchronized void transitionTo(@Nonnull final State newState) throws IllegalStateTransition {
        Preconditions.checkNotNull(newState, "newState");

        final State oldState = mCurrentState;
        if (isEndState(oldState)) {
            throw new IllegalStateTransition(String.format("Cannot transition from %s to %s: playback has ended",
                    oldState.getType(), newState.getType()));
        }

        DLog.devf("Second screen playback state: %s -> %s", oldState.getType(), newState.getType());
        mCurrentState = newState;
        mHasLeftInitialState |= newState.getType() != State.StateType.IDLE;

        final StateChange stateChange = new StateChange(oldState, newState);
        for (final StateChangeHandler handler : mStateChangeHandlers) {
            handler.handleStateChange(stateChange);
        }
    }

    @GuardedBy("this")
    private boolean isEndState(@Nonnull final State state) {
        final State.StateType type = state.getType();
        return type == State.StateType.STOPPED || (type == State.StateType.IDLE && mHasLeftInitialState);
    }
}
