/*
 * Defines two identity change events. Each notifies every listener in the given set by calling its
 * matching callback, one listener at a time on the calling thread, in the set's iteration order.
 */
package com.amazon.avod.identity.internal;

import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public enum IdentityChangeEvent {
    OLD_USER_INVALIDATED() {
        @Override
        public void notifyIdentityChangeListeners(@Nonnull final ImmutableSet<IdentityChangeListener> accountChangeListeners) {
            for (final IdentityChangeListener listener : accountChangeListeners) {
                // A separate INFO trace is opened for each listener so that each callback is timed
                // on its own; the two parts join into the name
                // "IdentityChangeListener:onUserInvalidated".
                final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "IdentityChangeListener:"
                        + "onUserInvalidated");
                listener.onUserInvalidated();
                Profiler.endTrace(traceKey);
            }
        }
    },
    NEW_USER_ACQUIRED() {
        @Override
        public void notifyIdentityChangeListeners(@Nonnull final ImmutableSet<IdentityChangeListener> accountChangeListeners) {
            for (final IdentityChangeListener listener : accountChangeListeners) {
                final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "IdentityChangeListener:"
                        + "onNewUserAcquired");
                listener.onNewUserAcquired();
                Profiler.endTrace(traceKey);
            }
        }
    };

    /**
     * Each constant supplies its own body; an empty set means no callback runs and no trace is
     * opened.
     */
    public abstract void notifyIdentityChangeListeners(@Nonnull final ImmutableSet<IdentityChangeListener> accountChangeListeners);
}
