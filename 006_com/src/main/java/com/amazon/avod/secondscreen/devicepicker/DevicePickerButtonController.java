package com.amazon.avod.secondscreen.devicepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.config.UserConfig.DisableSimpleDialogPref;
import com.amazon.avod.config.UserConfig.Key;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext.LaunchMode;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.secondscreen.devicepicker.internal.DevicePickerButtonVisibilityController;
import com.amazon.avod.secondscreen.devicepicker.internal.RemotePlaybackAwareDevicePickerButtonVisibilityController;
import com.amazon.avod.secondscreen.devicepicker.internal.SecondScreenWhisperCachePublisher;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.secondscreen.util.uiproxy.RemoteDeviceRegistryClientProxy;
import com.amazon.avod.secondscreen.whispercache.SecondScreenWhisperCacheSubEntryPoint;
import com.amazon.avod.secondscreen.whispercache.WhisperCacheDeviceFilter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDeviceDetails;
import com.amazon.whisperlink.service.Device;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The main coordinator between UI and pure java reactive logic. It handles all connection logic with
 * {@link RemoteDeviceRegistry} and spawns device picker windows. It is responsible for listening
 * to remote device registry events and updating the views/controlling their visibility at the right
 * time. This class also tracks and controls the lifecycle of created {@link Dialog}s.
 */
public class DevicePickerButtonController {

    /**
     * These constants name the boolean arguments used for shouldShowLocalDevice, so call sites
     * read as visible or hidden.
     */
    public static final boolean LOCAL_DEVICE_VISIBLE = true;
    public static final boolean LOCAL_DEVICE_HIDDEN = false;
    private final Activity mActivity;
    private final UserConfig mUserConfig;
    private final RemoteDeviceRegistryClientProxy mRemoteDeviceRegistryProxy;
    private final ATVDeviceListButtonFactory mATVDeviceListButtonFactory;
    private final LayoutInflater mLayoutInflater;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final OnDeviceSelectedDispatcher mOnDeviceSelectedDispatcher;
    private final DeviceListController mDeviceListController;
    private final DevicePickerButtonVisibilityController mVisibilityController;
    private final LaunchMode mLaunchMode;
    private final SecondScreenWhisperCachePublisher mWhisperCachePublisher;

    /**
     * (Optional) Set a listener to be notified when the Device Picker appears or is dismissed.
     */
    @Nullable
    private DevicePickerListener mDevicePickerListener;

    /**
     * Indicates if local device entry should be visible or not in the list.
     */
    private final boolean mShouldShowLocalDevice;

    /**
     * Id of the current user watch session.
     */
    private final String mUserWatchSessionId;

    /**
     * Only AIV picker dialogs are added, in configureAndShowAivDevicePickerDialog. Onboarding
     * dialogs are never tracked. Entries are not removed when a dialog is dismissed, only when
     * cleanUp clears the list.
     */
    private List<Dialog> mDialogTracker;

    private DevicePickerButtonController(
            @Nonnull final Activity activity,
            @Nonnull final UserConfig userConfig,
            @Nonnull final RemoteDeviceRegistryClientProxy registry,
            @Nonnull final ATVDeviceListButtonFactory atvDeviceListButtonFactory,
            @Nonnull final LayoutInflater layoutInflater,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final OnDeviceSelectedDispatcher dispatcher,
            @Nonnull final DeviceListController deviceListController,
            @Nonnull final DevicePickerButtonVisibilityController visibilityController,
            @Nonnull final LaunchMode launchMode,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final ExecutorService executorService,
            @Nonnull final SecondScreenConfig secondScreenConfig,
            final boolean shouldShowLocalDevice,
            @Nullable final String userWatchSessionId) {
        // The whisper cache publisher and its device filter are built from the same
        // SecondScreenConfig, so both see the same settings.
        this(activity,
                userConfig,
                registry,
                atvDeviceListButtonFactory,
                layoutInflater,
                dialogBuilderFactory,
                dispatcher,
                deviceListController,
                visibilityController,
                launchMode,
                new SecondScreenWhisperCachePublisher(metricsContextManager,
                        executorService,
                        new WhisperCacheDeviceFilter(secondScreenConfig),
                        secondScreenConfig),
                shouldShowLocalDevice,
                userWatchSessionId);
    }

