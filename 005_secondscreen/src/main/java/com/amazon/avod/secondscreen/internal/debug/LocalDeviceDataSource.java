/*
 * Exposes one fixed device to the device picker, built from a local proxy remote device, and
 * registers that proxy in the remote device registry as a side effect of construction. The proxy
 * is wrapped in a metrics-reporting remote device before it goes into the registry, while the
 * picker-facing Device is built from the proxy's own details, so both carry the same mock
 * identity. getDevices hands back the same one-element list on every call. Observer registration
 * and change notification do nothing because that list never changes.
 */
package com.amazon.avod.secondscreen.internal.debug;

import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDevice;
import com.amazon.avod.messaging.metrics.SecondScreenQoSEventReporterFactory;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.whisperlink.devicepicker.android.DeviceDataSource;
import com.amazon.whisperlink.devicepicker.android.DeviceDataSourceObserver;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A {@link DeviceDataSource} implementation which contains a single "local" proxy device, for dev test purposes.
 */
public class LocalDeviceDataSource implements DeviceDataSource {

    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final Device mDevice;
    private final List<Device> mDeviceList;
    private final LocalProxyATVRemoteDevice mLocalProxyATVRemoteDevice;

    public LocalDeviceDataSource(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        // The public constructor creates a fresh proxy device and takes the reporter factory and
        // metrics context from the process-wide singletons. Tests use the package-private
        // constructor to inject these instead.
        this(remoteDeviceRegistry, new LocalProxyATVRemoteDevice(),
                SecondScreenManager.getInstance().getEventReporterFactory(),
                MetricsContextManager.getInstance());
    }

    @VisibleForTesting
    LocalDeviceDataSource(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final LocalProxyATVRemoteDevice localProxyATVRemoteDevice,
            @Nonnull final SecondScreenQoSEventReporterFactory reporterFactory,
            @Nonnull final MetricsContextManager metricsContextManager) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        mLocalProxyATVRemoteDevice = Preconditions.checkNotNull(localProxyATVRemoteDevice);

        // The Device shown in the picker is built from the proxy's details, so its key matches the
        // device registered below.
        mDevice = new ATVCloudDevice(mLocalProxyATVRemoteDevice.getDeviceDetails());
        // Built once here. getDevices returns this same ArrayList instance, so any caller that
        // modifies it changes what later calls see.
        mDeviceList = Lists.newArrayList(mDevice);

        // The registry receives this wrapper around the proxy, not the bare proxy, so registry
        // lookups by the mock key return the wrapper.
        final RemoteDevice remoteDevice = new MetricsReportingRemoteDevice(localProxyATVRemoteDevice,
                reporterFactory, metricsContextManager);

        // Each new instance registers its own wrapper at construction time.
        mRemoteDeviceRegistry.addRemoteDevice(remoteDevice);
    }

    public void addObserver(final DeviceDataSourceObserver observer) {
        // Not needed for the purposes of the single, static proxy device.
    }

    @Override
    public List<Device> getDevices() {
        return mDeviceList;
    }

    public void notifyChanged() {
        // Not needed for the purposes of the single, static proxy device.
    }
}
