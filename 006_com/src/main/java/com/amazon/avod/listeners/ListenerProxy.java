package com.amazon.avod.listeners;

import javax.annotation.Nonnull;

/**
 * Something that listeners of type T can be added to and removed from.
 *
 * @param <T> The type of listener.
 */
public interface ListenerProxy<T> {
    /**
     * @param listener the listener to add
     */
    void addListener(@Nonnull T listener);

    /**
     * @param listener the listener to remove
     */
    void removeListener(@Nonnull T listener);
}
