/*
 * Callbacks that the remote device registry makes while holding its listener-set lock, when a
 * device is added, removed, or moves between active and inactive.
 */
package com.amazon.messaging.common.registry;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import javax.annotation.Nonnull;

/**
 * The registry holds listeners only weakly, so an implementation with no other strong reference
 * may stop getting calls.
 */
public interface RegistryChangeListener {

    public abstract void onDeviceFound(@Nonnull final RemoteDeviceDetails remoteDevice);

    public abstract void onDeviceLost(@Nonnull final RemoteDeviceDetails remoteDevice);

    /**
     * Called only when the device actually changes set, including its first placement on add;
     * isActive is true when it moved into the active set.
     */
    public abstract void onDeviceActivityStatusChange(@Nonnull final RemoteDeviceDetails remoteDevice, boolean isActive);
}
