package com.amazon.avod.listeners;

import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of ListenerProxy backed by an instance of
 * CopyOnWriteArraySet.  This class is a convenience for
 * implementing listener-backed APIs backed by this
 * common implementation strategy. This proxy is already thread-safe.
 * <p />
 * Listeners must be defined based on the interface defined, and
 * cannot be null. Only one listener object reference is added to the
 * backing set, and therefore there is at most one instance of any
 * listener object in the list at a time.
 * <p />
 * Listeners are compared with equals().
 * <p />
 * Listeners can be removed if an equivalent listener instance is
 * added and then removed.
 * <p />
 * Since listener lists are most commonly small and iterated frequently,
 * the copy-on-write pattern makes delegating calls (which is the
 * predominant operation) fast by avoiding locking.
 *
 * @param <T> The type of listener to be proxied.
 */
@ThreadSafe
public abstract class SetListenerProxy<T> implements ListenerProxy<T> {
    private final Set<T> mListeners = new CopyOnWriteArraySet<T>();

    /**
     * @return A set of listeners.
     */
    @Nonnull
    protected Set<T> getListeners() {
        // Returns the live backing set, not a copy; changes made through it alter the
        // registrations, while iteration works on a snapshot and never throws
        // ConcurrentModificationException.
        return mListeners;
    }

    @Override
    public void addListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        // Adding a listener equal to one already present is a no-op, so it is notified only once.
        mListeners.add(listener);
    }

    @Override
    public void removeListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    /**
     * Removes all listeners.
     * Note: this may remove listeners racily, it is better to remove listeners individually for a
     * tighter guarantee if you know which specific listener you'd like to remove.
     */
    public void clear() {
        mListeners.clear();
    }

    /**
     * @return Size of the listener set.
     */
    public int getListenerCount() {
        // The count can change as soon as it is read if other threads add or remove listeners.
        return mListeners.size();
    }
}
