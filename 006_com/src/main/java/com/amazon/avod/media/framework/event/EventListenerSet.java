package com.amazon.avod.media.framework.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base class of the listener proxies that forward each callback to a set of listeners. Subclasses
 * implement the listener interface and loop over {@link #getListeners()}, holding its lock while
 * they do.
 *
 * @param <T> The listener type.
 */
@ThreadSafe
public abstract class EventListenerSet<T> {
    /**
     * Kept in registration order. Iterating it requires holding its lock.
     */
    private final Set<T> mListeners = Collections.synchronizedSet(Sets.<T>newLinkedHashSet());

    /**
     * Adds a listener. Adding one that is already present has no effect.
     */
    public void addListener(@Nonnull final T listener) {
        mListeners.add(Preconditions.checkNotNull(listener, "listener"));
    }

    /**
     * Removes a listener. Removing one that is not present has no effect.
     */
    public void removeListener(@Nonnull final T listener) {
        mListeners.remove(Preconditions.checkNotNull(listener, "listener"));
    }

    /**
     * @return The synchronized set of listeners; callers must hold its lock while iterating it.
     */
    @Nonnull
    public Set<T> getListeners() {
        return mListeners;
    }
}
