package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.StateBuilder;
import com.amazon.avod.fsm.StateMachine;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Simple base class for state machines.
 * This implementation does no handling around thread safetyness.
 * 
 */
public abstract class StateMachineBase<S, T> implements StateMachine<S, T> {
    /** Internal tracking of the state transitions. */
    protected final TransitionTable<S, T> mTransitionTable;
    /** The model describing the states in this state machine. */
    protected final StateModel<S, T> mStateModel;
    
    /**
     * Inflates a new state machine with a new transition table and state model.
     */
    public StateMachineBase() {
        // Each machine gets its own table and model, so states and transitions are never shared
        // between machines.
        this(new TransitionTable<S, T>(), new StateModel<S, T>());
    }
    
    /**
     * @param transitionTable Table of all registered transitions.
     * @param stateModel Description of the entire state machine details.
     */
    @VisibleForTesting
    public StateMachineBase(final TransitionTable<S, T> transitionTable, 
                            final StateModel<S, T> stateModel) {
        mTransitionTable = Preconditions.checkNotNull(transitionTable);
        mStateModel = Preconditions.checkNotNull(stateModel);
    }
    
    @Override
    public StateBuilder<S, T> setupState(final State<S, T> state) {
        // Builders share this machine's transition table, so registrations take effect on this
        // machine.
        mStateModel.addState(state);
        return new ConcreteStateBuilder<S, T>(state, mTransitionTable);
    }
    
    @Override
    public StateBuilder<S, T> setupState(final State<S, T> state, final State<S, T> parent) {
        // The parent comes first in the call. Its transitions are inherited by the child through
        // getTransition.
        mStateModel.addState(parent, state);
        return new ConcreteStateBuilder<S, T>(state, mTransitionTable);
    }
    
    protected void handleException(final Exception caughtException, final State<S,T> state) {
        // No-op
    }

    /**
     * Retrieve a valid transition from the current state given the specified trigger.
     * If no transition is defined directly on the fromState, parent and ancestor states
     * will be checked for a match.
     * @param fromState The state to transition from.
     * @param trigger The trigger to transition with.
     * @return The transition found. {@code NULL} if no transition was found.
     */
    protected Transition<S, T> getTransition(final State<S, T> fromState,
                                             final T trigger) {
        // The state itself is checked first, then its ancestors in the model's order, and the
        // first match wins. For example, if child C and its parent P both register trigger X, C's
        // transition is used.
        List<State<S, T>> statesToCheck = mStateModel.getAncestors(fromState);
        statesToCheck.add(0, fromState);
        
        Transition<S, T> transition;
        for (State<S, T> state : statesToCheck) {
            transition = mTransitionTable.getTransition(state, trigger);
            if (transition != null) {
                return transition;
            }
        }
        return null;
    }
}
