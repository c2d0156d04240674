package com.amazon.messaging.common.registry;

import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This class serves as a central repository for {@link com.amazon.messaging.common.remotedevice.RemoteDevice}
 * instances which have been added to it, tracking each of them as either active or inactive.
 */
@ThreadSafe
public class RemoteDeviceRegistry {

    /*
     * Registry of all {@link RemoteDevice} that are available and active for communication.<br/>
     * Map key: {@link RemoteDeviceKey}, a device identifier for a given remote device<br/>
     * Map value: The remote device that is active and available for connection
     */
    private final Map<RemoteDeviceKey, RemoteDevice> mActiveRemoteDevices;

    /*
     * Registry of all {@link RemoteDevice} that are found and added to the registry but not in the 'active'
     * state.<br/>
     * Map key: {@link RemoteDeviceKey}, a device identifier for a given remote device<br/>
     * Map value: The remote device that is inactive
     */
    private final Map<RemoteDeviceKey, RemoteDevice> mInactiveRemoteDevices;

    /*
     * Collection of all external listeners for remote device state changes.
     */
    private final Set<RegistryChangeListener> mDiscoveryListeners;

    /**
     * Holds one listener per device key. An entry here means a device with that key already has a
     * listener attached, so adding it again attaches no second one.
     */
    private final Map<RemoteDeviceKey, ConnectionListener> mDeviceConnectivityListeners;

    /**
     * These booleans only name the notification arguments at call sites.
     */
    private static final boolean DEVICE_LOST = false;
    private static final boolean DEVICE_FOUND = true;

    private static final boolean DEVICE_INACTIVE = false;
    private static final boolean DEVICE_ACTIVE = true;

    /**
     * Process-wide singleton; the package-private constructor lets tests build fresh instances.
     */
    private static final RemoteDeviceRegistry INSTANCE = new RemoteDeviceRegistry();

    public static RemoteDeviceRegistry getRegistry() {
        return INSTANCE;
    }

    @VisibleForTesting
    RemoteDeviceRegistry() {
        mDeviceConnectivityListeners = new HashMap<RemoteDeviceKey, ConnectionListener>();
        // Discovery listeners are held weakly, so a listener nobody else references can be
        // collected and stop receiving events; callers must keep their own reference. The set is
        // not thread-safe on its own, hence the synchronized blocks on it.
        mDiscoveryListeners = Collections.newSetFromMap(new WeakHashMap<RegistryChangeListener, Boolean>());
        mActiveRemoteDevices = new HashMap<>();
        mInactiveRemoteDevices = new HashMap<>();
    }

    /**
     * Adds the {@link RemoteDevice} to the device registry for management.
     * Once a device is added, the registry listens to the device's connection changes
     * to update its status, and the device is available for lookup by device key and route.
     * 
     * @param device a {@link RemoteDevice} to be managed by the registry. <br>
     * 
     */
    public synchronized void addRemoteDevice(@Nonnull final RemoteDevice device) {
        Preconditions.checkNotNull(device);

        // Add device to connectivity listener to register the device after each connect/disconnect call
        RemoteDeviceKey deviceKey = device.getDeviceKey();
        // The check is by key, so a different device object with an equal key keeps the listener
        // of the object added first, and that listener registers the first object.
        if (!mDeviceConnectivityListeners.containsKey(deviceKey)) {
            ConnectionListener connectionListener = createConnectivityListenerForDevice(device);
            mDeviceConnectivityListeners.put(deviceKey, connectionListener);
            device.addConnectionListener(connectionListener);
        }

        // Register the device as active, if already connected, or inactive otherwise
        boolean alreadyConnectedToDevice = device.isConnected();
        // Listeners get onDeviceActivityStatusChange from register before onDeviceFound below. If
        // the key is already in the target map, the stored object is kept and nothing is sent.
        if (alreadyConnectedToDevice) {
            register(device, DEVICE_ACTIVE, "Remote device added (already connected to it, so registering it as ACTIVE)");
        } else {
            register(device, DEVICE_INACTIVE, "Remote device added (not connected to it, so registering it as INACTIVE)");
        }
        // Sent on every add, even when the device was already in the registry.
        notifyDeviceDiscoveryListeners(device.getDeviceDetails(), DEVICE_FOUND);
    }

