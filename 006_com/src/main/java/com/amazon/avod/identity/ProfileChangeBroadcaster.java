package com.amazon.avod.identity;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A central broadcaster of profile removal notifications. This class is responsible for managing all profile removal
 * listeners and will notify those listeners when appropriate.
 */
public class ProfileChangeBroadcaster {
    /**
     * Guarded by its own monitor, not by the lock on this taken by notifyProfileRemoved, so
     * listeners can be added or removed during a notification.
     */
    private final Set<ProfileRemovedListener> mProfileChangeListeners = Sets.newHashSet();

    /**
     * Adds a profile removal listener to this broadcaster. This method will not take any actions if the listener has
     * already been added previously.
     *
     * @param listener The {@link ProfileRemovedListener} to be registered with this object
     */
    public void addListener(final ProfileRemovedListener listener) {
        synchronized (mProfileChangeListeners){
            mProfileChangeListeners.add(listener);
        }
    }

    /**
     * Removes a profile removal listener from this broadcaster. This method will not take any actions if the listener
     * has not been added previously.
     */
    public void removeListener(final ProfileRemovedListener listener) {
        synchronized (mProfileChangeListeners){
            mProfileChangeListeners.remove(listener);
        }
    }

    /**
     * Notify registered listeners of the removed user Id.
     *
     * Waits for the Identity to be initialized, then notifies a snapshot of the
     * registered listeners of the profile removal via onProfileRemoved() call.
     *
     * The listeners are copied into an immutable set so that the listener lock is
     * not held while notifying them.
     *
     * @param userId Current user ID for the profile removed.
     */
    synchronized void notifyProfileRemoved(@Nonnull final int userId) {
        // Zero or negative IDs throw IllegalArgumentException.
        Preconditions.checkArgument(userId > 0, "userId should be greater than 0");

        // profile this call
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "ProfileChangeBroadcaster:notifyProfileRemoved");
        // Waits until Identity is initialized, so this must not be called on the main thread.
        Identity.getInstance().waitOnInitialized();

        final ImmutableSet<ProfileRemovedListener> profileChangeListenersCopy;
        synchronized (mProfileChangeListeners) {
            // Iterating a copy also lets a listener remove itself in its callback without a
            // ConcurrentModificationException.
            profileChangeListenersCopy = ImmutableSet.copyOf(mProfileChangeListeners);
        }

        DLog.logf("Notifying %d profile removed listeners of profile removed: %d", profileChangeListenersCopy.size(), userId);

        for (final ProfileRemovedListener profileChangeListener: profileChangeListenersCopy) {
            // Listeners run one at a time on this thread; one that throws stops the loop before
            // later listeners.
            profileChangeListener.onProfileRemoved(userId);
        }
        Profiler.endTrace(key);
    }
}
