/*
 * Wraps another device list filter. Any device the wrapped filter rejects is rejected here too.
 * For accepted devices whose key is found in the registry, the registered device's route is
 * appended to the friendly name in parentheses. The filter therefore changes the Device objects it
 * checks, and only the name ever changes, never the accept decision. A name that already contains
 * any route's text is left alone, so filtering the same device again does not stack suffixes.
 */
package com.amazon.avod.secondscreen.internal.debug;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.devicepicker.android.DeviceListFilter;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A decorator implementation of {@link DeviceListFilter} that adds routing information
 * to the name of the devices on output.
 */
public class RouteAddingDeviceListFilter implements DeviceListFilter {
    /**
     * Given a name and a route, e.g. "Kitchen TV" and a route whose text is LOCAL, the template
     * produces "Kitchen TV (LOCAL)".
     */
    private static final String FRIENDLY_NAME_TEMPLATE = "%s (%s)";
    private final RemoteDeviceRegistry mRegistry;
    private final DeviceListFilter mProductionFilter;

    public RouteAddingDeviceListFilter(@Nonnull final RemoteDeviceRegistry registry,
            @Nonnull final DeviceListFilter productionFilter) {
        mRegistry = Preconditions.checkNotNull(registry);
        mProductionFilter = Preconditions.checkNotNull(productionFilter);
    }

    @Override
    public boolean isApplicable(final Device device) {
        // If our "base" filter filters out this device, we're done.
        if (!mProductionFilter.isApplicable(device)) {
            return false;
        }

        // Try and extract devices route
        final RemoteDeviceKey deviceKey = RemoteDeviceDetailsHelper.getDeviceKeyForDevice(device);
        // A device with no registry entry passes through with its name unchanged.
        final RemoteDevice remoteDevice = mRegistry.getDeviceByDeviceKey(deviceKey);

        if (null != remoteDevice) {
            addRouteToDeviceName(device, remoteDevice.getDeviceDetails().getRoute(), FRIENDLY_NAME_TEMPLATE);
        }

        // Accepted whether or not a route was found. The registry lookup affects only the name.
        return true;
    }

    private void addRouteToDeviceName(final Device device, final Route route, final String template) {
        if (!hasRouteInformation(device)) {
            // Fills the template with the route's toString text, the same text that
            // hasRouteInformation searches for.
            device.setFriendlyName(String.format(template, device.getFriendlyName(), route));
        }
    }

    // Detects whether any route name already appears in the device's friendly name.
    private boolean hasRouteInformation(final Device device) {
        // Checks every route constant, not only this device's own. A name that already contains
        // any route's text, including text that is just part of the user-facing name, gets no
        // suffix.
        final Set<Route> allRoutes = EnumSet.allOf(Route.class);
        final String deviceName = device.getFriendlyName();

        for (final Route route : allRoutes) {
            if (deviceName.contains(route.toString())) {
                return true;
            }
        }
        return false;
    }
}
