package com.amazon.avod.fsm;

/**
 * Registers the transitions out of one state of a {@link StateMachine}.
 *
 * @param <S> the type of the states' types
 * @param <T> the type of the triggers' types
 */
public interface StateBuilder<S, T> {
    /**
     * Registers that a trigger of the given type moves the machine from the state being built to
     * the outbound state.
     *
     * @param trigger the trigger type
     * @param outboundState the state to move to
     * @return this builder, to chain registrations
     */
    StateBuilder<S, T> registerTransition(T trigger, State<S, T> outboundState);
}
