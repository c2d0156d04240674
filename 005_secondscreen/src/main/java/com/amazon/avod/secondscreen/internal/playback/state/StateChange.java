/*
 * Pairs the state before and after a transition so that a handler receives both in one immutable
 * object. Neither state is checked for null.
 */
package com.amazon.avod.secondscreen.internal.playback.state;

public class StateChange {
    private final State mOldState;
    private final State mNewState;

    public StateChange(final State oldState, final State newState) {
        mOldState = oldState;
        mNewState = newState;
    }

    public State getOldState() {
        return mOldState;
    }

    public State getNewState() {
        return mNewState;
    }
}
