package com.amazon.avod.fsm;

/**
 * A hierarchical state machine: states are set up (optionally under a parent state, whose
 * transitions they inherit), their transitions registered, then the machine is started and
 * driven by triggers.
 *
 * @param <S> the type of the states' types
 * @param <T> the type of the triggers' types
 */
public interface StateMachine<S, T> {
    /**
     * Adds a top-level state.
     *
     * @param state the state
     * @return a builder for the state's transitions
     */
    StateBuilder<S, T> setupState(State<S, T> state);

    /**
     * Adds a state under a parent state.
     *
     * @param state the state
     * @param parent its parent
     * @return a builder for the state's transitions
     */
    StateBuilder<S, T> setupState(State<S, T> state, State<S, T> parent);

    /**
     * Enters the initial state (and its parents).
     *
     * @param initialState the state to start in
     */
    void start(State<S, T> initialState);

    /**
     * Leaves the current state (and its parents); the machine then has no state.
     */
    void shutdown();

    /**
     * Moves the machine along the transition registered for the trigger's type from the current
     * state or its nearest ancestor that has one.
     *
     * @param trigger the trigger
     * @return true if a transition was found and taken
     */
    boolean doTrigger(Trigger<T> trigger);

    /**
     * @return the current state, or null if the machine is not running
     */
    State<S, T> getCurrentState();
}
