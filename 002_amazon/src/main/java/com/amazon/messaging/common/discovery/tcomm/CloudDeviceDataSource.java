/*
 * Exposes the registry's TCOMM-routed devices to a Whisperlink device picker as ATVCloudDevice
 * objects, building fresh Device instances on every query. The constructor subscribes a listener
 * to the registry. A lost TCOMM device is reported to observers as a removal, and an activity
 * change as a removal followed by an add of a rebuilt device; found devices are not reported.
 * Observers are kept in a synchronized set with weak keys, so an observer referenced only by this
 * set can be collected and silently drop out.
 */
package com.amazon.messaging.common.discovery.tcomm;

import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.devicepicker.android.DeviceDataSource;
import com.amazon.whisperlink.devicepicker.android.DeviceDataSourceObserver;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

/**
 * Provides an Android Whisperlink <tt>DeviceDataSource</tt>-compliant list of ATV devices previously scanned via the cloud.
 */
public class CloudDeviceDataSource implements DeviceDataSource {

    private final Set<DeviceDataSourceObserver> mObservers;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final RegistryChangeListener mOnRegistryChangeListener = new RegistryChangeListener() {
        @Override
        public void onDeviceFound(@Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
            // Nothing to do: found devices are not forwarded to observers
        }

        @Override
        public void onDeviceLost(@Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
            // Devices are returned based on their route, not their definitions
            if (remoteDeviceDetails.getRoute() == Route.TCOMM) {
                final Device removedDevice = createDeviceFromDetails(remoteDeviceDetails);
                notifyDeviceRemoved(removedDevice);
            }
        }

        @Override
        public void onDeviceActivityStatusChange(@Nonnull final RemoteDeviceDetails remoteDeviceDetails, final boolean isDeviceActive) {
            // Devices are returned based on their route, not their definitions
            if (remoteDeviceDetails.getRoute() == Route.TCOMM) {
                final Device replacementDevice = createDeviceFromDetails(remoteDeviceDetails);
                // Remove comes before add, so at no point does an observer hold both the old entry
                // and the rebuilt one.
                notifyDeviceRemoved(replacementDevice);
                notifyDeviceAdded(replacementDevice);
            }
        }
    };

    /**
     * @param registry all discovered ATV devices should be registered in this <tt>RemoteDeviceRegistry</tt>
     */
    public CloudDeviceDataSource(@Nonnull final RemoteDeviceRegistry registry) {
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(registry);
        // WeakHashMap compares keys by equals, so adding an equal observer twice keeps a single
        // entry. The synchronized wrapper locks on the set itself, and the loops below lock on
        // that same object, as iterating a synchronized set requires.
        this.mObservers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DeviceDataSourceObserver, Boolean>()));
        registry.addRegistryChangeListener(mOnRegistryChangeListener);
    }

    @Nonnull
    private Device createDeviceFromDetails(@Nonnull final RemoteDeviceDetails details) {
        return new ATVCloudDevice(details);
    }

    public void addObserver(@Nonnull final DeviceDataSourceObserver observer) {
        Preconditions.checkNotNull(observer);

        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    @Override
    public ImmutableList<Device> getDevices() {
        // Only TCOMM-routed devices are listed, so an empty registry or one with no TCOMM devices
        // yields an empty immutable list.
        final Collection<RemoteDevice> tcommDevices = mRemoteDeviceRegistry.getAllDevicesByRoute(Route.TCOMM);
        final ImmutableList.Builder<Device> builder = new ImmutableList.Builder<Device>();

        for (final RemoteDevice remoteDevice : tcommDevices) {
            final RemoteDeviceDetails deviceDetails = remoteDevice.getDeviceDetails();
            // Each call builds new ATVCloudDevice objects, so each comes back with the default
            // connected state and an unsuffixed friendly name.
            builder.add(createDeviceFromDetails(deviceDetails));
        }

        return builder.build();
    }

    public void notifyChanged() {
        synchronized (mObservers) {
            // Callbacks run while the set's lock is held, so another thread calling addObserver
            // waits until every observer has been updated.
            for (final DeviceDataSourceObserver observer : mObservers) {
                observer.update(this);
            }
        }
    }

    /**
     * Called only from the registry listener, which checks for the TCOMM route before building the
     * device.
     */
    private void notifyDeviceAdded(@Nonnull final Device device) {
        Preconditions.checkNotNull(device);

        synchronized (mObservers) {
            for (final DeviceDataSourceObserver observer : mObservers) {
                observer.deviceAdded(this, device);
            }
        }
    }

    private void notifyDeviceRemoved(@Nonnull final Device device) {
        Preconditions.checkNotNull(device);

        synchronized (mObservers) {
            for (final DeviceDataSourceObserver observer : mObservers) {
                observer.deviceRemoved(this, device);
            }
        }
    }
}