    private ConnectionListener createConnectivityListenerForDevice(@Nonnull final RemoteDevice device) {
        Preconditions.checkNotNull(device);

        // The listener captures this exact device instance and may be called on the connection's
        // thread; register takes the registry lock itself.
        return new ConnectionListener() {
            @Override
            public void onDisconnect(Connection connection) {
                // Either the device disconnected or the connection was lost. Regardless of the reason, the registry
                // will mark the device as INACTIVE
                RemoteDeviceRegistry.this.register(device, DEVICE_INACTIVE,
                        "Remote device disconnected, so registering it as INACTIVE");
            }

            @Override
            public void onConnect(Connection connection) {
                RemoteDeviceRegistry.this.register(device, DEVICE_ACTIVE,
                        "Remote device connected, so registering it as ACTIVE");
            }
        };
    }

    /**
     * Removes the {@link RemoteDevice} from the device registry entirely.
     * The registry's connection listener is removed from the device as well.
     * The device cannot be accessed or tracked by the registry.
     * 
     * @param device a {@link RemoteDevice} to remove from the registry
     * 
     */
    public synchronized void removeRemoteDevice(@Nonnull final RemoteDevice device) {
        Preconditions.checkNotNull(device);
        RemoteDeviceKey deviceKey = device.getDeviceKey();

        // deregister listeners from the RemoteDevice when it is removed
        ConnectionListener matchingListener = mDeviceConnectivityListeners.remove(deviceKey);
        if (matchingListener != null) {
            device.removeConnectionListener(matchingListener);
        }        

        // Deregister from the remote device maps
        deregister(device);
        // Sent even if the device was not registered. No activity status change is sent on
        // removal.
        notifyDeviceDiscoveryListeners(device.getDeviceDetails(), DEVICE_LOST);
    }

    /**
     * Remove the {@link RemoteDevice} from the registry but do not remove the existing listeners in the registry. The
     * original listeners for the {@link RemoteDevice} will be maintained.
     * <p>
     * If the given {@link RemoteDevice} is not in the registry, this call will ignore the request and take no action.
     * 
     * @param device a {@link RemoteDevice} to deregister from the registry
     */
    private void deregister(@Nonnull final RemoteDevice device) {
        RemoteDeviceKey deviceKey = device.getDeviceKey();
        mActiveRemoteDevices.remove(deviceKey);
        mInactiveRemoteDevices.remove(deviceKey);
    }

    /**
     * Marks the {@link RemoteDevice} as either an 'active' or 'inactive' device for communication, and notifies
     * the registry change listeners if its status changed.
     * 
     * @param device the device to register
     * @param isActive whether the device is registered as active
     * @param reasonForStatus the reason for the status, used for logging
     */
    private synchronized void register(@Nonnull final RemoteDevice device, final boolean isActive, @Nullable String reasonForStatus) {
        RemoteDeviceKey deviceKey = device.getDeviceKey();

        // Destination map is the one where the device is to be registered
        // Source map is where the device was stored previously
        Map<RemoteDeviceKey, RemoteDevice> sourceMap, destinationMap;
        if (isActive) {
            sourceMap = mInactiveRemoteDevices;
            destinationMap = mActiveRemoteDevices;
        } else {
            sourceMap = mActiveRemoteDevices;
            destinationMap = mInactiveRemoteDevices;
        }

        // Remove from the old map and add to the new map (if not already in the new map, simply add it)
        if (!destinationMap.containsKey(deviceKey)) {
            // Remove device from old map
            // N.B. We do not deregister the device and its listeners entirely because the
            // device may still change its status later.
            sourceMap.remove(deviceKey);

            // Add device to new map (activate or deactive the device as necessary)
            destinationMap.put(deviceKey, device);
            DLog.logf("Device %s is now registered as %s. Reason: %s", device, isActive ? "ACTIVE" : "INACTIVE", reasonForStatus);
            notifyDeviceDiscoveryListenersActivityStatusChange(device.getDeviceDetails(), isActive);
        }
    }

    @Nonnull
    public synchronized Collection<RemoteDevice> getActiveDevices() {
        // Copied under the lock, so callers get a snapshot that later registry changes do not
        // affect.
        final Set<RemoteDevice> devices = new HashSet<RemoteDevice>(this.mActiveRemoteDevices.values());
        return Collections.unmodifiableCollection(devices);
    }

    @Nonnull
    public synchronized Collection<RemoteDevice> getInactiveDevices() {
        final Set<RemoteDevice> devices = new HashSet<RemoteDevice>(this.mInactiveRemoteDevices.values());
        return Collections.unmodifiableCollection(devices);
    }

