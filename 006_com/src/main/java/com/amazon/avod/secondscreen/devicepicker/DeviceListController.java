/*
 * Opens a list of second-screen devices and passes the device the user picks on to a dispatcher.
 * `initialize` creates a device list button controller and an `OnDeviceSelectedDispatcher` only
 * when the WhisperPlay library is available. `openDeviceList` stores the button model, launch
 * mode, session id and listener, then opens the list. The nested listener sends list callbacks
 * back to this controller, which dispatches the selection and then notifies the listener. Calls
 * must follow the order `initialize`, then `openDeviceList`, before a selection can be handled.
 */
package com.amazon.avod.secondscreen.devicepicker;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.secondscreen.SecondScreenConfigHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.devicepicker.android.DeviceListListener;
import com.amazon.whisperlink.service.Device;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A controller that opens the second screen device list and dispatches the device the user selects from it.
 */
@NotThreadSafe
public class DeviceListController {

    /**
     * Stays null when the library check in `initialize` fails, and that null is exactly what
     * `isDeviceListAvailable` reports.
     */
    @Nullable
    private DeviceListButtonController mDeviceListButtonController = null;

    private final DialogBuilderFactory mDialogBuilderFactory;
    private boolean mIsInitialized;
    private Activity mActivity;
    /**
     * This field and the two below it hold values captured by the latest `openDeviceList` call and
     * read when a device is selected, so each new open overwrites what an earlier one stored.
     */
    private DevicePickerButtonModel mSelectedDevicePickerButtonModel;

    private SecondScreenLaunchContext.LaunchMode mLaunchMode;
    private String mUserWatchSessionId;
    /**
     * Created alongside the button controller, so it is non-null only when the device list is
     * available.
     */
    @Nullable
    private OnDeviceSelectedDispatcher mOnDeviceSelectedDispatcher;
    /**
     * May be null, so every callback to it is guarded by a null check.
     */
    private DevicePickerListener mDevicePickerListener;

    public DeviceListController(@Nonnull final DialogBuilderFactory dialogBuilderFactory) {
        mDialogBuilderFactory =
                Preconditions.checkNotNull(dialogBuilderFactory, "dialogBuilderFactory must not be null.");
        mIsInitialized = false;
    }

    /*
     * Must be called to prepare this DeviceListController before use.
     */
    public void initialize(@Nonnull final Activity activity) {
        // A second call throws `IllegalStateException` instead of replacing the existing
        // controllers.
        Preconditions.checkState(!mIsInitialized, "#initialize cannot be called more than once.");
        mActivity = Preconditions.checkNotNull(activity, "activity must not be null.");

        // When the library is absent, initialization still completes but both controllers stay
        // null, so `openDeviceList` will throw and `destroy` does nothing.
        if (SecondScreenConfigHelper.isWhisperPlayLibraryAvailable(mActivity)) {
            final ATVDeviceListButtonFactory deviceListButtonFactory = new ATVDeviceListButtonFactory();
            mDeviceListButtonController =
                    deviceListButtonFactory.createDeviceListButtonController(
                            mActivity,
                            new DeviceListControllerListListener(this));
            mOnDeviceSelectedDispatcher = new OnDeviceSelectedDispatcher();
        }

        mIsInitialized = true;
    }

    public void destroy() {
        // This guard comes first because `isDeviceListAvailable` throws before initialization, so
        // `destroy` is a no-op when `initialize` was never called.
        if (mIsInitialized) {
            if (isDeviceListAvailable()) {
                mDeviceListButtonController.destroy();
            }
        }
    }

    public boolean isDeviceListAvailable() {
        Preconditions.checkState(mIsInitialized, "#isDeviceListAvailable cannot be called before initialization.");
        return mDeviceListButtonController != null;
    }

