package com.amazon.avod.fsm;

/**
 * A state of a {@link StateMachine}. A state machine calls {@link #exit} on each state it leaves
 * and {@link #enter} on each state it enters, parents included.
 *
 * @param <S> the type of the state's type
 * @param <T> the type of the triggers' types
 */
public interface State<S, T> {
    /**
     * Called when the machine enters the state.
     *
     * @param trigger the trigger that caused the transition, or null when the machine starts
     */
    void enter(Trigger<T> trigger);

    /**
     * Called when the machine leaves the state.
     *
     * @param trigger the trigger that caused the transition, or null when the machine shuts down
     */
    void exit(Trigger<T> trigger);

    /**
     * @return the state's type
     */
    S getType();
}
