package com.amazon.avod.util.actions;

/**
 * Something done to a target.
 *
 * @param <T> the type of the target
 */
public interface Action<T> {
    /**
     * @param target the target to act on
     */
    void perform(T target);
}
