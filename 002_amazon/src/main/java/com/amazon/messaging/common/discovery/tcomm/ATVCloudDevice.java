/*
 * Adapts a remote device's key and name into a Whisperlink Device. It keeps the original string
 * device type id next to the integer type that Device needs, and derives that integer from the
 * string's hashCode. A mutable connected flag starts as true and only changes the friendly name,
 * by appending an offline marker. matchesATVDevice uses the same hash, so a Device built here
 * matches the key it was built from.
 */
package com.amazon.messaging.common.discovery.tcomm;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A TComm device argument encapsulating metadata specific to a device discovered via the cloud.
 */
public class ATVCloudDevice extends Device {

    @VisibleForTesting
    static final String OFFLINE_TEXT = " (offline)";

    private static final long serialVersionUID = -5594334282358102334L;

    private final String mAivDeviceTypeId;
    private boolean mIsConnected;

    public ATVCloudDevice(@Nonnull final RemoteDeviceDetails details) {
        this(details.getDeviceKey(), details.getDeviceName());
    }

    public ATVCloudDevice(@Nonnull final RemoteDeviceKey deviceKey, @Nonnull final String deviceName) {
        // The int type comes from parseDeviceTypeInt, so it is the same value matchesATVDevice
        // computes for this key.
        this(deviceName, deviceKey.getDeviceId(), deviceKey.getDeviceTypeId(), parseDeviceTypeInt(deviceKey));
    }

    @VisibleForTesting
    ATVCloudDevice(@Nonnull final String deviceName, @Nonnull final String deviceId,
            @Nonnull final String deviceTypeId,
            final int deviceTypeIdInt) {
        super(deviceName, deviceId, deviceTypeIdInt);
        this.mAivDeviceTypeId = Preconditions.checkNotNull(deviceTypeId);
        // New instances start connected, so getFriendlyName returns the plain name until
        // setIsConnected(false) is called.
        this.mIsConnected = true;
    }

    public void setIsConnected(final boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    @Override
    public String getFriendlyName() {
        // Example: the name "Living Room" while disconnected is returned as "Living Room
        // (offline)".
        return mIsConnected ? super.getFriendlyName() : super.getFriendlyName() + OFFLINE_TEXT;
    }

    public String getAIVDeviceTypeId() {
        return mAivDeviceTypeId;
    }

    @Override
    public boolean equals(final Object obj) {
        // These overrides bring in no field of this class, so neither the connected flag nor
        // mAivDeviceTypeId takes part in equality or hashing.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public static boolean matchesATVDevice(@Nonnull final Device deviceToCheck, @Nonnull final RemoteDeviceKey deviceKeyToMatch) {
        Preconditions.checkNotNull(deviceToCheck, "deviceToCheck is null");
        Preconditions.checkNotNull(deviceKeyToMatch, "deviceKeyToMatch is null");

        final String deviceId = deviceToCheck.getUuid();
        final int deviceType = deviceToCheck.getDeviceType();
        final int atvDeviceType = parseDeviceTypeInt(deviceKeyToMatch);

        // True only when the key's id equals the device's uuid and the device's integer type
        // equals the hash of the key's type id string.
        return Objects.equal(deviceKeyToMatch.getDeviceId(), deviceId) && Objects.equal(atvDeviceType, deviceType);
    }

    private static int parseDeviceTypeInt(@Nonnull final RemoteDeviceKey deviceKey) {
        // String.hashCode is fixed by the Java language spec, so the same type id gives the same
        // int in every run and process.
        return deviceKey.getDeviceTypeId().hashCode();
    }
}
