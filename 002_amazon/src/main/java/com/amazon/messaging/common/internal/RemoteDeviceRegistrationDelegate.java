package com.amazon.messaging.common.internal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.amazon.avod.messaging.RemoteDeviceFactory;
import com.amazon.avod.messaging.event.UnknownDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;
import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDevice;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager.MessageDirection;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDevice;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDeviceDetails;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helper class with functions that can register and de-register remote devices.
 */
public class RemoteDeviceRegistrationDelegate {
    /**
     * Set that contains the supported Route.
     */
    private static final EnumSet<Route> SUPPORTED_ROUTES =
            EnumSet.of(Route.TCOMM, Route.WHISPERPLAY, Route.LOCAL);

    /**
     * The registry to getDeviceByDeviceKey(), creation of RemoteDevices for. Cannot be null.
     */
    private final RemoteDeviceRegistry mRegistry;

    /**
     * Factory to be used with new creation of RemoteDevices. Cannot be null.
     */
    private final RemoteDeviceFactory mRemoteDeviceFactory;

    /**
     * Factory to be used with new creation of gossip connection listener
     * when new device is registered. Cannot be null.
     */
    private final GossipConnectionListenerFactory mGossipConnectionListenerFactory;

    /**
     * The companion that report metrics for all devices in this registry delegate. Cannot be null.
     */
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Create an instance of RemoteDeviceRegistrationDelegate.
     *
     * @param registry The registry this delegate will update. Cannot be null.
     * @param remoteDeviceFactory The factory to use to create devices when registering new
     *                            ones. Cannot be null.
     * @param gossipFactory The factory to use to create connection listener for connection change.
     *                      Cannot be null.
     * @param metricsContextManager The companion that report metrics for all devices in this
     *                              registry delegate. Cannot be null.
     */
    public RemoteDeviceRegistrationDelegate(@Nonnull final RemoteDeviceRegistry registry,
                                            @Nonnull final RemoteDeviceFactory remoteDeviceFactory,
                                            @Nonnull final GossipConnectionListenerFactory gossipFactory,
                                            @Nonnull final MetricsContextManager metricsContextManager) {
        // All four collaborators are required; a null one fails construction at once with a
        // NullPointerException, not later on first use.
        mRegistry = checkNotNull(registry);
        mRemoteDeviceFactory = checkNotNull(remoteDeviceFactory);
        mGossipConnectionListenerFactory = checkNotNull(gossipFactory);
        mMetricsContextManager = checkNotNull(metricsContextManager);
    }

    /**
     * Registers devices based on a list of RemoteDeviceDetails.
     *
     * When registering a device, we will create a RemoteDevice for the new RemoteDeviceDetails.
     * When unregistering a device, we will raise an unknown status event for the device
     * and stop the route protocol.
     *
     * @param latestListOfKnownDeviceDetails the list of RemoteDeviceDetails this client
     *                                       think it should know about. Cannot be null.
     * @return All the devices registered.
     */
    @Nonnull
    public Collection<RemoteDevice> reconcileRegistry(@Nonnull final List<RemoteDeviceDetails> latestListOfKnownDeviceDetails) {
        checkNotNull(latestListOfKnownDeviceDetails);

        // This is the registry's contents before this round; step 1 walks this collection while
        // step 2 may add new devices.
        final Collection<RemoteDevice> existingSetOfDevices = mRegistry.getAllDevices();

        // Step 1: De-register any _existing_ devices we don't have in the latest version of
        // the device list.
        for (final RemoteDevice device : existingSetOfDevices) {
            // Local devices are never de-registered here, even when missing from the new list.
            // Membership uses the equals of RemoteDeviceDetails, so a device whose details changed
            // under the same key is de-registered and then found again by key in step 2.
            final RemoteDeviceDetails details = device.getDeviceDetails();
            // If it's not in the new list and it's not a local device, de-register it.
            if (details.getRoute() != Route.LOCAL
                    && !latestListOfKnownDeviceDetails.contains(details)) {
                // This raises an unknown status and, for WhisperPlay, disconnects, but it does not
                // remove the device from the registry.
                deregisterDevice(details.getDeviceKey());
            }
        }

        // Step 2: register all devices for each of the latest version of device list
        for (final RemoteDeviceDetails details : latestListOfKnownDeviceDetails) {
            // Keys already known keep their device, with WhisperPlay ones updated; a duplicate
            // entry in the list finds the device created for the first one.
            registerDevice(details);
        }

        // Read again so the result includes devices added in step 2; devices de-registered in step
        // 1 are still in it, since they were never removed.
        return mRegistry.getAllDevices();
    }

