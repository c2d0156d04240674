/*
 * Receives WhisperPlay registrar callbacks and, for devices whose service id matches the
 * configured filter, either registers and connects an added device or disconnects a removed one.
 * The object serves as its own RegistrarCb Thrift processor, so incoming calls land directly on
 * serviceAdded and serviceRemoved. Both pass through isValidCallback on the calling thread, and
 * only valid events are handed to the executor, where the registry work happens. The registration
 * helper, registry, executor and filter are fixed at construction and shared by every queued task.
 */
package com.amazon.messaging.common.discovery.whisperplay;

import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDevice;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.WhisperPlayDeviceRegistrationHelper;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDevice;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * Callback handler of WhisperPlay's registry callback.
 */
public class WhisperPlayRegistrarCallback extends DefaultCallback implements RegistrarCb.Iface {

    /**
     * Used by addDeviceToRegistry to register a discovered device, always with the DISCOVERY entry
     * point.
     */
    private final WhisperPlayDeviceRegistrationHelper mWhisperPlayDeviceRegistrationHelper;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    /**
     * Runs the add and remove work, so the Thrift callback methods return as soon as the task is
     * queued.
     */
    private final ExecutorService mExecutorService;
    /**
     * Its filter value must equal the Description sid exactly for an event to be acted on; it is
     * also written into the add and remove log lines.
     */
    private final WhisperPlaySeedGenerator.WPServiceIdFilter mWPServiceIdFilter;

    /**
     * Constructs the {@link WhisperPlayRegistrarCallback}.
     *
     * @param registrationHelper
     *            {@link WhisperPlayDeviceRegistrationHelper} used to register
     *            WhisperPlay device into {@link RemoteDeviceRegistry}, cannot
     *            be null.
     * @param executorService
     *            {@link ExecutorService} used to make async call on WP service
     *            added or removed, cannot be null.
     * @param filter
     *            {@link WhisperPlaySeedGenerator.WPServiceIdFilter} used to filter out the callback event
     *            from devices non-AIV.
     */
    public WhisperPlayRegistrarCallback(@Nonnull final WhisperPlayDeviceRegistrationHelper registrationHelper,
            @Nonnull final ExecutorService executorService,
            @Nonnull final WhisperPlaySeedGenerator.WPServiceIdFilter filter) {
        // Uses the global registry from RemoteDeviceRegistry.getRegistry(); the package-private
        // constructor lets a registry be passed in instead.
        this(registrationHelper, executorService, filter, RemoteDeviceRegistry.getRegistry());
    }

    @VisibleForTesting
    WhisperPlayRegistrarCallback(@Nonnull final WhisperPlayDeviceRegistrationHelper registrationHelper,
            @Nonnull final ExecutorService executorService,
            @Nonnull final WhisperPlaySeedGenerator.WPServiceIdFilter filter,
            @Nonnull final RemoteDeviceRegistry registry) {
        // Every dependency is checked here, so a null shows up at construction rather than later
        // inside an executor task.
        mWhisperPlayDeviceRegistrationHelper = Preconditions.checkNotNull(registrationHelper, "registrationHelper");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
        mWPServiceIdFilter = Preconditions.checkNotNull(filter, "filter");
        mRemoteDeviceRegistry = Preconditions.checkNotNull(registry, "registry");
    }

    @Override
    public Object getProcessorImpl() {
        //Return the WhisperPlayRegistrarCallback itself as the processor implementation as this
        //callback class will implement the RegistrarCb.Iface
        return this;
    }

    @Override
    public TProcessor createProcessor() {
        // The processor wraps this object as the Iface, so Thrift dispatches registrar events to
        // the methods below.
        return new RegistrarCb.Processor<RegistrarCb.Iface>(this);
    }

    /**
     * Completion events carry no device, so there is nothing to register or disconnect.
     */
    @Override
    public void discoveryComplete(final String explorerId) throws TException {
        //do nothing
    }

    @Override
    public void searchComplete(final String explorerId) throws TException {
        //do nothing
    }

