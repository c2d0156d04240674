package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.whisperlink.devicepicker.android.DeviceDataSource;
import com.amazon.whisperlink.devicepicker.android.DeviceDataSourceObserver;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * A trivial implementation of DeviceDataSource that always returns an immutable list of at most a single device.
 */
public class ConstantDeviceDataSource implements DeviceDataSource {
    @Nonnull private final ImmutableList<Device> mDeviceList;

    /**
     * With no device given, getDevices always returns an empty list.
     */
    public ConstantDeviceDataSource() {
        mDeviceList = ImmutableList.of();
    }

    /**
     * Create a data source that returns just the specified device.
     *
     * @param device a non-null device
     */
    public ConstantDeviceDataSource(@Nonnull final Device device) {
        // A null device throws NullPointerException, so the list never holds a null.
        mDeviceList = ImmutableList.of(Preconditions.checkNotNull(device));
    }

    /**
     * Observers are ignored because the device list is fixed at construction, so no change is ever
     * reported.
     */
    public void addObserver(final DeviceDataSourceObserver obs) {
        // noop
    }

    public void notifyChanged() {
        // noop
    }

    @Override
    public ImmutableList<Device> getDevices() {
        return mDeviceList;
    }
}
