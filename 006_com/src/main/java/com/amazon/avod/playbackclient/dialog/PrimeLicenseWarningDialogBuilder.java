/*
 * Builds a non-cancelable AlertDialog from the prime_warning_dialog layout for one of two license
 * warnings. The clock-start warning has start and cancel buttons and shows the license duration,
 * formatted by the static helpers of LicenseClockStartWarningDialogBuilderFactory; the expiry
 * notice has a single OK button. Every button goes through handleButtonClick, which reports a
 * clickstream ref marker, dismisses the dialog, and then runs the caller's action if it is
 * non-null. A wifi settings link in the layout reports its own marker, runs the cancel action and
 * opens the system wireless settings.
 */
package com.amazon.avod.playbackclient.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.licensing.LicenseInfo;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Dialog builder for prime video license warnings.
 */

public class PrimeLicenseWarningDialogBuilder {

    /**
     * Chooses the branch in createDialog; the equality test there treats every value other than
     * PRIME_START_CLOCK_WARNING as the expiry notice.
     */
    public static enum PrimeLicenseWarningDialogType {
        PRIME_START_CLOCK_WARNING,
        PRIME_CLOCK_EXPIRY_WARNING,
    }
    
    /**
     * Either action may be null, and handleButtonClick then only reports and dismisses.
     * licenseInfo is read only in the clock-start branch.
     */
    public AlertDialog createDialog(@Nonnull final Activity activity,
                                    @Nonnull final PrimeLicenseWarningDialogType dialogType,
                                    @Nonnull final LicenseInfo licenseInfo,
                                    @Nullable final DialogClickAction acceptAction,
                                    @Nullable final DialogClickAction cancelAction) {
        Preconditions.checkNotNull(activity);
        // Without this check a null type would fail the equals test below and quietly produce the
        // expiry dialog.
        Preconditions.checkNotNull(dialogType);
        
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = inflater.inflate(R.layout.prime_warning_dialog, null);
        builder.setView(view);
        // The back key cannot close the dialog, so it closes only through a button, or through
        // whatever the cancel action does after the wifi link.
        builder.setCancelable(false);
        
        final String title;
        final String message;
        final int wifiSettingsRefmarker;
        
        if (PrimeLicenseWarningDialogType.PRIME_START_CLOCK_WARNING.equals(dialogType)) {
            // The title uses the non-plural formatter and the message uses the plural one. For
            // example, 72 hours gives 72 > 48, so 3 days, while exactly 48 hours stays in hours. A
            // duration of -1 gives empty strings for both.
            final String expiryTime = LicenseClockStartWarningDialogBuilderFactory.formatRentalPeriod(activity,
                    licenseInfo.getLicenseDurationMillis());
            title = activity.getString(R.string.dialog_prime_period_start_warning_title, expiryTime);
            final String messageExpiryTime = LicenseClockStartWarningDialogBuilderFactory
                    .formatRentalPeriodUsingAppropriatePlurals(activity, licenseInfo.getLicenseDurationMillis());
            // The same formatted duration fills the first two format arguments of the message
            // string.
            message = activity.getString(R.string.dialog_prime_period_start_warning_message,
                    messageExpiryTime,
                    messageExpiryTime);
            
            builder.setPositiveButton(
                    R.string.dialog_prime_period_start_warning_start,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            handleButtonClick(
                                    activity,
                                    acceptAction,
                                    dialog,
                                    activity.getString(R.string.ref_prime_warn_start_license_clock));
                        }
                    }
            );
            
            builder.setNegativeButton(
                    R.string.dialog_prime_period_start_warning_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            handleButtonClick(
                                    activity,
                                    cancelAction,
                                    dialog,
                                    activity.getString(R.string.ref_prime_warn_start_license_clock_cancel));
                        }
                    }
            );
            // Each branch has its own wifi ref marker, so clickstream can tell which warning the
            // link was used from.
            wifiSettingsRefmarker = R.string.ref_prime_warn_license_start_wifi_settings;
        } else {
            title = activity.getString(R.string.dialog_prime_period_expired_title);
            message = activity.getString(R.string.dialog_prime_period_expired_message);
            
            // The expiry notice has no negative button, so there cancelAction can be reached only
            // through the wifi settings link.
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            handleButtonClick(
                                    activity,
                                    acceptAction,
                                    dialog,
                                    activity.getString(R.string.ref_prime_warn_license_expired_btn_ok));
                        }
                    }
            );
            wifiSettingsRefmarker = R.string.ref_prime_warn_license_expired_wifi_settings;
        }
        
        builder.setTitle(title);

        // In case we want to dismiss the alertDialog from within the ClickListener.
        final AlertDialog alertDialog = builder.create();
        // The layout must contain this view; the cast and the calls below assume it is present.
        final TextView showWifiSettings = (TextView) view.findViewById(R.id.show_wifi_settings_activity);
        
        showWifiSettings.setClickable(true);
        // This is the marker the wifi link listener below reports.
        final int wifiSettingsRefMarkerId = wifiSettingsRefmarker;
        
        showWifiSettings.setOnClickListener(new View.OnClickListener() {
            @SuppressClickstreamReason("We emit the refmarker in launchWifiSettingsActivity")
            @Override
            public void onClick(final View clickedView) {
                // The AlertDialog created above is passed on, so cancelAction receives the same
                // dialog object that the buttons would hand to their actions.
                launchWifiSettingsActivity(
                        alertDialog,
                        activity,
                        cancelAction,
                        activity.getString(wifiSettingsRefMarkerId));
            }
        });
        
        // The message goes into the layout's own TextView rather than through builder.setMessage,
        // because the dialog's content is the custom view.
        final TextView textView = (TextView) view.findViewById(R.id.prime_license_warning_message);
        textView.setText(message);

        // The title was already given to the builder before create; it is set on the built dialog
        // as well.
        alertDialog.setTitle(title);
        return alertDialog;
    }

    /**
     * Reports a PAGE_TOUCH event with page info taken from the context, then dismisses, then runs
     * the action. The action therefore runs with a dialog that has already been dismissed.
     */
    private void handleButtonClick(final Context context,
                                   final DialogClickAction action,
                                   final DialogInterface dialog,
                                   final String refMarker) {
        Clickstream.newEvent()
             .getPageInfoFromContext(context)
                .withRefMarker(refMarker)
                .withHitType(HitType.PAGE_TOUCH)
                .report();
        dialog.dismiss();
        if (action != null) {
            action.executeAction(dialog);
        }
    }

    /**
     * Unlike handleButtonClick, this does not dismiss the dialog; closing it, if needed, is left
     * to cancelAction.
     */
    private void launchWifiSettingsActivity(
            final AlertDialog alertDialog,
            final Activity activity,
            final DialogClickAction cancelAction,
            final String refMarker) {
        Clickstream.newEvent()
            .getPageInfoFromContext(activity)
                .withRefMarker(refMarker)
                .withHitType(HitType.PAGE_TOUCH)
            .report();
        
        // The order is report, then cancel action, then start settings, so the caller's cancel
        // handling runs before the settings screen opens.
        if (cancelAction != null) {
            cancelAction.executeAction(alertDialog);
        }

        final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NO_HISTORY keeps the settings activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }
}