    /**
     * Register a new remote device, based on the RemoteDeviceDetails passed in here.
     * Can be called multiple times if the Remote Device changes in some way.
     * <p>
     * If this RemoteDeviceDetails object has the same device key as an existing
     * Remote Device, that device is kept; a WhisperPlay device is updated with the
     * latest native device.
     *
     * @param targetDetails The details of the RemoteDevice to register. Cannot be null.
     * @return The new RemoteDevice, (as registered), that was created.
     */
    @Nonnull
    public RemoteDevice registerDevice(@Nonnull final RemoteDeviceDetails targetDetails) {
        checkNotNull(targetDetails, "Tried to register new RemoteDevice with null details");
        // Any other route fails with IllegalArgumentException before the registry is read or
        // changed.
        checkArgument(SUPPORTED_ROUTES.contains(targetDetails.getRoute()),
                "Unsupported route: %s", targetDetails.getRoute());

        DLog.devf("Attempting to register new remote device with details %s", targetDetails);

        // Lookup is by device key only; the other fields of targetDetails do not decide whether a
        // new device is created.
        RemoteDevice existingDevice = mRegistry.getDeviceByDeviceKey(targetDetails.getDeviceKey());
        if (existingDevice == null) {
            // The gossip listener is attached before the device enters the registry, so a
            // registered device always has it.
            existingDevice = createNewDeviceWithGossipConnectionListener(targetDetails);
            mRegistry.addRemoteDevice(existingDevice);
        } else {
            DLog.devf("Having a device with same details: %s", existingDevice);

            // For other routes the existing device is returned unchanged and targetDetails is not
            // applied.
            if (targetDetails.getRoute() == Route.WHISPERPLAY) {
                existingDevice = updateWhisperPlayDevice(targetDetails, existingDevice);
            }
        }

        return existingDevice;
    }

    /**
     * Create a new RemoteDevice with details, and add a gossip connection listener to it.
     *
     * @param targetDetails The details of the RemoteDevice to register. Cannot be null.
     * @return The new RemoteDevice, (as registered), that was created.
     */
    @Nonnull
    private RemoteDevice createNewDeviceWithGossipConnectionListener(
            @Nonnull final RemoteDeviceDetails targetDetails) {
        // 1. Create a remote device for existing device details
        final RemoteDevice remoteDevice = mRemoteDeviceFactory.createRemoteDevice(targetDetails);

        // 2. Add connect listener to the device
        final ConnectionListener gossipListener =
                mGossipConnectionListenerFactory.newGossipConnectionListener(remoteDevice);
        remoteDevice.addConnectionListener(gossipListener);
        return remoteDevice;
    }

