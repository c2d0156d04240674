package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Static methods for examining RemoteDeviceRegistry state.
 */
public class DevicePickerUtils {
    /**
     * "Computes" how many available primary screens there are in the passed-in remote device registry
     * on demand based on the state of the registry.
     * <p>
     * Routes and their meaning:
     * <ul>
     *     <li>LOCAL - never counted.</li>
     *     <li>WHISPERPLAY - counted only when the device is connected.</li>
     *     <li>TCOMM - always counted.</li>
     * </ul>
     *
     * @param remoteDeviceRegistry registry storing info about all devices (including available and unavailable).
     * @return the number of the available primary screens
     */
    public static int computeNumAvailablePrimaryScreens(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        Preconditions.checkNotNull(remoteDeviceRegistry, "remoteDeviceRegistry");

        int numAvailablePrimaryScreens = 0;

        // An empty registry yields zero. For example, one LOCAL, two TCOMM and one disconnected
        // WHISPERPLAY device give 2.
        final Collection<RemoteDevice> devices = remoteDeviceRegistry.getAllDevices();
        for (final RemoteDevice remoteDevice : devices) {
            final Route route = remoteDevice.getDeviceDetails().getRoute();
            // A route other than LOCAL, TCOMM or WHISPERPLAY throws IllegalArgumentException, so
            // any new route must be handled here. A null route throws NullPointerException at the
            // switch.
            switch (route) {
            case LOCAL:
                // no-op
                break;
            // TCOMM devices count whether or not they are connected.
            case TCOMM:
                ++numAvailablePrimaryScreens;
                break;
            case WHISPERPLAY:
                if (remoteDevice.isConnected()) {
                    ++numAvailablePrimaryScreens;
                }
                break;
            default:
                throw new IllegalArgumentException("Unhandled route: " + route);
            }
        }

        DLog.logf("Total number of devices in the registry: %d; number available primary screens: %d",
                devices.size(),
                numAvailablePrimaryScreens);

        return numAvailablePrimaryScreens;
    }
}
