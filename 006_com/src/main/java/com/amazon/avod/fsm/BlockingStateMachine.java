package com.amazon.avod.fsm;

import com.amazon.avod.fsm.internal.AtomicStateTransitioner;
import com.amazon.avod.fsm.internal.StateMachineBase;
import com.amazon.avod.fsm.internal.StateModel;
import com.amazon.avod.fsm.internal.Transition;
import com.amazon.avod.fsm.internal.TransitionTable;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/**
 * Simple blocking state machine for where we have OS threads to process triggers.
 * 
 * NOTE: exceptions thrown in enter/exit will stop the state machine transitioning
 * through the entire path and being left in an indeterminate state.
 * 
 */
public class BlockingStateMachine<S, T> extends StateMachineBase<S, T> {
    /**
     * Every read or change of state locks this object. Triggers from different threads therefore
     * run one whole transition at a time.
     */
    private final AtomicStateTransitioner<S, T> mTransitioner;
    private final String mName;

    /**
     * Inflates a new blocking state machine.
     * @param name Sets a name describing this state machine for debugging purposes.
     */
    public BlockingStateMachine(final String name) {
        // A null name falls back to "Nameless"; it only appears in toString.
        mName = name == null ? "Nameless" : name;
        // The implicit super() has already built a fresh transition table and state model.
        mTransitioner = new AtomicStateTransitioner<S, T>(mStateModel);
    }
    
    /**
     * @param stateHolder State holder implementation.
     * @param transitionTable Table of all registered transitions.
     * @param stateModel Description of the entire state machine details.
     */
    @VisibleForTesting
    BlockingStateMachine(final AtomicStateTransitioner<S, T> stateHolder, 
                         final TransitionTable<S, T> transitionTable, 
                         final StateModel<S, T> stateModel,
                         final String name) {
        super(transitionTable, stateModel);
        
        mTransitioner = Preconditions.checkNotNull(stateHolder);
        mName = name == null ? "Nameless" : name;
    }

    @Override
    public void start(final State<S, T> initialState) {
        synchronized (mTransitioner) {
            // Enter methods get a null trigger on start.
            mTransitioner.setState(initialState, null);
        }
    }
    
    @Override
    public void shutdown() {
        synchronized (mTransitioner) {
            // Exits all current states with a null trigger. Afterwards doTrigger ignores triggers
            // until start is called again.
            mTransitioner.setState(null, null);
        }
    }
    
    @Override
    public boolean doTrigger(final Trigger<T> trigger) {
        boolean handled = false;
        
        synchronized (mTransitioner) {
            // Before start or after shutdown there is no state, so the trigger is dropped and
            // false is returned.
            if (mTransitioner.getState() != null) {
                Transition<S, T> transition = getTransition(mTransitioner.getState(), trigger.getType());

                if (transition != null) {
                    try {
                        // A trigger fired from enter/exit on this thread passes this reentrant
                        // lock. The transitioner rejects it while its path lists still hold
                        // entries.
                        mTransitioner.setState(transition.getToState(), trigger);
                    } catch (Exception e) {
                        // Any failure in enter/exit, checked or unchecked, surfaces as
                        // IllegalStateException.
                        throw new IllegalStateException("Exception thrown while transitioning states. This is a fatal error.", e);
                    }
                    handled = true;
                }
            }
        }
        
        return handled;
    }

    @Override
    public State<S, T> getCurrentState() {
        synchronized (mTransitioner) {
            return mTransitioner.getState();
        }
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                .add("name", mName)
                .toString();
    }
}