    /**
     * Update an existing WhisperPlayRemoteDevice with the latest native device.
     *
     * @param targetDetails The details of the RemoteDevice to register. Cannot be null.
     * @param existingDevice The existing remote device. Cannot be null.
     * @return The updated existing device.
     */
    @Nonnull
    private RemoteDevice updateWhisperPlayDevice(
            @Nonnull final RemoteDeviceDetails targetDetails,
            @Nonnull final RemoteDevice existingDevice) {
        // A registered WhisperPlay device must be a MetricsReportingRemoteDevice wrapping a
        // WhisperPlayRemoteDevice; any other shape throws here or at the checkState below and
        // nothing is updated.
        checkArgument(targetDetails instanceof WhisperPlayRemoteDeviceDetails,
                "targetDetails (%s) is not an instance of "
                        + "WhisperPlayRemoteDeviceDetails", targetDetails);
        checkArgument(existingDevice instanceof MetricsReportingRemoteDevice,
                "existingDevice (%s) is not an instance of "
                        + "MetricsReportingRemoteDevice", existingDevice);

        final WhisperPlayRemoteDeviceDetails wpDeviceDetails =
                (WhisperPlayRemoteDeviceDetails) targetDetails;
        final MetricsReportingRemoteDevice metricsRemoteDevice =
                (MetricsReportingRemoteDevice) existingDevice;
        final RemoteDevice internalDevice = metricsRemoteDevice.getDelegateDevice();

        // Update device
        checkState(internalDevice instanceof WhisperPlayRemoteDevice,
                "internalDevice (%s) is not an instance "
                        + "of WhisperPlayRemoteDevice", internalDevice);
        final WhisperPlayRemoteDevice whisperPlayRemoteDevice =
                (WhisperPlayRemoteDevice) internalDevice;
        // Only the native device is swapped; the registered object and its listeners stay the
        // same, and that object is returned.
        whisperPlayRemoteDevice.updateDevice(wpDeviceDetails.getNativeDevice());
        return existingDevice;
    }

    /**
     * De-register an existing remote device. Raises an unknown status event for it and
     * stops the route protocol of a WhisperPlay device.
     *
     * @param targetKey The device key of the target RemoteDevice to de-register. Cannot be null.
     */
    public void deregisterDevice(@Nonnull final RemoteDeviceKey targetKey) {
        checkNotNull(targetKey, "Tried to de-register new RemoteDevice with null details");

        DLog.devf("Attempting to de-register a remote device with details %s", targetKey);

        final RemoteDevice deviceToChangeStatus =
                mRegistry.getDeviceByDeviceKey(targetKey);
        // An unknown key is only logged: no event is raised and no exception is thrown.
        if (null == deviceToChangeStatus) {
            DLog.log("The remote device to remove is not yet in the registry. Ignore!");
        } else {
            final UnknownDeviceStatusEvent unknownStatus =
                    new UnknownDeviceStatusEventBuilder().build();

            // The metrics context is keyed by targetKey and marked INCOMING, with the parameters
            // for an unknown status.
            final MessageContext messageContext =
                    mMetricsContextManager
                            .newMetricsContextBuilderForDevice(targetKey,
                                    MessageDirection.INCOMING)
                            .setParamsForUnknownStatus()
                            .build();

            // The status event is raised for every route; only WhisperPlay devices are also
            // disconnected below, after it.
            deviceToChangeStatus.raiseStatusEvent(unknownStatus, messageContext);

            // stop route protocol.
            if (deviceToChangeStatus.getDeviceDetails().getRoute() == Route.WHISPERPLAY) {
                // The route is taken from the registered device's own details, not from the key
                // passed in.
                checkState(deviceToChangeStatus instanceof MetricsReportingRemoteDevice);
                final MetricsReportingRemoteDevice metricsDevice =
                        (MetricsReportingRemoteDevice) deviceToChangeStatus;
                final RemoteDevice internalDevice = metricsDevice.getDelegateDevice();
                checkState(internalDevice instanceof WhisperPlayRemoteDevice,
                        "internalDevice (%s) is not an instance of WhisperPlayRemoteDevice",
                        internalDevice);
                ((WhisperPlayRemoteDevice) internalDevice).disconnect();
            }
        }
    }

    /**
     * Remove all devices from this registry and reset it.
     *
     * @return All the devices removed.
     */
    public Collection<RemoteDevice> deregisterAndRemoveAllDevices() {
        // Unlike deregisterDevice, this raises no status events and disconnects nothing. The
        // collection returned is the one read before removal.
        final Collection<RemoteDevice> allKnownDevices = mRegistry.getAllDevices();
        for (final RemoteDevice device : allKnownDevices) {
            mRegistry.removeRemoteDevice(device);
        }
        mRegistry.reset();
        return allKnownDevices;
    }
}
