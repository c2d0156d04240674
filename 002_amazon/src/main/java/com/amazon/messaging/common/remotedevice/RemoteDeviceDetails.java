package com.amazon.messaging.common.remotedevice;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Details for a {@link RemoteDevice} that is discoverable via a specific {@link Route}:<br/>
 * its {@link RemoteDeviceKey}, its name and the route.<br/>
 * The {@link #toString} method is user friendly and does not contain the complete list of available details.
 */
@Immutable
public class RemoteDeviceDetails {
    /**
     * Together these form the value identity; the same device found on two routes yields two
     * unequal instances.
     */
    private final RemoteDeviceKey mDeviceKey;
    private final String mDeviceName;
    private final Route mRoute;

    public RemoteDeviceDetails(@Nonnull final RemoteDeviceKey deviceKey, @Nonnull final String deviceName,
            @Nonnull final Route route) {
        this.mDeviceKey = Preconditions.checkNotNull(deviceKey, "deviceKey");
        this.mDeviceName = Preconditions.checkNotNull(deviceName, "deviceName");
        this.mRoute = Preconditions.checkNotNull(route, "route");
    }

    /**
     * A unique device identifier for this {@link RemoteDevice}, not tied to a specific route. Use the deviceId to
     * identify a particular instance of a device.
     * 
     * @return unique identifier for a {@link RemoteDevice}
     */
    @Nonnull
    public String getDeviceId() {
        return mDeviceKey.getDeviceId();
    }

    /**
     * A unique device type identifier for this {@link RemoteDevice}, not tied to a specific route.
     * 
     * @return device type identifier for a {@link RemoteDevice}
     */
    @Nonnull
    public String getDeviceTypeId() {
        return mDeviceKey.getDeviceTypeId();
    }

    /**
     * A {@link RemoteDeviceKey} (device type and device id) for this {@link RemoteDevice}
     * 
     * @return device identifier for a {@link RemoteDevice}
     */
    @Nonnull
    public RemoteDeviceKey getDeviceKey() {
        return this.mDeviceKey;
    }

    /**
     * The plain text name of this device that end users of the device would recognize
     * 
     * @return The human readable name of this {@link RemoteDevice}
     */
    @Nonnull
    public String getDeviceName() {
        return this.mDeviceName;
    }

    /**
     * {@link Route} this RemoteDevice is discovered on originally. Multiple routes for the same remote device
     * correspond to different {@link RemoteDeviceDetails} instances
     * 
     * @return The route this RemoteDevice is discovered on
     */
    @Nonnull
    public Route getRoute() {
        return mRoute;
    }

    /**
     * Returns a human readable representation of the remote device details. This does not include the device name.
     * 
     * @return a string in the form {@code [Device key = <device key>, route = <route>]}
     */
    @Override
    public String toString() {
        return String.format("[Device key = %s, route = %s]", getDeviceKey(), getRoute());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals. Because the name is part of both, a
        // renamed device with the same key and route is a different value.
        return Objects.hashCode(this.mDeviceKey, this.mDeviceName, this.mRoute);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Uses instanceof, so a subclass instance with equal fields compares equal, unlike
        // RemoteDeviceKey, which requires the exact class.
        if (obj instanceof RemoteDeviceDetails) {
            final RemoteDeviceDetails other = (RemoteDeviceDetails) obj;

            if (Objects.equal(this.mDeviceKey, other.mDeviceKey) && Objects.equal(this.mDeviceName, other.mDeviceName)
                    && Objects.equal(this.mRoute, other.mRoute)) {
                result = true;
            }
        }
        return result;
    }
}
