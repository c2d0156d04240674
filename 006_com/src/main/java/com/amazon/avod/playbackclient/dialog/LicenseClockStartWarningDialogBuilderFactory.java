package com.amazon.avod.playbackclient.dialog;

import android.app.Activity;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeID;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.page.SubPageTypeDetail;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.licensing.LicenseInfo;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Creates the dialog builders used to warn the user before the license clock starts.
 */
public class LicenseClockStartWarningDialogBuilderFactory {
    
    /**
     * Builds the warning dialogs. The public constructor supplies the clickstream-aware factory.
     */
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /**
     * Creates an instance with default dependencies.
     */
    public LicenseClockStartWarningDialogBuilderFactory() {
        this(ClickstreamDialogBuilderFactory.getInstance(), DeviceCapabilityConfig.getInstance());
    }
    
    /**
     * Lets tests supply their own builder factory and device configuration.
     */
    @VisibleForTesting
    LicenseClockStartWarningDialogBuilderFactory(final ClickstreamDialogBuilderFactory dialogBuilderFactory,
            final DeviceCapabilityConfig deviceCapabilityConfig) {
        mDialogBuilderFactory = dialogBuilderFactory;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
    }
    
    /**
     * Creates a new DialogBuilder, configured to display the "warn user before the license clock
     * is about to start" dialog.
     * @param activity The activity this dialog will be shown on.
     * @param licenseInfo Contains info like the license duration.
     * @param dialogCancelAction The action to perform when the Cancel button is clicked.
     * @param dialogAcceptAction The action to perform when the Continue/Accept button is clicked.
     * @param contentType The type of content the user wants to play. Used for clickstream.
     * @return An instance of DialogBuilder, configured to display the "clock start" warning dialog.
     */
    public DialogBuilder createLicenseClockStartWarningBuilder(final Activity activity,
            final LicenseInfo licenseInfo,
            final DialogClickAction dialogCancelAction,
            final DialogClickAction dialogAcceptAction,
            final ContentType contentType) {
        // Clickstream page info for the dialog is keyed on the title's ASIN.
        final PageInfo pageInfo = createPageInfo(licenseInfo.getASIN(), contentType);
        
        // Devices that cannot download get the separate nodownload wording of the message.
        final int resId = mDeviceCapabilityConfig.supportsDownloading()
                ? R.string.dialog_rental_period_start_warning_message
                : R.string.dialog_rental_period_start_warning_message_nodownload;
        String msgFormat = activity.getString(resId);
        final String expiryTime = LicenseClockStartWarningDialogBuilderFactory.formatRentalPeriod(activity,
                licenseInfo.getLicenseDurationMillis());
        // The message format gets one argument, the formatted period. The period is an empty
        // string when the duration is -1.
        final String message = String.format(msgFormat, expiryTime);
        
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(activity.getString(R.string.dialog_rental_period_start_warning_title))
                .setMessage(message)
                .setAcceptButtonText(activity.getString(R.string.dialog_rental_period_start_warning_start))
                .setAcceptAction(dialogAcceptAction)
                .setAcceptRefMarker(activity.getString(R.string.ref_warn_start_license_clock))
                .setCancelButtonText(activity.getString(R.string.dialog_rental_period_start_warning_cancel))
                .setCancelAction(dialogCancelAction)
                .setCancelRefMarker(activity.getString(R.string.ref_warn_start_license_clock_cancel))
                .setPageInfo(pageInfo);
    }

    /**
     * Formats a rental period so that it is readable by the user, counting in days when it is
     * longer than 48 hours and in hours otherwise.
     *
     * @param activity The Activity for which this warning dialog will be displayed
     * @param rentalExpiryTermFromStart Expiry term for the rental, in milliseconds, or -1 if unknown.
     * @return The expiry term, formatted in a readable way, or an empty string if the term is -1.
     */
    public static String formatRentalPeriod(final Activity activity,
                                             final long rentalExpiryTermFromStart) {
        String expiryTime = "";

        // Only -1 means an unknown term and leaves the result empty. Any other value, including
        // other negatives, is formatted.
        if (rentalExpiryTermFromStart != -1) {
            // Truncates toward zero: 90 minutes gives 1 hour and 59 minutes gives 0 hours.
            final long timeUntilExpiryInHours = TimeUnit.MILLISECONDS.toHours(rentalExpiryTermFromStart);

            // Exactly 48 hours still shows in hours. Days are rounded down: 72 hours gives 3 days
            // and 71 hours gives 2 days.
            if (timeUntilExpiryInHours > 48) {
                final long rentalExpiryInDays = (timeUntilExpiryInHours / 24);
                expiryTime = String.format(activity.getString(R.string.day_format), rentalExpiryInDays);
            } else {
                expiryTime = String.format(activity.getString(R.string.hour_hyphen_format), timeUntilExpiryInHours);
            }
        }
        return expiryTime;
    }

    /**
     * Formats a rental period so that it is readable by the user, counting in days when it is
     * longer than 48 hours and in hours otherwise.<br>
     * Uses plural resources, which {@link #formatRentalPeriod(Activity, long)} does not.
     *
     * @param activity The Activity for which this warning dialog will be displayed
     * @param rentalExpiryTermFromStart Expiry term for the rental, in milliseconds, or -1 if unknown.
     * @return The license duration, formatted in a readable way, or an empty string if the term is -1.
     */
    public static String formatRentalPeriodUsingAppropriatePlurals(final Activity activity,
            final long rentalExpiryTermFromStart) {

        String expiryTime = "";

        if (rentalExpiryTermFromStart != -1) {
            final long timeUntilExpiryInHours = TimeUnit.MILLISECONDS.toHours(rentalExpiryTermFromStart);
            if (timeUntilExpiryInHours > 48) {
                // Same thresholds and rounding as formatRentalPeriod. The count is narrowed to int
                // because getQuantityString takes it both to pick the plural form and as the
                // format argument.
                final int rentalExpiryInDays = (int) (timeUntilExpiryInHours / 24);
                expiryTime = activity.getResources().getQuantityString(
                        R.plurals.number_of_days,
                        rentalExpiryInDays,
                        rentalExpiryInDays);
            } else {
                expiryTime = activity.getResources().getQuantityString(
                        R.plurals.number_of_hours,
                        (int) timeUntilExpiryInHours,
                        (int) timeUntilExpiryInHours);
            }
        }

        return expiryTime;
    }
    
    /**
     * Page info attached to the dialog's clickstream events: an item-menu page identified by ASIN.
     */
    private static PageInfo createPageInfo(final String asin, final ContentType contentType) {
        final PageTypeID pageTypeID = new PageTypeID() {
            
            // The ASIN itself is reported as the page type ID.
            @Override
            public String getReportableString() {
                return asin;
            }
        };
        
        final SubPageTypeDetail subPageTypeDetail;
        if (ContentType.isMovie(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.MOVIE;
        } else if (ContentType.isSeason(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.SEASON;
        } else if (ContentType.isEpisode(contentType)) {
            subPageTypeDetail = SubPageTypeDetail.EPISODE;
        } else {
            // An unrecognised content type is only logged. The sub page type is left null instead
            // of failing.
            DLog.warnf("Invalid content type %s provided, cannot determine sub page type", contentType);
            subPageTypeDetail = null;
        }
        
        return new UnmodifiablePageInfo(PageType.ITEM_MENU, pageTypeID, PageTypeIDSource.ASIN, subPageTypeDetail);
    }
}