    @Override
    public void serviceAdded(final Device device, final Description desc, final String explorerId) throws TException {
        // Rejected events are only logged and never reach the executor.
        if (isValidCallback(device, desc)) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    DLog.logf("AIV WhisperPlay serivce added to device(UUID = %s) with service id (%s)",
                            device.getUuid(), mWPServiceIdFilter.getFilterValue());
                    addDeviceToRegistry(device);
                }
            });
        }
    }

    @Override
    public void serviceRemoved(final Device device, final Description desc, final String explorerId) throws TException {
        if (isValidCallback(device, desc)) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    DLog.logf("AIV WhisperPlay service removed from device (UUID = %s) and service id (%s)",
                            device.getUuid(), mWPServiceIdFilter.getFilterValue());
                    // The device is found through a key derived from the WhisperLink Device, not
                    // by object identity.
                    RemoteDeviceKey deviceKey = RemoteDeviceDetailsHelper.getDeviceKeyForDevice(device);
                    RemoteDevice remoteDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(deviceKey);
                    // A removal for a device that was never registered is ignored apart from a
                    // warning.
                    if (remoteDevice == null) {
                        DLog.warnf("This device (%s) is not in the registry. Ignore!", deviceKey);
                    } else if (remoteDevice instanceof MetricsReportingRemoteDevice) {
                        //Since we only register WhisperPlay device as a MetricsReportingRemoteDevice, this line should never throw
                        //CCE in run time.
                        MetricsReportingRemoteDevice metricsDevice = (MetricsReportingRemoteDevice) remoteDevice;
                        // The registry entry is a wrapper, so the WhisperPlay device is reached
                        // through getDelegateDevice. It is disconnected but stays in the registry.
                        WhisperPlayRemoteDevice wpRemoteDevice = (WhisperPlayRemoteDevice) metricsDevice.getDelegateDevice();
                        //Disconnect WP device from remote device since it doesn't exist anymore
                        wpRemoteDevice.disconnect();
                    } else {
                        // Any other RemoteDevice type throws inside the executor task, not back to
                        // the Thrift caller.
                        throw new IllegalStateException("Invalid remote device " + remoteDevice);
                    }
                }
            });
        }
    }

    /**
     * The checks run in order: description, then device, then sid. The sid comparison is an exact
     * equals, so with PRIMARY_SCREEN_DEVICES_FILTER ("amzn.aiv") a sid of "amzn.aiv.messaging" is
     * rejected.
     */
    private boolean isValidCallback(@Nullable final Device device, @Nullable final Description desc) {
        boolean isValid = false;

        if (desc == null) {
            DLog.error("Receiving a WP registrar callback with null description. Ignore!");
        } else if (device == null) {
            DLog.error("Receiving a WP registrar callback with null device. Ignore!");
        } else if (!mWPServiceIdFilter.getFilterValue().equals(desc.getSid())) {
            DLog.devf("Received WP registrar callback from non-AIV sid: %s. Ignore!", desc.getSid());
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void addDeviceToRegistry(@Nonnull final Device device) {
        Preconditions.checkNotNull(device);
        // The returned device is used without a null check, so the helper is relied on to return
        // the registered device.
        RemoteDevice addedDevice = mWhisperPlayDeviceRegistrationHelper.registerWhisperPlayDevice(device,
                WhisperPlayDeviceRegistrationHelper.RegistrationEntryPoint.DISCOVERY);
        //At the end of the above method, the remote device should be registered into RemoteDeviceRegistry successfully.
        DLog.logf("Successfully added device (%s) to registry", addedDevice);
        // Connects only when the device is not already connected. A ConnectionException is logged
        // and swallowed, so the device stays registered but unconnected.
        try {
            //Trigger the connection process if not
            if (addedDevice.isConnected()) {
                DLog.logf("device (%s) is already connected", addedDevice);
            } else {
                addedDevice.connect();
                DLog.log("Successfully connected to device");
            }
        } catch (ConnectionException ex) {
            DLog.exceptionf(ex, "Received exception when trying to connect to remote device: %s", addedDevice);
        }
    }

}
