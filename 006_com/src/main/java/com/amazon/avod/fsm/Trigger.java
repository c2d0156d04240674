package com.amazon.avod.fsm;

/**
 * Something that makes a {@link StateMachine} change state. Transitions are registered against
 * the trigger's type.
 *
 * @param <T> the type of the trigger's type
 */
public interface Trigger<T> {
    /**
     * @return the type that transitions are looked up by
     */
    T getType();
}
