package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.secondscreen.listener.PrimaryScreenAvailabilityListener;
import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Tracks whether there are primary screens available in the registry and notifies listeners
 * when that availability changes.
 */
public class PrimaryScreenAvailabilityMonitor {
    @Nonnull private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    @Nonnull private final Set<PrimaryScreenAvailabilityListener> mPrimaryScreenListeners;
    /**
     * This caches the last computed availability. Listeners hear only when it flips between true
     * and false.
     */
    private boolean mIsThereAPrimaryScreen;

    /**
     * Constructs a new instance of the primary screen availability monitor and immediately begins
     * tracking registry state as well as primary screen availability.
     *
     * @param remoteDeviceRegistry registry storing info about all devices
     */
    public PrimaryScreenAvailabilityMonitor(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        mPrimaryScreenListeners = Sets.newHashSet();
        // The field initializer for mRegistryChangeListener runs before this constructor body, so
        // the listener registered below is non-null.
        mIsThereAPrimaryScreen = checkIfThereIsAPrimaryScreen();
        remoteDeviceRegistry.addRegistryChangeListener(mRegistryChangeListener);
    }

    /**
     * Removes listener from the remote registry.
     */
    public void cleanUp() {
        // After cleanUp, registry events no longer update availability, and registered listeners
        // stay in the set but are never called again.
        mRemoteDeviceRegistry.removeRegistryChangeListener(mRegistryChangeListener);
    }

    /**
     * Register the specified listener to receive callbacks when primary screen availability changes.
     * @param listener non-null listener for availability of primary screen devices.
     */
    public void addPrimaryScreenAvailabilityListener(@Nonnull final PrimaryScreenAvailabilityListener listener) {
        Preconditions.checkNotNull(listener);
        // The listener set is guarded by its own lock. It is a HashSet, so adding the same
        // listener twice has no effect.
        synchronized (mPrimaryScreenListeners) {
            mPrimaryScreenListeners.add(listener);
        }
    }

    /**
     * Removes the specified listener from the listeners list.
     * @param listener non-null instance of a previously registered listener
     */
    public void removePrimaryScreenAvailabilityListener(@Nonnull final PrimaryScreenAvailabilityListener listener) {
        Preconditions.checkNotNull(listener);
        synchronized (mPrimaryScreenListeners) {
            mPrimaryScreenListeners.remove(listener);
        }
    }

    /**
     * @return true if there is an available primary screen that the user can currently cast to
     */
    public boolean isPrimaryScreenAvailable() {
        return mIsThereAPrimaryScreen;
    }

    private boolean checkIfThereIsAPrimaryScreen() {
        // Availability means at least one device counted by DevicePickerUtils.
        return DevicePickerUtils.computeNumAvailablePrimaryScreens(mRemoteDeviceRegistry) > 0;
    }

    private void notifyPrimaryScreenAvailable() {
        synchronized (mPrimaryScreenListeners) {
            // Callbacks run on the thread that delivered the registry event while the set's lock
            // is held, so a callback should not add or remove listeners.
            for (final PrimaryScreenAvailabilityListener listener : mPrimaryScreenListeners) {
                listener.onPrimaryScreenAvailable();
            }
        }
    }

    private void notifyPrimaryScreenUnavailable() {
        synchronized (mPrimaryScreenListeners) {
            for (final PrimaryScreenAvailabilityListener listener : mPrimaryScreenListeners) {
                listener.onPrimaryScreenUnavailable();
            }
        }
    }

    /**
     * For example, if availability is true and losing the last TCOMM device makes it false,
     * listeners get one unavailable call. A further loss that leaves it false notifies nobody.
     */
    private void recalculateRemoteDevicesAvailableAndNotify() {
        final boolean preAvailableDevices = mIsThereAPrimaryScreen;

        mIsThereAPrimaryScreen = checkIfThereIsAPrimaryScreen();

        final boolean haveAvailableDevicesChanged = preAvailableDevices != mIsThereAPrimaryScreen;

        if (haveAvailableDevicesChanged) {
            if (mIsThereAPrimaryScreen) {
                notifyPrimaryScreenAvailable();
            } else {
                notifyPrimaryScreenUnavailable();
            }
        }
    }

    private final RegistryChangeListener mRegistryChangeListener = new RegistryChangeListener() {
        @Override
        public void onDeviceFound(final RemoteDeviceDetails deviceDetails) {
            // Found and lost events both trigger a full recount of the registry, not an update
            // based on this one device.
            recalculateRemoteDevicesAvailableAndNotify();
        }

        @Override
        public void onDeviceLost(final RemoteDeviceDetails deviceDetails) {
            recalculateRemoteDevicesAvailableAndNotify();
        }

        @Override
        public void onDeviceActivityStatusChange(final RemoteDeviceDetails deviceDetails, final boolean updatedActivityStatus) {
            // activity status does not affect primary screen availability
        }
    };

    @VisibleForTesting
    Set<PrimaryScreenAvailabilityListener> getPrimaryScreenListeners() {
        synchronized (mPrimaryScreenListeners) {
            return mPrimaryScreenListeners;
        }
    }
}
