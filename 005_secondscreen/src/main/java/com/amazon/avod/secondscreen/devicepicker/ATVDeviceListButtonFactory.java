/*
 * Builds and configures device picker buttons for second-screen casting and hands each one back
 * wrapped in a DeviceListButtonController. The public constructor takes the shared registry,
 * config and device-details helper, builds the default cloud data source, connectivity filter,
 * comparator, debug config and local device factory from them, and the test-visible constructor
 * stores these. Each controller request creates a fresh button, gives it the fixed service id, the
 * comparator, the data sources and the filter, then attaches the caller's listener. Two debug
 * config flags decide whether a local proxy data source and a route-adding filter are added.
 */
package com.amazon.avod.secondscreen.devicepicker;

import android.content.Context;

import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.internal.debug.LocalDeviceDataSource;
import com.amazon.avod.secondscreen.internal.debug.RouteAddingDeviceListFilter;
import com.amazon.avod.secondscreen.internal.debug.SecondScreenDebugConfig;
import com.amazon.messaging.common.discovery.tcomm.CloudDeviceDataSource;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.whisperlink.devicepicker.android.DeviceListButton;
import com.amazon.whisperlink.devicepicker.android.DeviceListFilter;
import com.amazon.whisperlink.devicepicker.android.DeviceListListener;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * Creates DeviceListButtons, wrapped in controllers, which applications can use to open the device list dialog.
 */
public class ATVDeviceListButtonFactory {
    @Nonnull private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    @Nonnull private final CloudDeviceDataSource mCloudDeviceDataSource;
    @Nonnull private final DeviceListFilter mDeviceListFilter;
    @Nonnull private final Comparator<Device> mDeviceComparator;
    @Nonnull private final SecondScreenDebugConfig mSecondScreenDebugConfig;
    @Nonnull private final LocalDeviceFactory mLocalDeviceFactory;
    @Nonnull private final String mLocalDeviceFriendlyName;
    @Nonnull private final String mCreateDeviceListButtonTrace;
    @Nonnull private final ImmutableList<String> mServiceIds;

    public ATVDeviceListButtonFactory() {
        this(RemoteDeviceRegistry.getRegistry(), SecondScreenConfig.getInstance(), RemoteDeviceDetailsHelper.getInstance());
    }

    private ATVDeviceListButtonFactory(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                                          @Nonnull final SecondScreenConfig secondScreenConfig,
                                          @Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper) {

        // The cloud data source and the connectivity filter get the same registry instance; the
        // filter throws IllegalStateException for any cloud device it cannot find in its registry.
        this(remoteDeviceRegistry,
                new CloudDeviceDataSource(remoteDeviceRegistry),
                new ConnectivityAwareDeviceListFilter(remoteDeviceRegistry, secondScreenConfig),
                new DeviceListDeviceComparator(remoteDeviceDetailsHelper),
                new SecondScreenDebugConfig(),
                new LocalDeviceFactory(remoteDeviceDetailsHelper));
    }

    @VisibleForTesting
    ATVDeviceListButtonFactory(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                               @Nonnull final CloudDeviceDataSource cloudDeviceDataSource,
                               @Nonnull final DeviceListFilter deviceListFilter,
                               @Nonnull final Comparator<Device> deviceComparator,
                               @Nonnull final SecondScreenDebugConfig secondScreenDebugConfig,
                               @Nonnull final LocalDeviceFactory localDeviceFactory) {
        // Every collaborator is null-checked here, so a missing dependency fails at construction
        // rather than later, when a button is being built.
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        this.mCloudDeviceDataSource = Preconditions.checkNotNull(cloudDeviceDataSource);
        this.mDeviceListFilter = Preconditions.checkNotNull(deviceListFilter);
        this.mDeviceComparator = Preconditions.checkNotNull(deviceComparator);
        this.mSecondScreenDebugConfig = Preconditions.checkNotNull(secondScreenDebugConfig);
        this.mLocalDeviceFactory = Preconditions.checkNotNull(localDeviceFactory);

        this.mLocalDeviceFriendlyName = "This device";
        // Uses the runtime class name, so this class yields "ATVDeviceListButtonFactory: create
        // DeviceListButton" and a subclass would trace under its own name.
        this.mCreateDeviceListButtonTrace = this.getClass().getSimpleName() + ": create DeviceListButton";
        // The same single-entry list is set on every button this factory creates.
        this.mServiceIds = ImmutableList.of("amzn.aiv");
    }

    /**
     * @return a comparator used by the device picker button for sorting devices
     */
    @Nonnull
    public Comparator<Device> getDeviceComparator() {
        return mDeviceComparator;
    }

    /**
     * Creates a device object that represents the device itself from the list of available devices.
     * @return a device definition for the local device
     */
    public @Nonnull Device createLocalDeviceToDisplay() {
        // Each call returns a new device built from the self device key and the fixed friendly
        // name, already marked connected.
        return mLocalDeviceFactory.createLocalDevice(mLocalDeviceFriendlyName);
    }

    /**
     * Create a DeviceListButtonController. The controller helps decouple DeviceListButton from class management.
     * This is the recommended method to retrieve a DeviceListButton.
     *
     * @param context
     *            The context used to create the DeviceListButton.
     * @param deviceListListener receives callbacks from the device picker when selection occurs
     * @return a new controller containing a new DeviceListButton.
     */
    public @Nonnull DeviceListButtonController createDeviceListButtonController(@Nonnull final Context context,
                                                                                @Nonnull final DeviceListListener deviceListListener) {
        Preconditions.checkNotNull(context);

        // The trace times only the DeviceListButton construction, not the configuration calls that
        // follow it.
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, mCreateDeviceListButtonTrace);
        final DeviceListButton deviceListButton = new DeviceListButton(context);
        Profiler.endTrace(traceKey);

        // The button is fully configured with service ids, comparator, data sources and filter
        // before the listener is attached.
        deviceListButton.setServiceIds(mServiceIds);
        deviceListButton.setComparator(mDeviceComparator);
        addDataSources(deviceListButton);
        addDeviceListFilter(deviceListButton);

        deviceListButton.setListener(deviceListListener);

        // The controller owns the button; its destroy() tears the button down, so callers should
        // call it when done.
        return new DeviceListButtonController(deviceListButton);
    }

    /**
     * The cloud source is added to every button; the local proxy source is added only when the
     * debug flag is on, as a new instance per button.
     */
    private void addDataSources(@Nonnull final DeviceListButton deviceListButton) {
        deviceListButton.addDeviceDataSource(mCloudDeviceDataSource);
        if (mSecondScreenDebugConfig.shouldShowLocalProxyDevice()) {
            deviceListButton.addDeviceDataSource(new LocalDeviceDataSource(mRemoteDeviceRegistry));
        }
    }

    private void addDeviceListFilter(@Nonnull final DeviceListButton deviceListButton) {
        deviceListButton.setCustomFilter(mDeviceListFilter);
        // When the debug flag is on, a RouteAddingDeviceListFilter that wraps the normal filter is
        // set after it, so it is the last custom filter given to the button.
        if (mSecondScreenDebugConfig.shouldShowDebugRouteInformation()) {
            deviceListButton.setCustomFilter(new RouteAddingDeviceListFilter(mRemoteDeviceRegistry, mDeviceListFilter));
        }
    }
}
