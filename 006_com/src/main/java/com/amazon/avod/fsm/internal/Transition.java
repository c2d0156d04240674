package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Simple container class that holds all the relevant transition information.
 * 
 */
@Immutable
public class Transition<S, T> {
    private final State<S, T> mFromState;
    private final State<S, T> mToState;
    private final T mTrigger;
    
    /**
     * @param fromState State transitioning away from.
     * @param toState State transitioning to.
     * @param trigger Type of transition.
     */
    public Transition(final State<S, T> fromState,
                      final State<S, T> toState,
                      final T trigger) {
        // All three parts are required.
        mFromState = Preconditions.checkNotNull(fromState);
        mToState = Preconditions.checkNotNull(toState);
        mTrigger = Preconditions.checkNotNull(trigger);
    }

    public State<S, T> getFromState() {
        return mFromState;
    }
    
    public State<S, T> getToState() {
        // This is the state BlockingStateMachine moves to when the transition fires.
        return mToState;
    }
    
    public T getTrigger() {
        return mTrigger;
    }
    
    @Override
    public String toString() {
        return String.format("[from:%s, to:%s, trigger:%s]", 
                getFromState(), getToState(), getTrigger());
    }
}
