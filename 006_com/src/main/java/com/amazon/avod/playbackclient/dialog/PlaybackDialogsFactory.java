package com.amazon.avod.playbackclient.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DismissibleDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.dialog.internal.PartialDialogBuilder;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Creates the alert and chooser dialogs shown during playback.
 */
public class PlaybackDialogsFactory {
    
    @Nonnull private final UserConfig mUserConfig;
    @Nonnull private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    @Nonnull private final DialogBuilderFactory mDialogBuilderFactory;
    @Nonnull private final DismissibleDialogBuilderFactory mDismissibleDialogBuilderFactory;

    /** 
     * Creates a new instance with default dependencies.
     */
    public PlaybackDialogsFactory() {
        this(UserConfig.getInstance(),
                DeviceCapabilityConfig.getInstance(),
                new MarketplaceAwarePriceFormatter(),
                ClickstreamDialogBuilderFactory.getInstance(),
                DismissibleDialogBuilderFactory.getInstance(),
                PurchaseDialogBuilderFactory.getInstance());
    }
    
    @VisibleForTesting
    PlaybackDialogsFactory(
        @Nonnull final UserConfig userConfig,
        @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
        @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
        @Nonnull final DialogBuilderFactory dialogBuilderFactory,
        @Nonnull final DismissibleDialogBuilderFactory dismissibleDialogBuilderFactory,
        @Nonnull final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory) {
        // Stored dependencies are checked here, so a null fails on construction instead of when a
        // dialog is built.
        mUserConfig = Preconditions.checkNotNull(userConfig, "UserConfig cannot be null");
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "DeviceCapabilityConfig");
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "DialogBuilderFactory cannot be null");
        mDismissibleDialogBuilderFactory = Preconditions.checkNotNull(dismissibleDialogBuilderFactory,
                "DismissibleDialogBuilderFactory cannot be null");
    }
    
    /**
     * Used to alert the user that Mobile Video On WAN has not been enabled, but is a requirement to stream/purchase. 
     * Provides options (buttons) to jump to a settings screen, or alternatively to cancel
     * 
     * @param activity Activity used to launch the settings pages.
     * @param dialogDismissAction Action executed when the dialog is cancelled or one of its links or settings button is used.
     * @param settingsActivity The activity class opened by the settings button.
     * @param learnMoreActivity The activity class opened by the learn more link.
     * @return Dialog Dialog to prompt the user that they have chosen an action which is not enabled over WAN.
     */
    public Dialog createMobileVideoNotEnabledDialog(final Activity activity,
      final DialogClickAction dialogDismissAction,
      final Class<? extends Activity> settingsActivity,
      final Class<? extends Activity> learnMoreActivity) {
        // Inflated without a parent. The layout becomes the dialog's view below.
        final LinearLayout layout = (LinearLayout) ProfiledLayoutInflater.from(activity)
                .inflate(R.layout.dialog_mobile_network, null);
        // Either link view may be missing from the layout, so both are null-checked before
        // listeners are wired.
        final TextView change_wifi_settings_link = (TextView) layout.findViewById(R.id.dialogLink1);
        final TextView learn_more_link = (TextView) layout.findViewById(R.id.dialogLink2);
        
        // Opens settingsActivity in a new task, then runs the dismiss action with this dialog.
        final DialogClickAction settingsButtonAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                final Intent intent = new Intent();
                intent.setClass(activity, settingsActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                dialogDismissAction.executeAction(dialog);
            }
        };
        
        // Built before the link listeners so they can capture and dismiss it. The Cancel button
        // runs dialogDismissAction directly.
        final AlertDialog dialog = mDialogBuilderFactory.newBuilder(activity)
            .setTitle(R.string.streaming_not_enabled_over_wan_title)
            .setView(layout)
            .setAcceptAction(settingsButtonAction)
            .setAcceptButtonText(R.string.streaming_not_enabled_over_wan_settingsBtn)
            .setCancelAction(dialogDismissAction)
            .setCancelButtonText(R.string.cancel).create();
        
        //Change Wifi Settings link. Also dismisses the pane, and executes the 'Cancel' button action.
        if (change_wifi_settings_link != null) {
            change_wifi_settings_link.setOnClickListener(Clickstream.newOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The dialog is dismissed before the wireless settings screen is launched
                        // and before the dismiss action runs.
                        dialog.dismiss();

                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(intent);
                        dialogDismissAction.executeAction(dialog);
                    }
                }
            ));
        }
        
        //Learn more link. Only enabled for devices that support WAN streaming settings. Also dismisses the pane,
        //and executes the 'Cancel' button action.
        if (learn_more_link != null) {
            if (mDeviceCapabilityConfig.supportsWANStreamingQualityInSettings()) {
                learn_more_link.setOnClickListener(Clickstream.newOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                            
                            final Intent intent = new Intent();
                            intent.setClass(activity, learnMoreActivity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            dialogDismissAction.executeAction(dialog);
                        }
                    }
                ));
                learn_more_link.setVisibility(View.VISIBLE);
            } else {
                // Hidden rather than left without a listener when the device has no WAN streaming
                // settings.
                learn_more_link.setVisibility(View.GONE);
            }
        }
        return dialog;
    }
    
    /**
     * Used to alert the user that streaming requires a Wifi connection.
     * Provides options (buttons) to jump to a Wireless Settings screen, or alternatively to cancel
     * 
     * @param activity Activity the dialog is shown on.
     * @param wifiSettingsAction Action to perform when the wifi settings button is clicked
     * @param cancelAction Action to perform when the cancel dialog button is clicked
     * @return Dialog Dialog to prompt the user that streaming requires Wifi.
     */
    public Dialog createNoWifiConnectionStreamingDialog(final Activity activity,
                                                        final DialogClickAction wifiSettingsAction,
                                                        final DialogClickAction cancelAction) {
        return mDialogBuilderFactory.newBuilder(activity)
            .setTitle(R.string.streaming_requires_wifi_title)
            .setMessage(R.string.streaming_requires_wifi)
            .setAcceptButtonText(R.string.streaming_requires_wifi_settingsBtn)
            .setAcceptRefMarker(R.string.ref_warn_wifi_setup)
            .setAcceptAction(wifiSettingsAction)
            .setCancelButtonText(R.string.cancel)
            .setCancelRefMarker(R.string.ref_warn_wifi_cancel)
            .setCancelAction(cancelAction).create();
    }
    
    /**
     * Creates a buffering limit reached dialog that the user can choose never to show again.
     * @param activity The current activity.
     * @param drmMessage The message to display in the dialog.
     * @param watchLaterAction The action to execute when the accept button is clicked.
     * @param keepWatchingAction The action to execute when the cancel button is clicked.
     * @return Dismissible buffering limit reached dialog.
     */
    public AlertDialog createBufferingLimitReachedDialog(final Activity activity,
                                                         final String drmMessage,
                                                         final DialogClickAction watchLaterAction,
                                                         final DialogClickAction keepWatchingAction) {
        // Both buttons save NEVER_SHOW under BUFFERING_LIMIT_REACHED_NOTICE_PREF when the
        // dismiss-forever option is chosen. The notice therefore stops whichever button closes it.
        return ((PartialDialogBuilder) mDismissibleDialogBuilderFactory
                .newSimpleBuilder(activity, mUserConfig, UserConfig.Key.BUFFERING_LIMIT_REACHED_NOTICE_PREF)
                .setDismissForeverText(R.string.dont_show_again)
                .setAcceptButtonDismissForeverSaveValue(UserConfig.DisableSimpleDialogPref.NEVER_SHOW)
                .setCancelButtonDismissForeverSaveValue(UserConfig.DisableSimpleDialogPref.NEVER_SHOW))
                .setTitle(R.string.buffering_limit_reached_dialog_title)
                .setAcceptButtonText(R.string.buffering_limit_reached_dialog_accept_button)
                .setAcceptAction(watchLaterAction)
                .setAcceptRefMarker(R.string.ref_buffering_limit_reached_dialog_accept_button)
                .setCancelButtonText(R.string.buffering_limit_reached_dialog_cancel_button)
                .setCancelAction(keepWatchingAction)
                .setCancelRefMarker(R.string.ref_buffering_limit_reached_dialog_cancel_button)
                .setMessage(drmMessage)
                .create();
    }
    
    /**
     * Warns that playback cannot resume. The accept button, labelled watch from beginning, runs
     * continueAction; cancel runs cancelAction.
     */
    public Dialog createCannotResumeWarningDialog(final Activity activity,
                                                          final DialogClickAction continueAction,
                                                          final DialogClickAction cancelAction) {
        return mDialogBuilderFactory.newBuilder(activity)
            .setTitle(R.string.resume_failure_title)
            .setMessage(R.string.resume_failure_message)
            .setAcceptAction(continueAction)
            .setAcceptButtonText(R.string.download_options_watch_from_beginning)
            .setCancelAction(cancelAction)
            .setCancelButtonText(R.string.resume_failure_cancel_text).create();
    }
    
    /**
     * Creates an AlertDialog listing purchase options, with a Close button.
     * 
     * @param activity The current Activity.
     * @param dialogTitle The title string that the Dialog should display
     * @param cancelAction The DialogClickAction to take place when the user clicks the Close button. 
     * @param titleOptionList The list of title ownership options that the user can purchase.
     * @return AlertDialog which lists the items the user may purchase.
     */
    public AlertDialog createPurchaseOptionsDialog(
        final Activity activity,
        final String dialogTitle,
        final DialogClickAction cancelAction,
        final List<DialogOption> titleOptionList) {
        // Close is the only button and is set as the cancel button. No accept button is set.
        return mDialogBuilderFactory.newBuilder(activity)
            .setTitle(dialogTitle)
            .addListItems(titleOptionList)
            .setCancelButtonText(R.string.close)
            .setCancelRefMarker(R.string.ref_buy_see_more_close)
            .setCancelAction(cancelAction).create();
    }
    
    /**
     * Creates a new unauthenticated playback denied dialog.
     * @param activity The current Activity.
     * @param doneButtonAction The action to execute when the OK button is clicked.
     * @return A new unauthenticated playback denied dialog.
     */
    public AlertDialog createUnauthenticatedPlaybackDeniedDialog(
                                                    final Activity activity,
                                                    final DialogClickAction doneButtonAction) {
        // The single OK button is set as the cancel button, so doneButtonAction runs when it is
        // pressed.
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.unauthenticated_playback_dialog_title)
                .setMessage(R.string.unauthenticated_playback_dialog_text)
                .setCancelButtonText(R.string.ok)
                .setCancelRefMarker(R.string.ref_unauthenticated_state_cancel)
                .setCancelAction(doneButtonAction)
                .create();
    }
}
