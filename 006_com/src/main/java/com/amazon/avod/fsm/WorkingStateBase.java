package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

/**
 * Base class for states that trigger state changes on their owning state machine.
 * 
 */
@Deprecated
public abstract class WorkingStateBase<S, T> implements State<S, T> {
    /** Handle to the state machine that we're a representation of. */
	private final StateMachine<S, T> mOwingStateMachine;
	
	/**
	 * @param owningMachine Handle to the machine that owns this state.
	 */
	public WorkingStateBase(final StateMachine<S, T> owningMachine) {
		// The owning machine is required, so doTrigger never calls through null.
		mOwingStateMachine = Preconditions.checkNotNull(owningMachine);
	}
	
	/**
	 * Trigger a state change.
	 */
	protected void doTrigger(final Trigger<T> trigger) {
		// The handled result is discarded. Called from enter/exit, it runs inside the ongoing
		// transition.
		mOwingStateMachine.doTrigger(trigger);
	}
	
	@Override
	public String toString() {
	    return String.format("[WorkState: %s]", getType());
	}
}