    public void openDeviceList(
            @Nonnull final View view,
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel,
            @Nonnull final SecondScreenLaunchContext.LaunchMode launchMode,
            final boolean shouldShowLocalDevice,
            @Nullable final String userWatchSessionId,
            @Nullable final DevicePickerListener devicePickerListener) {
        Preconditions.checkState(mIsInitialized, "#openDeviceList cannot be called before initialization.");
        // Callers should check `isDeviceListAvailable` first, because opening without a button
        // controller throws `IllegalStateException` here.
        Preconditions.checkState(isDeviceListAvailable(), "Attempted to open device list though device list button is unavailable.");

        Preconditions.checkNotNull(view, "view must not be null.");
        mSelectedDevicePickerButtonModel = Preconditions.checkNotNull(
                devicePickerButtonModel, "devicePickerButtonModel must not be null.");
        mLaunchMode = Preconditions.checkNotNull(launchMode, "launchMode must not be null.");
        // A null session id or listener is stored as given, which also clears any listener set by
        // an earlier open.
        mUserWatchSessionId = userWatchSessionId;
        mDevicePickerListener = devicePickerListener;

        DLog.logf("Opening device list %s local device", shouldShowLocalDevice ? "with" : "without");
        mDeviceListButtonController.openDeviceList(view, shouldShowLocalDevice);

        // `onShow` runs only after the open request has been handed to the button controller.
        if (mDevicePickerListener != null) {
            mDevicePickerListener.onShow();
        }
    }

    /**
     * Called upon closing of the DeviceList.
     */
    private void onDeviceListClosed() {
        if (mDevicePickerListener != null) {
            mDevicePickerListener.onHide();
        }
    }

    /**
     * Method defining what to do when a device is selected from a device list.
     * @param selectedDevice The User-selected Device.
     */
    private void onDeviceSelected(@Nonnull final Device selectedDevice) {
        // Throws if a selection arrives before any `openDeviceList` call has stored a button
        // model.
        Preconditions.checkState(
                mSelectedDevicePickerButtonModel != null,
                "Tried to invoke #onDeviceSelected even though there is no selected device picker model "
                        + "(should have been assigned in #openDeviceList).");
        Preconditions.checkState(
                mOnDeviceSelectedDispatcher != null,
                "Tried to invoke #onDeviceSelected even though there is no OnDeviceSelectedDispatcher "
                        + "(should have been assigned in (#initialize).");
        Preconditions.checkNotNull(selectedDevice, "device must not be null.");

        // The dispatcher receives the values stored by the last open, and it runs before the
        // listener hears of the selection.
        mOnDeviceSelectedDispatcher.dispatch(
                mActivity,
                mDialogBuilderFactory,
                selectedDevice,
                mSelectedDevicePickerButtonModel,
                mLaunchMode,
                mUserWatchSessionId);
        if (mDevicePickerListener != null) {
            mDevicePickerListener.onDeviceSelected(selectedDevice);
        }
    }

    /**
     * Static nested class that holds an explicit reference to the controller and turns library
     * list events into calls on it.
     */
    private static class DeviceListControllerListListener implements DeviceListListener {
        final DeviceListController mDeviceListController;

        DeviceListControllerListListener(@Nonnull final DeviceListController deviceListController) {
            mDeviceListController = Preconditions.checkNotNull(deviceListController);
        }

        /** No-op. */
        @Override
        public void onDeviceAvailabilityChanged(final View view, final boolean isAvailable) {}

        /**
         * The device and service lists passed on close are ignored, and only the hide notification
         * is forwarded.
         */
        @Override
        public void onDeviceDialogClose(final View view, final List<Device> devices, final List<String> servicesForUseList) {
            mDeviceListController.onDeviceListClosed();
        }

        /**
         * The service string is dropped, and only the device goes on to the controller's selection
         * handling.
         */
        @Override
        public void onDeviceSelected(final View view, final Device device, final String service) {
            mDeviceListController.onDeviceSelected(device);
        }

        /** No-op. */
        @Override
        public void onDeviceUnselected(final View view, final Device device, final String service) {}

        /** No-op. */
        @Override
        public void onPlayNow(final View view) {}
    }

}