    /**
     * Builds a {@link DevicePickerButtonController}.
     * @see DevicePickerButtonControllerFactory
     */
    @VisibleForTesting
    DevicePickerButtonController(
            @Nonnull final Activity activity,
            @Nonnull final UserConfig userConfig,
            @Nonnull final RemoteDeviceRegistryClientProxy registry,
            @Nonnull final ATVDeviceListButtonFactory atvDeviceListButtonFactory,
            @Nonnull final LayoutInflater layoutInflater,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final OnDeviceSelectedDispatcher dispatcher,
            @Nonnull final DeviceListController deviceListController,
            @Nonnull final DevicePickerButtonVisibilityController visibilityController,
            @Nonnull final LaunchMode launchMode,
            @Nonnull final SecondScreenWhisperCachePublisher whisperCachePublisher,
            final boolean shouldShowLocalDevice,
            @Nullable String userWatchSessionId) {
        mActivity = Preconditions.checkNotNull(activity);
        mUserConfig = Preconditions.checkNotNull(userConfig);
        mRemoteDeviceRegistryProxy = Preconditions.checkNotNull(registry);
        mLayoutInflater = Preconditions.checkNotNull(layoutInflater);
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory);
        mOnDeviceSelectedDispatcher = Preconditions.checkNotNull(dispatcher);
        mDeviceListController = Preconditions.checkNotNull(deviceListController);
        mVisibilityController = Preconditions.checkNotNull(visibilityController);
        mLaunchMode = Preconditions.checkNotNull(launchMode);
        mWhisperCachePublisher = Preconditions.checkNotNull(whisperCachePublisher);
        mShouldShowLocalDevice = shouldShowLocalDevice;
        mUserWatchSessionId = userWatchSessionId;
        // The tracker starts empty, so cleanUp is safe to call before any dialog has been shown.
        mDialogTracker = Lists.newLinkedList();
        mATVDeviceListButtonFactory = Preconditions.checkNotNull(atvDeviceListButtonFactory);
    }


    /**
     * Sends a "WhisperCache" event for the given item to the active devices.
     * @param item The item to be played.
     * @param subEntryPoint The sub entry point indicating the context the caller is in.
     */
    public void signalSecondScreenWhisperCache(@Nonnull final Item item,
            @Nonnull final SecondScreenWhisperCacheSubEntryPoint subEntryPoint) {
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(subEntryPoint, "subEntryPoint");
        // Only devices that are active at the time of the call receive the event. The session id
        // is passed through even when it is null.
        mWhisperCachePublisher.whisperCacheInForeground(
                mRemoteDeviceRegistryProxy.getActiveDevices(),
                item,
                subEntryPoint,
                mUserWatchSessionId);
    }


    /**
     * Initializes the view and connects it with its model.
     *
     * Analytics are bound with the model of a view. Having the view placed on multiple screens should not be a problem.
     *
     * @param view View to be registered.
     * @param devicePickerButtonModel Model used for analytics.
     */
    public void registerViewWithModel(@Nonnull final View view,
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(devicePickerButtonModel);
        // The ref marker is set on the view before the click listener is attached, so clickstream
        // reporting can read it from the view.
        RefMarkerUtils.setRefMarker(view, devicePickerButtonModel.getRefMarker());
        view.setOnClickListener(getClicksStreamOnClickListener(devicePickerButtonModel));
        AccessibilityUtils.setDescription(view, R.string.description_ss_tap_to_pick_device);
        // Visibility control is handed over last, after the click, analytics and accessibility
        // setup are in place.
        mVisibilityController.registerViewWithModel(view, devicePickerButtonModel);
    }

    /**
     * Passing null removes the listener. Every callback site checks for null before calling it.
     */
    public void setDevicePickerListener(@Nullable final DevicePickerListener devicePickerListener) {
        mDevicePickerListener = devicePickerListener;
    }

    /**
     * Dismisses tracked dialogs and releases the visibility controller and registry proxy.
     */
    public void cleanUp() {
        mVisibilityController.destroy();
        // Dialogs are dismissed before the proxy is destroyed. Their dismiss handlers remove
        // registry listeners from that proxy.
        for (final Dialog dialog : mDialogTracker) {
            dialog.dismiss();
        }
        mDialogTracker.clear();
        // Only this controller's proxy is destroyed. The registry it wraps is passed in from
        // outside and is left alone.
        mRemoteDeviceRegistryProxy.destroy();
    }

    /**
     * Returns a {@link OnClickListener} wrapped by {@link Clickstream}.
     * @param devicePickerButtonModel The button model used to collect analytics.
     * @return A {@link OnClickListener} from {@link #getOnClickListener(DevicePickerButtonModel)},
     *         wrapped by {@link Clickstream}.
     */
    private OnClickListener getClicksStreamOnClickListener(
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        // The Clickstream wrapper records the click. The wrapped listener opens the picker.
        return Clickstream.newOnClickListener(getOnClickListener(devicePickerButtonModel));
    }

    /**
     * Returns an {@link OnClickListener} that takes as parameter {@link DevicePickerButtonModel}
     * which provides refMarker with every click action.
     * @param devicePickerButtonModel The button model to be used to discover available devices.
     * @return A {@link OnClickListener}.
     */
    @VisibleForTesting
    OnClickListener getOnClickListener(@Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                tryToDisplayDevicePicker(view, devicePickerButtonModel);
            }
        };
        return onClickListener;
    }

    /**
     * Called from a button decorated with {@link OnClickListener}. Discovers available devices and
     * displays them in a window.
     * @param view The button view on which the event occurred.
     * @param devicePickerButtonModel The button model to be used to discover available devices.
     */
    private void tryToDisplayDevicePicker(@Nonnull final View view,
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        Preconditions.checkNotNull(view, "view must not be null.");
        Preconditions.checkNotNull(devicePickerButtonModel, "devicePickerButtonModel must not be null.");
        // The preference is stored as NEVER_SHOW before the onboarding dialog appears, so it is
        // shown at most once, even if the user cancels it. This also matters for
        // OnboardingDialogContinueAction: when it calls back into this method, the first branch no
        // longer matches, and the flow moves on to a real device picker instead of looping on
        // onboarding.
        if (!mUserConfig.isSimpleDialogDisabled(Key.SECOND_SCREEN_ON_BOARDING_PREF)) {
            mUserConfig.setEnumValue(DisableSimpleDialogPref.class,
                    Key.SECOND_SCREEN_ON_BOARDING_PREF,
                    DisableSimpleDialogPref.NEVER_SHOW);
            displaySecondScreenOnBoardingDialog(devicePickerButtonModel);
        } else if (mDeviceListController.isDeviceListAvailable()) {
            // When the device list controller reports that its list is available, it takes over
            // the picker. Otherwise the in-app dialog below is used.
            tryToDisplayWpDevicePicker(view, devicePickerButtonModel);
        } else {
            displayAivDevicePicker(devicePickerButtonModel);
        }
    }

    /**
     * Tries to spawn a WP device picker.
     * @param view the view of the button that has been clicked.
     * @param devicePickerButtonModel the model that encapsulates logic to be performed when a user
     * selects a device.
     */
    private void tryToDisplayWpDevicePicker(@Nonnull final View view,
            @Nonnull DevicePickerButtonModel devicePickerButtonModel) {
        Preconditions.checkNotNull(view, "view must not be null.");
        Preconditions.checkNotNull(devicePickerButtonModel, "devicePickerButtonModel must not be null.");
        mDeviceListController.openDeviceList(view,
                devicePickerButtonModel,
                mLaunchMode,
                mShouldShowLocalDevice,
                mUserWatchSessionId,
                mDevicePickerListener);
    }

    /**
     * Creates the AIV-hosted device picker dialog, then configures and shows it.
     * @param devicePickerButtonModel model to be used to discover available devices.
     */
    private void displayAivDevicePicker(@Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        // This is inflated without a parent because the dialog builder becomes its container.
        final View contentView = mLayoutInflater.inflate(R.layout.ss_devicepicker, null);
        final Dialog dialog = mDialogBuilderFactory.newBuilder(mActivity)
                .setView(contentView)
                .create();
        // R.id.deviceList must name a ListView inside ss_devicepicker.
        this.configureAndShowAivDevicePickerDialog(devicePickerButtonModel, dialog, contentView, R.id.deviceList);
    }

    /**
     * Shows an onboarding dialog. After the dialog has been acknowledged, reveal
     * a device picker.
     * @param devicePickerButtonModel model to be used to discover available devices.
     */
    private void displaySecondScreenOnBoardingDialog(
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        final View contentView = mLayoutInflater.inflate(R.layout.ss_onboarding, null);
        final DialogClickAction continueAction = new OnboardingDialogContinueAction(contentView,
                devicePickerButtonModel);
        // Compact screens get an extra cancel button. On other screens, continue is the only
        // button.
        final boolean isCompactDevice = mActivity.getResources().getBoolean(R.bool.is_sw360dp_device);
        final AlertDialog dialog;
        // Both branches require the user to acknowledge the dialog.
        if (isCompactDevice) {
            dialog = mDialogBuilderFactory.newBuilder(mActivity)
                    .setTitle(R.string.secondscreen_on_boarding_title)
                    .setView(contentView)
                    .setUserMustAcknowledge()
                    .setAcceptButtonText(R.string.continue_label)
                    .setAcceptAction(continueAction)
                    .setCancelButtonText(R.string.cancel)
                    .create();
        } else {
            dialog = mDialogBuilderFactory.newBuilder(mActivity)
                    .setTitle(R.string.secondscreen_on_boarding_title)
                    .setView(contentView)
                    .setUserMustAcknowledge()
                    .setAcceptButtonText(R.string.continue_label)
                    .setAcceptAction(continueAction)
                    .create();
        }

        dialog.show();
    }

    /**
     * Configures and shows the AIV-hosted device picker dialog.
     * In particular:
     *
     * <ul>
     * <li>Sets the available device entries.</li>
     * <li>Sets the behavior that happens when user selects a device.</li>
     * <li>Registers for change updates from the registry while the dialog is visible.</li>
     * <li>Starts listening for taps events.</li>
     * </ul>
     *
     * @param devicePickerButtonModel Model used to discover available devices..
     * @param dialog A dialog that has already been created and dressed to display available devices.
     * @param contentView The contents of the dialog.
     * @param deviceListResId the view id of the list view to display available devices.
     */
    private void configureAndShowAivDevicePickerDialog(
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel,
            @Nonnull final Dialog dialog,
            @Nonnull final View contentView,
            final int deviceListResId) {
        Preconditions.checkNotNull(devicePickerButtonModel);
        Preconditions.checkNotNull(dialog);
        Preconditions.checkNotNull(contentView);
        // The list is built fresh from the registry each time the picker opens.
        final List<Device> devices = createListDevicesFromRegistry();

        // The list is sorted once here with the factory's comparator. Afterwards, only additions
        // re-sort it.
        final Comparator<Device> deviceComparator = mATVDeviceListButtonFactory.getDeviceComparator();
        Collections.sort(devices, deviceComparator);
        // ArrayAdapter keeps the list it is given as its backing store. When the registry listener
        // adds, removes or sorts through the adapter, it also changes `devices`. That is why the
        // tap handler can index `devices` with the clicked position and get the row the user saw.
        final ArrayAdapter<Device> adapter = new DeviceAdapter(mActivity, deviceListResId, devices, mLayoutInflater);
        final RegistryChangeListener registryChangeListener = new DeviceAdapterRegistryChangeListener(adapter,
                deviceComparator);
        // Start observing registry changes.
        mRemoteDeviceRegistryProxy.addRegistryChangeListener(registryChangeListener);
        // The dismiss handler is attached before the dialog is shown, so every way of closing the
        // picker unregisters the registry listener and reports onHide.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(@Nonnull final DialogInterface dialog) {
                // Clearing the adapter also empties `devices`, the list it shares.
                adapter.clear();
                // Stop observing registry changes since now the dialog is being dismissed.
                mRemoteDeviceRegistryProxy.removeRegistryChangeListener(registryChangeListener);
                // Notify the device picker listener that the device picker has been hidden.
                if (mDevicePickerListener != null) {
                    mDevicePickerListener.onHide();
                }
            }
        });

        // The list is looked up inside the inflated ss_devicepicker content. If the id is missing,
        // the call fails immediately instead of showing an empty dialog.
        final ListView listView = (ListView) contentView.findViewById(deviceListResId);
        Preconditions.checkState(listView != null, "Could not find view with id = %d", deviceListResId);
        listView.setAdapter(adapter);

        // Start observing user taps.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@Nonnull final AdapterView<?> parent,
                    @Nonnull final View view,
                    final int position,
                    final long id) {
                // Stop observing taps.
                dialog.dismiss();
                // Dispatch the device that user selected.
                final Device selectedDevice = devices.get(position);
                // The selection is dispatched with this controller's launch mode and session id,
                // and only then is the listener told.
                dispatchSelectedDevice(selectedDevice, devicePickerButtonModel);
                if (mDevicePickerListener != null) {
                    mDevicePickerListener.onDeviceSelected(selectedDevice);
                }
            }
        });
        // onShow is reported only after show() returns, and only if a listener is set at that
        // moment. A listener set later receives onHide but not onShow.
        dialog.show();
        // Notify the device picker listener once the dialog has been shown.
        if (mDevicePickerListener != null) {
            mDevicePickerListener.onShow();
        }
        // The dialog is tracked so that cleanUp can dismiss it if the activity goes away while the
        // picker is open.
        mDialogTracker.add(dialog);
    }

    /**
     * Pulls device information from the {@link RemoteDeviceRegistry} and converts it to a list
     * of {@link Device}s.
     * @return A list of {@link Device}s.
     */
    @Nonnull
    private List<Device> createListDevicesFromRegistry() {
        final List<Device> devices = Lists.newArrayList();
        final Collection<RemoteDevice> allDevices = mRemoteDeviceRegistryProxy.getAllDevices();
        for (final RemoteDevice device : allDevices) {
            final RemoteDeviceDetails details = device.getDeviceDetails();
            final Route route = details.getRoute();
            // Each route becomes a displayable Device in its own way. A route this switch does not
            // know throws IllegalStateException and stops the picker from opening. A null route
            // throws NullPointerException, because a switch on a null enum fails.
            switch (route) {
                case LOCAL:
                    // The local device is never taken from the registry entry. When shown, it is
                    // replaced by the factory's own local entry. When hidden, it is dropped
                    // entirely.
                    if (mShouldShowLocalDevice) {
                        devices.add(mATVDeviceListButtonFactory.createLocalDeviceToDisplay());
                    }
                    break;
                case TCOMM:
                    final ATVCloudDevice cloudDevice = new ATVCloudDevice(details);
                    // Cloud devices carry a connection flag that the registry listener later flips
                    // in place. It starts from the device's connection state at the moment the
                    // list is built.
                    cloudDevice.setIsConnected(device.isConnected());
                    devices.add(cloudDevice);
                    break;
                case WHISPERPLAY:
                    // This relies on WHISPERPLAY entries always carrying
                    // WhisperPlayRemoteDeviceDetails; any other details type throws
                    // ClassCastException here.
                    final WhisperPlayRemoteDeviceDetails wpDetails = (WhisperPlayRemoteDeviceDetails) details;
                    devices.add(wpDetails.getNativeDevice());
                    break;
                default:
                    throw new IllegalStateException(String.format("Route %s is unhandled", route));
            }
        }
        return devices;
    }

    /**
     * Signals an action depending on the selected device. For example, if the device is an ATV the playback
     * handler will be signaled.
     * @param device the discovered device.
     * @param devicePickerButtonModel the button model that carries out the action to be performed on this device.
     */
    private void dispatchSelectedDevice(@Nonnull final Device device,
                                        @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(devicePickerButtonModel);
        mOnDeviceSelectedDispatcher.dispatch(mActivity,
                mDialogBuilderFactory,
                device,
                devicePickerButtonModel,
                mLaunchMode,
                mUserWatchSessionId);
    }

    /**
     * A {@link DialogClickAction} called when a user wants to continue past
     * the onboarding screen. It collects analytics and continues with the normal flow of
     * opening device picker.
     *
     */
    @VisibleForTesting
    class OnboardingDialogContinueAction implements DialogClickAction {

        final View mView;
        final DevicePickerButtonModel mDevicePickerButtonModel;

        /**
         * Creates a new {@link OnboardingDialogContinueAction}.
         * @param view The view that triggers {@link #executeAction(DialogInterface)}.
         * @param devicePickerButtonModel The button model with an assigned refMarker used
         *                                to discover available devices.
         */
        OnboardingDialogContinueAction(@Nonnull final View view,
                                       @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
            mView = Preconditions.checkNotNull(view);
            mDevicePickerButtonModel = Preconditions.checkNotNull(devicePickerButtonModel);
        }

        /**
         * This runs only when the user accepts onboarding. Cancelling skips both the report and
         * the picker.
         */
        @Override
        public void executeAction(final DialogInterface dialogInterface) {
            // The click on continue is reported as a page touch before the picker opens. If the
            // report fails, the picker does not open.
            final String refMarker = mActivity.getString(R.string.ref_ss_onboarding_continue_button);
            Clickstream.newEvent()
                    .withRefMarker(refMarker)
                    .withHitType(HitType.PAGE_TOUCH)
                    .getPageInfoFromContext(mActivity)
                    .report();
            // The onboarding preference has been stored, so this now proceeds to a device picker.
            tryToDisplayDevicePicker(mView, mDevicePickerButtonModel);
        }
    }

    /**
     * An {@link RegistryChangeListener} that synchronizes registry {@link Route#TCOMM} updates with a {@link ArrayAdapter}.
     *
     */
    @VisibleForTesting
    static class DeviceAdapterRegistryChangeListener implements RegistryChangeListener {

        private final ArrayAdapter<Device> mAdapter;
        private final Comparator<Device> mDeviceComparator;

        /**
         * Create a new {@link DeviceAdapterRegistryChangeListener}.
         * @param adapter The backing adapter that needs updating according to updates from the registry.
         * @param deviceComparator The comparator used to sort devices in the list.
         */
        public DeviceAdapterRegistryChangeListener(@Nonnull final ArrayAdapter<Device> adapter,
                @Nonnull final Comparator<Device> deviceComparator) {
            mAdapter = Preconditions.checkNotNull(adapter);
            mDeviceComparator = Preconditions.checkNotNull(deviceComparator);
        }

        @Override
        public void onDeviceLost(@Nonnull final RemoteDeviceDetails details) {
            // Only TCOMM updates are mirrored. Local and WhisperPlay rows stay as they were when
            // the dialog opened. A lost device that is not in the list is only logged.
            if (details.getRoute() == Route.TCOMM) {
                final ATVCloudDevice matchingATVCloudDevice = findATVCloudDevice(details.getDeviceKey());
                if (matchingATVCloudDevice != null) {
                    DLog.devf("Removing %s", details);
                    mAdapter.remove(matchingATVCloudDevice);
                } else {
                    DLog.warnf("Could not find %s in the picker. Nothing to remove", details);
                }
            }
        }

        @Override
        public void onDeviceFound(@Nonnull final RemoteDeviceDetails details) {
            // Devices are added from onDeviceActivityStatusChange instead.
        }

        @Override
        public void onDeviceActivityStatusChange(@Nonnull final RemoteDeviceDetails details,
                boolean isActive) {
            if (details.getRoute() == Route.TCOMM) {
                final ATVCloudDevice matchingATVCloudDevice = findATVCloudDevice(details.getDeviceKey());
                if (matchingATVCloudDevice != null) {
                    DLog.devf("Device %s changed in status. isConnected = %s", details, isActive);
                    matchingATVCloudDevice.setIsConnected(isActive);
                    // The item was changed in place, which the adapter cannot detect, so the
                    // redraw has to be requested explicitly. The order is not re-sorted here.
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An unknown cloud device is added here, whether isActive is true or false. An
                    // inactive one appears in the list marked as not connected.
                    onDeviceFoundInner(details, isActive);
                }
            }
        }

        /**
         * Adds one cloud device with the given connection state and keeps the list sorted.
         */
        private void onDeviceFoundInner(@Nonnull final RemoteDeviceDetails details, final boolean isActive) {
            // Automatic notification is turned off so that add() does not redraw the list before
            // the sort. notifyDataSetChanged on ArrayAdapter turns automatic notification back on,
            // so a later remove() in onDeviceLost still refreshes the list by itself.
            mAdapter.setNotifyOnChange(false); // We will notify manually at the end.
            final ATVCloudDevice cloudDevice = new ATVCloudDevice(details);
            cloudDevice.setIsConnected(isActive);
            mAdapter.add(cloudDevice);
            mAdapter.sort(mDeviceComparator);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Will return the first {@link ATVCloudDevice} in the adapter dataset whose {@link RemoteDeviceKey}
         * matches the one provided.
         * @param deviceKey The device key to search for.
         * @return An instance of the {@link ATVCloudDevice} with that {@link RemoteDeviceKey}. Returns null
         * if it wasn't found.
         */
        @Nullable
        private ATVCloudDevice findATVCloudDevice(@Nonnull final RemoteDeviceKey deviceKey) {
            // This is a linear scan in display order. If two entries share a key, only the first
            // is updated or removed. Rows that do not come back as ATVCloudDevice are skipped, so
            // they never match.
            for (int position = 0; position < mAdapter.getCount(); ++position) {
                final ATVCloudDevice atvCloudDevice = CastUtils.castTo(mAdapter.getItem(position), ATVCloudDevice.class);
                if (atvCloudDevice != null && ATVCloudDevice.matchesATVDevice(atvCloudDevice, deviceKey)) {
                    return atvCloudDevice;
                }
            }
            return null;
        }
    }

    /**
     * Implementation of an {@link ArrayAdapter} designed to model presentation logic by inflating
     * a device list item.
     * <br/>
     * It is assumed the layout resource has a text view with id {@link R.id#deviceName}.
     */
    @VisibleForTesting
    static class DeviceAdapter extends ArrayAdapter<Device> {

        private final LayoutInflater mInflater;

        /**
         * Creates a new {@link ArrayAdapter} that given a {@link List} of {@link Device}s, paints
         * them in a list.
         * @param context context.
         * @param textViewResourceId The resource ID for a view.
         * @param objects dataset containing the {@link Device}s.
         * @param layoutInflater {@link LayoutInflater} instance.
         */
        public DeviceAdapter(final Context context,
                final int textViewResourceId,
                final List<Device> objects,
                final LayoutInflater layoutInflater) {
            super(context, textViewResourceId, objects);
            mInflater = layoutInflater;
        }

        /**
         * Rows are always inflated from ss_onboarding_list_item, whatever resource id was given to
         * the constructor. That layout must contain a TextView with the id deviceName.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows are reused, and only their text is replaced.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.ss_onboarding_list_item, null);
            }
            final TextView textView = (TextView) view.findViewById(R.id.deviceName);
            final Device device = getItem(position);
            textView.setText(device.getFriendlyName());
            return view;
        }
    }

    /**
     * Factory to build {@link DevicePickerButtonController} instances.
     *
     */
    public static class DevicePickerButtonControllerFactory {

        /**
         * Create a {@link DevicePickerButtonController}.
         * @param activity the current displaying activity.
         * @param networkConnectionManager manager class for network connectivity events.
         * @param registry the remote device registry instance.
         * @param deviceListController the controller to fork the show device list call.
         * @param launchMode The launch mode passed on when a device is selected.
         * @param userWatchSessionId the user watch session id.
         * @return a new instance of {@link DevicePickerButtonController}.
         */
        public DevicePickerButtonController create(@Nonnull final Activity activity,
                @Nonnull final NetworkConnectionManager networkConnectionManager,
                @Nonnull final DialogBuilderFactory dialogBuilderFactory,
                @Nonnull final RemoteDeviceRegistry registry,
                @Nonnull final DeviceListController deviceListController,
                @Nonnull final LaunchMode launchMode,
                final boolean shouldShowLocalDevice,
                @Nullable final String userWatchSessionId) {
            // Each controller gets its own registry proxy, dispatcher and button factory. The
            // config, metrics and serial executor are shared singletons.
            return new DevicePickerButtonController(activity,
                    UserConfig.getInstance(),
                    new RemoteDeviceRegistryClientProxy(registry),
                    new ATVDeviceListButtonFactory(),
                    LayoutInflater.from(activity),
                    dialogBuilderFactory,
                    new OnDeviceSelectedDispatcher(),
                    deviceListController,
                    new DevicePickerButtonVisibilityController(registry, networkConnectionManager),
                    launchMode,
                    MetricsContextManager.getInstance(),
                    SecondScreenManager.getInstance().getSerialTaskExecutor(),
                    SecondScreenConfig.getInstance(),
                    shouldShowLocalDevice,
                    userWatchSessionId);
        }

        /**
         * Creates a device picker button controller that is aware of Remote Playback being active
         * on the supplied {@link Item}.
         * @param activity the current displaying activity.
         * @param networkConnectionManager manager class for network connectivity events.
         * @param dialogBuilderFactory the factory for making dialogs.
         * @param registry the remote device registry instance.
         * @param deviceListController the controller to fork the show device list call.
         * @param itemRemotePlaybackHelper the helper class to determine if Remote Playback is active.
         * @param launchMode The launch mode passed on when a device is selected.
         * @param shouldShowLocalDevice if the local device should be displayed in the list.
         * @param userWatchSessionId the user watch session id.
         */
        public DevicePickerButtonController createRemotePlaybackAware(@Nonnull final Activity activity,
               @Nonnull final NetworkConnectionManager networkConnectionManager,
               @Nonnull final DialogBuilderFactory dialogBuilderFactory,
               @Nonnull final RemoteDeviceRegistry registry,
               @Nonnull final DeviceListController deviceListController,
               @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
               @Nonnull final LaunchMode launchMode,
               final boolean shouldShowLocalDevice,
               @Nullable final String userWatchSessionId) {
           // This matches create(), except that the visibility controller also takes remote
           // playback on the item into account through the helper.
           return new DevicePickerButtonController(activity,
                   UserConfig.getInstance(),
                   new RemoteDeviceRegistryClientProxy(registry),
                   new ATVDeviceListButtonFactory(),
                   LayoutInflater.from(activity),
                   dialogBuilderFactory,
                   new OnDeviceSelectedDispatcher(),
                   deviceListController,
                   new RemotePlaybackAwareDevicePickerButtonVisibilityController(
                           registry,
                           networkConnectionManager,
                           itemRemotePlaybackHelper),
                   launchMode,
                   MetricsContextManager.getInstance(),
                   SecondScreenManager.getInstance().getSerialTaskExecutor(),
                   SecondScreenConfig.getInstance(),
                   shouldShowLocalDevice,
                   userWatchSessionId);
       }
    }
}
