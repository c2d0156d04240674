/*
 * Describes a WhisperPlay device to the generic remote-device layer. The key, friendly name and
 * route are derived from a native WhisperLink Device, and the Device itself is kept. Local devices
 * get Route.LOCAL, and all others get Route.WHISPERPLAY. Equality and hash code combine the
 * superclass fields with the native Device, so two details with the same key and name but unequal
 * Device objects are not equal.
 */
package com.amazon.messaging.common.whisperplay;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class WhisperPlayRemoteDeviceDetails extends RemoteDeviceDetails {

    private final Device mNativeDevice;

    public WhisperPlayRemoteDeviceDetails(@Nonnull final Device device) {
        // The helpers are static because they run as arguments to super, before any field is
        // assigned.
        super(RemoteDeviceDetailsHelper.getDeviceKeyForDevice(device), getFriendlyName(device), getRoute(device));
        this.mNativeDevice = device;
    }

    private static String getFriendlyName(final Device device) {
        Preconditions.checkNotNull(device);
        return device.getFriendlyName();
    }

    private static Route getRoute(final Device device) {
        Preconditions.checkNotNull(device);
        return WhisperLinkUtil.isLocalDevice(device) ? Route.LOCAL : Route.WHISPERPLAY;
    }

    /**
     * Returns the underlying WP Device
     * @return non-null
     */
    @Nonnull
    public Device getNativeDevice() {
        return mNativeDevice;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes in super.hashCode() so that it stays consistent with equals, which also requires
        // super.equals.
        return Objects.hashCode(super.hashCode(), mNativeDevice);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        // instanceof makes null and other types return false.
        if (obj instanceof WhisperPlayRemoteDeviceDetails) {
            final WhisperPlayRemoteDeviceDetails other = (WhisperPlayRemoteDeviceDetails) obj;
            isEqual = Objects.equal(this.mNativeDevice, other.mNativeDevice)
                    && super.equals(other);
        }
        return isEqual;
    }
}
