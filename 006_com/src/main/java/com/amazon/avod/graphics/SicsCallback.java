package com.amazon.avod.graphics;

/**
 * An action a {@link com.amazon.avod.graphics.cache.errorhandlers.SicsErrorHandler} performs on a
 * cache event.
 *
 * @param <T> what the action is given.
 */
public interface SicsCallback<T> {
    /**
     * Performs the action.
     *
     * @param input the error or cache the event is about.
     */
    void perform(T input);
}
