package com.amazon.avod.secondscreen.devicepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.core.Item;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.messaging.common.whisperplay.WhisperPlayDeviceRegistrationHelper;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Initiates the relevant 2s companion mode actions based on the device the user selected in the device picker.
 */
public class OnDeviceSelectedDispatcher {
    /**
     * All four collaborators are required; the constructor rejects a null for each, so dispatch
     * never has to check them.
     */
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final SecondScreenManager mSecondScreenManager;
    private final RemoteDeviceDetailsHelper mRemoteDeviceDetailsHelper;
    private final CompanionModeLauncher mCompanionModeLauncher;

    /**
     * Constructor using the singleton instances of SecondScreenManager and RemoteDeviceRegistry.
     *
     * @deprecated Prefer {@link #OnDeviceSelectedDispatcher(RemoteDeviceRegistry, SecondScreenManager, RemoteDeviceDetailsHelper,
     *             CompanionModeLauncher)} as it is compatible with ioc frameworks.
     */
    @Deprecated 
    public OnDeviceSelectedDispatcher() {
        // Wires in the shared registry, manager and details helper, but a new
        // CompanionModeLauncher for each dispatcher.
        this(RemoteDeviceRegistry.getRegistry(),
                SecondScreenManager.getInstance(),
                RemoteDeviceDetailsHelper.getInstance(),
                new CompanionModeLauncher());
    }

    /**
     * Creates a new instance of OnDeviceSelectedDispatcher
     */
    public OnDeviceSelectedDispatcher(
            @Nonnull final RemoteDeviceRegistry registry,
            @Nonnull final SecondScreenManager secondScreenManager,
            @Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper,
            @Nonnull final CompanionModeLauncher launcher) {
        // Each argument is checked when the dispatcher is built, so a missing dependency fails
        // here with its label instead of later, during a user's pick.
        mRemoteDeviceRegistry = Preconditions.checkNotNull(registry, "registry");
        mSecondScreenManager = Preconditions.checkNotNull(secondScreenManager, "2sManager");
        mRemoteDeviceDetailsHelper = Preconditions.checkNotNull(remoteDeviceDetailsHelper, "detailsHelper");
        mCompanionModeLauncher = Preconditions.checkNotNull(launcher, "launcher");
    }

