package com.amazon.avod.identity;

import com.amazon.avod.identity.internal.IdentityChangeEvent;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This class manages the notifications of Identity Change. Specifically, it exposes an API to allow
 * components to register for IdentityChangeEvent events.
 *
 */
public class IdentityChangeBroadcaster {

    /**
     * Guarded by its own monitor. As a set, it notifies each listener at most once per event, in
     * unspecified order.
     */
    private final Set<IdentityChangeListener> mIdentityChangeListeners = Sets.newHashSet();

    /**
     * Add a listener so that it will receive callbacks when the identity of the current account
     * changes.
     */
    public void addListener(final IdentityChangeListener listener) {
        synchronized (mIdentityChangeListeners) {
            mIdentityChangeListeners.add(listener);
        }
    }

    /**
     * Remove a listener from the collection of callbacks.
     */
    public void removeListener(final IdentityChangeListener listener) {
        synchronized (mIdentityChangeListeners) {
            mIdentityChangeListeners.remove(listener);
        }
    }

    /**
     * This notifies identity change. The IdentityChangeEvent enum describes what the nature of the
     * identity change is.
     */
    synchronized void notifyIdentityChange(@Nonnull final IdentityChangeEvent event) {
        // The method-level lock serializes notifications. It is separate from the listener-set
        // lock, so add and remove are not blocked during delivery.
        checkNotNull(event, "event");

        final TraceKey trace = Profiler.beginTrace(TraceLevel.CRITICAL,
                "IdentityChangeBroadcaster:NotifyIdentityChange");
        /*
         * Guaranteeing that the Identity library is not used prior to initialization.
         */
        Identity.getInstance().waitOnInitialized();

        // Blocks until Identity's latch opens. Calling this from the thread running Identity
        // initialization would deadlock.
        notifyStatus(event);
        Profiler.endTrace(trace);
    }

    private void notifyStatus(
            @Nonnull final IdentityChangeEvent identityChangeEvent) {
        final ImmutableSet<IdentityChangeListener> identityChangeListenersCopy;
        // Copying under the lock and notifying outside it lets listeners add or remove listeners
        // during callbacks.
        synchronized (mIdentityChangeListeners) {
            identityChangeListenersCopy =
                    ImmutableSet.copyOf(mIdentityChangeListeners);
        }

        DLog.logf("Notifying %d identity change listeners of identity change: %s", identityChangeListenersCopy.size(), identityChangeEvent.name());
        final TraceKey trace = Profiler.beginTrace(TraceLevel.CRITICAL,
                "IdentityChangeBroadcaster:onLoggedInAccountInfoChanged");
        identityChangeEvent.notifyIdentityChangeListeners(identityChangeListenersCopy);
        Profiler.endTrace(trace);
    }
}
