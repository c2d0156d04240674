package com.amazon.avod.secondscreen.util;

import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Resolves a preferred remote device to use for remote operations based on the current remote
 * device active status. Listens to RemoteDeviceRegistry changes and notifies listeners when the
 * preferred device changes.
 */
@ThreadSafe
public class PreferredRemoteDeviceResolver {
    public interface OnPreferredActiveRemoteDeviceChangeListener {
        /**
         * @param remoteDevice The newly preferred active remote device
         */
        void onPreferredActiveRemoteDeviceChanged(@Nullable final RemoteDeviceKey remoteDevice);
    }

    /**
     * If the registry contains exactly 2 active devices, then one of them is the local device
     * and the other one is a remote peer
     */
    private static final int REGISTRY_SIZE_WITH_SINGLE_PEER = 2;

    /**
     * mListeners is guarded by its own lock; mLastResolvedPreferredActiveRemoteDevice is guarded
     * by this object's lock.
     */
    private final Set<OnPreferredActiveRemoteDeviceChangeListener> mListeners;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    @Nullable
    private RemoteDeviceKey mLastResolvedPreferredActiveRemoteDevice;

    /**
     * Creates a new PreferredRemoteDeviceResolver. Caller is responsible for holding
     * a strong reference to the returned object.
     * @param remoteDeviceRegistry the registry to listen for active device changes
     */
    public PreferredRemoteDeviceResolver(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry, "remoteDeviceRegistry must not be null.");
        mListeners = Sets.newHashSet();
        // The baseline is resolved before the listener is added, so the first registry change is
        // compared against the real starting state.
        mLastResolvedPreferredActiveRemoteDevice = resolvePreferredActiveRemoteDevice();
        // mRegistryChangeListener is set by its field initializer, which Java runs before the
        // constructor body, so it is not null here.
        mRemoteDeviceRegistry.addRegistryChangeListener(mRegistryChangeListener);
    }

    /**
     * Resolves a preferred active remote device for remote operations.
     * @return Resolved a preferred active remote device key, or null if no active remote peer is available or unresolvable.
     */
    @Nullable
    public RemoteDeviceKey getPreferredActiveRemoteDevice() {
        // We make the active list from the registry and return the preferred one
        return resolvePreferredActiveRemoteDevice();
    }

    public void addListener(@Nonnull final OnPreferredActiveRemoteDeviceChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener must not be null.");
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(@Nonnull final OnPreferredActiveRemoteDeviceChangeListener listener) {
        Preconditions.checkNotNull(listener, "listener must not be null.");
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Nullable
    private synchronized RemoteDeviceKey resolvePreferredActiveRemoteDevice() {
        // Only exactly two active devices yield a result: with 0, 1, or 3 or more the method
        // returns null. Of the two, the first non-local device in iteration order is returned; if
        // both are local, null.
        final Collection<RemoteDevice> activeDevices = mRemoteDeviceRegistry.getActiveDevices();
        // We currently assume that when exactly two devices are active, the one that is not
        // local is the remote peer. This check would need to change if more than one peer,
        // or some other non-peer remote device, could be active at the same time
        if (activeDevices.size() == REGISTRY_SIZE_WITH_SINGLE_PEER) {
            for (final RemoteDevice remoteDevice : activeDevices) {
                final RemoteDeviceDetails deviceDetails = remoteDevice.getDeviceDetails();
                if (deviceDetails.getRoute() == Route.LOCAL) {
                    continue;
                }
                return deviceDetails.getDeviceKey();
            }
        }
        return null;
    }

    private void notifyListeners(@Nullable final RemoteDeviceKey preferredRemoteDevice) {
        // Listeners are called while holding the listener-set lock, and when reached from
        // onRegistryChanged, also this object's lock.
        synchronized (mListeners) {
            for (final OnPreferredActiveRemoteDeviceChangeListener listener : mListeners) {
                listener.onPreferredActiveRemoteDeviceChanged(preferredRemoteDevice);
            }
        }
    }

    /**
     * This doesn't attempt to detect any particular change in the registry (such as active state
     * property changes, or actually identifying new or removed devices). Just makes sure that the
     * preferred remote device is still correct and notifies listener if it has changed.
     */
    private synchronized void onRegistryChanged() {
        // Synchronized so resolving, comparing and updating the cached key happen as one step
        // between concurrent registry callbacks.
        final RemoteDeviceKey preferredActiveRemoteDevice = resolvePreferredActiveRemoteDevice();

        // If our preferred device is still up to date, no need to notify listeners
        if (Objects.equal(preferredActiveRemoteDevice, mLastResolvedPreferredActiveRemoteDevice)) {
            return;
        }

        // Listeners see the new key before the cached value is updated; no other onRegistryChanged
        // can run in between because this object's lock is held.
        notifyListeners(preferredActiveRemoteDevice);
        mLastResolvedPreferredActiveRemoteDevice = preferredActiveRemoteDevice;
    }

    /**
     * Every registry event triggers a full re-resolve; the event arguments are ignored.
     */
    private final RegistryChangeListener mRegistryChangeListener = new RegistryChangeListener() {
        @Override
        public void onDeviceFound(final RemoteDeviceDetails remoteDeviceDetails) {
            onRegistryChanged();
        }

        @Override
        public void onDeviceActivityStatusChange(final RemoteDeviceDetails remoteDeviceDetails, final boolean isActive) {
            onRegistryChanged();
        }

        @Override
        public void onDeviceLost(final RemoteDeviceDetails remoteDeviceDetails) {
            onRegistryChanged();
        }
    };
}
