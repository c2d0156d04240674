package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * Compares devices, placing the self device first and then ordering by device name.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(
        value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE",
        justification = "We don't currently need to serialize Device")
public class DeviceListDeviceComparator implements Comparator<Device> {

    @Nonnull private final RemoteDeviceDetailsHelper mRemoteDeviceDetailsHelper;

    /**
     * Constructor
     * @param remoteDeviceDetailsHelper utility class used to access device info
     */
    public DeviceListDeviceComparator(@Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper) {
        this.mRemoteDeviceDetailsHelper = Preconditions.checkNotNull(remoteDeviceDetailsHelper, "helper");
    }

    @Override
    public int compare(final Device left, final Device right) {
        // The self device sorts before every other device, because TRUE is ordered before FALSE.
        // Ties are broken on lowercased friendly names, so "bedroom" sorts before "Kitchen". A
        // null friendly name throws NullPointerException.
        return ComparisonChain.start()
            .compare(
                // sort the self device on top regardless of its name
                mRemoteDeviceDetailsHelper.isReferringToSelfDevice(left),
                mRemoteDeviceDetailsHelper.isReferringToSelfDevice(right),
                Ordering.explicit(Boolean.TRUE, Boolean.FALSE))
            .compare(left.getFriendlyName().toLowerCase(), right.getFriendlyName().toLowerCase())
            .result();
    }
}
