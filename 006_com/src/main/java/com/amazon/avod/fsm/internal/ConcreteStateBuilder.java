package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.StateBuilder;
import com.google.common.base.Preconditions;

/**
 * Straight-forward implementation of the StateBuilder interface.
 *
 */
public class ConcreteStateBuilder<S, T> implements StateBuilder<S, T> {
    /** The state object that was built. */
    private final State<S, T> mState;
    /** A handle to the parent's transition table so we can add transitions. */
    private final TransitionTable<S, T> mTransitionTable;
    
    /**
     * @param state The new state object that was built.
     * @param transitionTable A handle to the parent's transition table so we can add transitions.
     */
    public ConcreteStateBuilder(final State<S, T> state, final TransitionTable<S, T> transitionTable) {
        mState = Preconditions.checkNotNull(state);
        mTransitionTable = Preconditions.checkNotNull(transitionTable);
    }
    
    @Override
    public StateBuilder<S, T> registerTransition(final T trigger,
            final State<S, T> outboundState) {
        // These checks fail before the table is touched.
        Preconditions.checkNotNull(trigger);
        Preconditions.checkNotNull(outboundState);
        
        // The transition is keyed on this state and the trigger. Registering the same trigger
        // twice for one state throws IllegalStateException.
        mTransitionTable.addTransition(mState, outboundState, trigger);
        // Returning this allows registrations to be chained.
        return this;
    }
}
