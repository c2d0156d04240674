/*
 * Registers a remote WhisperLink device through a registration delegate by wrapping it in
 * WhisperPlayRemoteDeviceDetails and returning the delegate's RemoteDevice. Null arguments and the
 * local device are rejected up front; any entry point other than DISCOVERY still registers, but
 * first logs a warning and records a profiler warning event.
 */
package com.amazon.messaging.common.whisperplay;

import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.internal.RemoteDeviceRegistrationDelegate;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class WhisperPlayDeviceRegistrationHelper {

    private final RemoteDeviceRegistrationDelegate mRegistrationDelegate;
    private final RemoteDeviceDetailsHelper mRemoteDeviceDetailsHelper;

    public WhisperPlayDeviceRegistrationHelper(@Nonnull RemoteDeviceRegistrationDelegate registrationDelegate,
                                    @Nonnull RemoteDeviceDetailsHelper remoteDeviceDetailsHelper) {
        this.mRegistrationDelegate = Preconditions.checkNotNull(registrationDelegate, "delegate");
        this.mRemoteDeviceDetailsHelper = Preconditions.checkNotNull(remoteDeviceDetailsHelper, "helper");
    }

    @Nonnull
    public RemoteDevice registerWhisperPlayDevice(@Nonnull Device device, @Nonnull RegistrationEntryPoint entryPoint) {
        Preconditions.checkNotNull(device, "device");
        Preconditions.checkNotNull(entryPoint, "entryPoint");
        // Throws IllegalArgumentException when the details helper says the device is this device,
        // so the local device never reaches the delegate.
        Preconditions.checkArgument(!mRemoteDeviceDetailsHelper.isReferringToSelfDevice(device), "Must not invoke this method with local device");

        final RemoteDeviceDetails remoteDeviceDetails = new WhisperPlayRemoteDeviceDetails(device);
        // Only DISCOVERY skips the warning path; DEVICE_PICKER and ACTIVITY_VIEW are not blocked
        // and register exactly like discovery once the warning is recorded.
        if (entryPoint != RegistrationEntryPoint.DISCOVERY) {
            handleUnexpectedEntryPoint(remoteDeviceDetails, device, entryPoint);
        }
        // The returned device comes straight from the delegate, built from the details created
        // above.
        return mRegistrationDelegate.registerDevice(remoteDeviceDetails);
    }

    private void handleUnexpectedEntryPoint(@Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                                            @Nonnull final Device device,
                                            @Nonnull RegistrationEntryPoint entryPoint) {
        DLog.warnf("Registering WP device (%s) from non-discovery entry point (%s)", device, entryPoint);
        // The warning event is keyed by the device key of the details built for this device, so it
        // matches the registered device.
        SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.DEVICE_DETAILS_MISSING, SecondScreenMetrics.SecondScreenPerfEventType.WARNING, remoteDeviceDetails.getDeviceKey());
    }

    public enum RegistrationEntryPoint {
        DISCOVERY,
        DEVICE_PICKER,
        ACTIVITY_VIEW
    }
}
