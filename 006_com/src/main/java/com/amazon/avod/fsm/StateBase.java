package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

/**
 * An abstract base class for {@link State}s which, in addition
 * to the {@link State} interface, provides a starting point for 
 * developing State classes.  
 * <br/><br/>
 * <b>Most state classes should extend this class</b>
 *
 */
public abstract class StateBase<S, T> implements State<S, T> {
	private final StateMachine<S, T> mOwingStateMachine;
	
	/**
	 * The owning machine is required, so doTrigger never calls through null.
	 */
	public StateBase(final StateMachine<S, T> owningMachine) {
		mOwingStateMachine = Preconditions.checkNotNull(owningMachine);
	}
	
	/**
	 * Hook provided for convenience for child states to trigger transitions.
	 */
	protected void doTrigger(final Trigger<T> trigger) {
		// The handled result is discarded, so an unmatched trigger is silently ignored. Called
		// from enter/exit, it runs inside the ongoing transition.
		mOwingStateMachine.doTrigger(trigger);
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(final Trigger<T> trigger) {
		// No-op
	}

	/** {@inheritDoc} */
	@Override
	public void exit(final Trigger<T> trigger) {
		// No-op
	}
	
	@Override
	public String toString() {
	    return String.format("[State: %s]", getType());
	}
}