    @Nonnull
    public synchronized Collection<RemoteDevice> getAllDevices() {
        // A device held in both maps under different keys appears once, because the set removes
        // duplicates.
        Set<RemoteDevice> devices = new HashSet<RemoteDevice>(this.mActiveRemoteDevices.size() + this.mInactiveRemoteDevices.size());
        devices.addAll(this.mActiveRemoteDevices.values());
        devices.addAll(this.mInactiveRemoteDevices.values());
        return Collections.unmodifiableCollection(devices);
    }

    @Nullable
    public synchronized RemoteDevice getDeviceByDeviceKey(final @Nonnull RemoteDeviceKey deviceKey) {
        Preconditions.checkNotNull(deviceKey);
        // Active is checked first, but the invariant in register keeps a key out of both maps at
        // once.
        if (mActiveRemoteDevices.containsKey(deviceKey)) {
            return mActiveRemoteDevices.get(deviceKey);
        } else if (mInactiveRemoteDevices.containsKey(deviceKey)) {
            return mInactiveRemoteDevices.get(deviceKey);
        } else {
            // Neither active nor inactive map has this device - return null
            return null;
        }
    }

    @Nonnull
    public synchronized Collection<RemoteDevice> getAllDevicesByRoute(final @Nonnull Route route) {
        Preconditions.checkNotNull(route);

        Set<RemoteDevice> remoteDevicesWithRoute = new HashSet<>();
        for (RemoteDevice remoteDevice : mActiveRemoteDevices.values()) {
            // Routes are compared by reference, so only the identical Route instance matches.
            if (remoteDevice.getDeviceDetails().getRoute() == route) {
                remoteDevicesWithRoute.add(remoteDevice);
            }
        }
        for (RemoteDevice remoteDevice : mInactiveRemoteDevices.values()) {
            if (remoteDevice.getDeviceDetails().getRoute() == route) {
                remoteDevicesWithRoute.add(remoteDevice);
            }
        }
        return Collections.unmodifiableCollection(remoteDevicesWithRoute);
    }

    /**
     * Only the listener-set lock is taken here, not the registry lock, so adding a listener never
     * waits on registry updates.
     */
    public void addRegistryChangeListener(@Nonnull final RegistryChangeListener listener) {
        Preconditions.checkNotNull(listener);
        synchronized (mDiscoveryListeners) {
            mDiscoveryListeners.add(listener);
        }
    }

    public void removeRegistryChangeListener(@Nonnull final RegistryChangeListener listener) {
        Preconditions.checkNotNull(listener);
        synchronized (mDiscoveryListeners) {
            mDiscoveryListeners.remove(listener);
        }
    }

    /**
     * Clears only the registry's own state. Connection listeners already attached to devices stay
     * attached and still call register on connect or disconnect. Discovery listeners are dropped
     * without any notification.
     */
    public synchronized void reset() {
        mDeviceConnectivityListeners.clear();
        mDiscoveryListeners.clear();
        mActiveRemoteDevices.clear();
        mInactiveRemoteDevices.clear();
    }

    private void notifyDeviceDiscoveryListeners(@Nonnull final RemoteDeviceDetails remoteDeviceDetails, final boolean isDeviceFound) {
        Preconditions.checkNotNull(remoteDeviceDetails);

        // Callers already hold the registry lock, so callbacks run with both locks held and should
        // return quickly. A listener that adds or removes listeners from inside a callback changes
        // the set mid-iteration, and the iterator fails with ConcurrentModificationException.
        synchronized (this.mDiscoveryListeners) {
            for (RegistryChangeListener listener : mDiscoveryListeners) {
                if (isDeviceFound) {
                    listener.onDeviceFound(remoteDeviceDetails);
                } else {
                    listener.onDeviceLost(remoteDeviceDetails);
                }
            }
        }
    }

    private void notifyDeviceDiscoveryListenersActivityStatusChange(@Nonnull final RemoteDeviceDetails remoteDeviceDetails, final boolean isActive) {
        Preconditions.checkNotNull(remoteDeviceDetails);

        synchronized (this.mDiscoveryListeners) {
            for (RegistryChangeListener listener : mDiscoveryListeners) {
                listener.onDeviceActivityStatusChange(remoteDeviceDetails, isActive);
            }
        }
    }
}