    /**
     * Executed when the user selects a remote device from the devicePicker. Launches a new, joined or migrated companion mode session
     * depending on the launch mode.
     *
     * @param dialogBuilderFactory DialogBuilderFactory to use to create dialogs
     *
     * @param device Device selected from the picker
     *
     * @param devicePickerButtonModel Model holding the object we are doing the picker action for, ie movie
     */
    public void dispatch(
            @Nonnull final Activity activity,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final Device device,
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel,
            @Nonnull final SecondScreenLaunchContext.LaunchMode launchMode,
            @Nullable final String userWatchSessionId) {
        // userWatchSessionId is deliberately not checked. It may be null and is only passed on for
        // MIGRATE_SESSION.
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(devicePickerButtonModel);
        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(dialogBuilderFactory);
        Preconditions.checkNotNull(launchMode);

        // This key is used both for the registry lookup and for every launch call. The launcher
        // addresses the device by the key derived from the picked Device, not by the RemoteDevice
        // object.
        final RemoteDeviceKey lookupKey = mRemoteDeviceDetailsHelper.generateDeviceKeyForDevice(device);
        // Register the picked device if it is not yet known to the registry.
        RemoteDevice remoteDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(lookupKey);
        // A device the registry does not know yet is registered through WhisperPlay, tagged with
        // the DEVICE_PICKER entry point. The result is dereferenced right after without a null
        // check, so registration must yield a device.
        if (remoteDevice == null) {
            final WhisperPlayDeviceRegistrationHelper wpDeviceRegistrationHelper = mSecondScreenManager.getWpDeviceRegistrationHelper();
            remoteDevice = wpDeviceRegistrationHelper.registerWhisperPlayDevice(device,
                    WhisperPlayDeviceRegistrationHelper.RegistrationEntryPoint.DEVICE_PICKER);
        }
        final RemoteDeviceDetails deviceDetails = remoteDevice.getDeviceDetails();
        // If there is a connectivity problem when routing to a device over Tcomm, halt and notify the user.
        final Route route = deviceDetails.getRoute();
        // Connectivity is only checked for TCOMM routes. Devices on any other route go straight to
        // launching, whatever their connection state.
        if (route == Route.TCOMM) {
            // This check runs even when the device is connected. It guarantees the later cast in
            // handleOfflineTcommDevice, and turns a mismatch into an IllegalStateException naming
            // the device.
            Preconditions.checkState(remoteDevice instanceof ATVRemoteDevice, "Remote device (%s) is not an ATVRemoteDevice", remoteDevice);
            if (!remoteDevice.isConnected()) {
                handleOfflineTcommDevice(activity, dialogBuilderFactory, remoteDevice);
                // Nothing is launched for an offline TCOMM device; the dialog is the only outcome.
                return;
            }
        }

        // Resume time is read once, at the moment of selection. Start and migrate use it; join
        // does not.
        final int resumeTime = devicePickerButtonModel.getTimeDataSource().getCurrentTime();
        final String refMarker = activity.getResources().getString(R.string.ref_ss_start_companionMode_from_devicePicker);
        final Item item = devicePickerButtonModel.getItem();

        // Launch the appropriate 2s experience based on the launch mode.
        switch (launchMode) {
            case START_SESSION:
                mCompanionModeLauncher.startNewSession(activity, lookupKey, item, resumeTime, refMarker);
                break;
            case JOIN_SESSION:
                mCompanionModeLauncher.joinExistingSession(activity, lookupKey, item, refMarker);
                break;
            // Unlike the other two calls, this one takes the item before the device key.
            case MIGRATE_SESSION:
                mCompanionModeLauncher.migrateExistingSession(activity, item, lookupKey, resumeTime, userWatchSessionId, refMarker);
                break;
            // This is reached only after registration and the offline check. So an UNKNOWN mode
            // can still register a new device or show the offline dialog before it throws.
            case UNKNOWN:
                throw new IllegalArgumentException("Invalid launch mode");
            // Any other launch mode does nothing.
            default:
                break;
        }
    }

    /**
     * Used when user chooses to play a movie using a tcomm device and that device is not connected.
     */
    private void handleOfflineTcommDevice(
            @Nonnull final Activity activity,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final RemoteDevice remoteDevice) {
        // Cannot fail: dispatch verified this before calling.
        final ATVRemoteDevice atvRemoteDevice = (ATVRemoteDevice) remoteDevice;

        // Display an overlay error message indicating that the device is turned off.
        showDeviceOfflineDialog(activity, dialogBuilderFactory, atvRemoteDevice);
    }

    /**
     * Show the dialog to inform the customer that a 2nd Screen device selected by the user is powered off or the Amazon Instant Video app is
     * closed.
     */
    private void showDeviceOfflineDialog(
            @Nonnull final Activity activity,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final ATVRemoteDevice atvRemoteDevice) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(dialogBuilderFactory);
        Preconditions.checkNotNull(atvRemoteDevice);

        final Resources resources = activity.getResources();
        final String deviceName = atvRemoteDevice.getDeviceDetails().getDeviceName();

        final String title;
        final String message;

        // The device feature picks which pair of strings is shown. Both messages are formatted
        // with the device's name.
        if (atvRemoteDevice.supportsFeature(ATVRemoteDevice.DeviceFeature.DEVICE_ONLY_REQUIRES_POWER_ON_TO_FLING)) {
            // The selected device was powered off.
            title = resources.getString(R.string.secondscreen_offline_device_requires_power_on_title);
            message = resources.getString(R.string.secondscreen_offline_device_requires_power_on_message, deviceName);
        } else {
            // The Amazon Instant Video app on the selected device was offline. The app needs to be opened.
            title = resources.getString(R.string.secondscreen_offline_device_aiv_app_needs_to_be_opened_title);
            message = resources.getString(R.string.secondscreen_offline_device_aiv_app_needs_to_be_opened_message, deviceName);
        }

        // The only button dismisses the dialog; no retry or launch follows.
        final AlertDialog errorDialog = dialogBuilderFactory.newBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setAcceptButtonText(R.string.ok)
                .setAcceptAction(new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();

        errorDialog.show();
    }
}
