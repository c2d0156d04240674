package com.amazon.avod.fsm.internal;

import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.Trigger;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Class responsible for maintaining state and performing atomic state transitions.
 * <p>
 * Refers to a state model object to inform it of the states to be traversed and then transitions
 * to each one in turn calling their enter/exit methods.
 *
 */
public class AtomicStateTransitioner<S, T> {
    /** Synchronize mutex for when transitioning state. */
    private final Object mStateMutex = new Object();
    /** Lists used in performing the state transition */
    private final List<State<S, T>> mEnterStates = Lists.newLinkedList();
    /**
     * LinkedLists keep each remove(0) below cheap.
     */
    private final List<State<S, T>> mExitStates = Lists.newLinkedList();
    
    /** The current state in the state machine. */
    private State<S, T> mCurrentState = null;
    
    /** The state model holding all the state relationship data. */
    private final StateModel<S, T> mStateModel;
    
    
    /**
     * @param stateModel The relationship model that this state transitioner should use. 
     */
    public AtomicStateTransitioner(final StateModel<S, T> stateModel) {
        mStateModel = Preconditions.checkNotNull(stateModel);
    }
    
    /**
     * Sets the current state for the state machine.
     * @param newState Where the state machine should transition to.
     * @param trigger The trigger to pass along to the exit/enter methods.
     */
    public void setState(final State<S, T> newState, final Trigger<T> trigger) {
        synchronized (mStateMutex) {
            // Other threads block on the mutex, so leftover entries come from a call made from
            // inside enter/exit. They also remain after an enter or exit throws, and then every
            // later call fails here.
            Preconditions.checkState(mEnterStates.isEmpty(), "Cannot invoke a transition while another transition is in progress.");
            Preconditions.checkState(mExitStates.isEmpty(), "Cannot invoke a transition while another transition is in progress.");
            
            // Get the list of states to be traversed.
            // exitStates will be filled with the states to be exited and in the order to call them.
            // enterStates will be filled with the states to be entered in the order to call them. 
            mStateModel.getTransitionPath(mCurrentState, newState, mExitStates, mEnterStates);
            
            // Trigger each exit method in order, removing each state as it is exited
            // and holding it as the current state meanwhile.
            while (!mExitStates.isEmpty()) {
                // While a state's exit runs, getState reports that state.
                mCurrentState = mExitStates.remove(0);
                mCurrentState.exit(trigger);
            }
            
            // Between the last exit and the first enter, no state is current.
            mCurrentState = null;
                       
            // Trigger each enter method in order, removing each referenced state
            // and setting the current state with the enter state's value.
            while (!mEnterStates.isEmpty()) {
                // After the loop the last entered state stays current.
                mCurrentState = mEnterStates.remove(0);
                mCurrentState.enter(trigger);
            }
        }
    }
    
    /**
     * @return The currently held state inside of this transitioner.
     */
    public State<S, T> getState() {
        synchronized (mStateMutex) {
            // Another thread asking during a transition waits until the whole transition ends.
            return mCurrentState;
        }
    }
}
