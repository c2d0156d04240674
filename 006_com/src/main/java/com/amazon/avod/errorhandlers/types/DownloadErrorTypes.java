package com.amazon.avod.errorhandlers.types;

import static com.amazon.avod.errorhandlers.ErrorType.CANNOT_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.CAN_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.ErrorDisplayType.DIALOG;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.google.common.collect.Lists;

import java.util.List;

/**
 *  If a group does not have a error defined here, the handler will ignore it silently.
 *  Refer the use of ErrorTypeGroups in the ErrorCodeHandlerBuilder class for more details
 *  on managing Error handling and adding custom reactions for failures.
 *
 *	Add a Telemetry ref tag for the new error in its ErrorType definition, so that it's easily tracked
 *	via client side metrics logging. Each ref tag is required to be unique, try to keep it informative,
 *	so that its easily understood.
 */
public class DownloadErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {

    /**
     * Return the list of download errors and their related reactions.
     * @return a list with all download errors
     */
    @Override
    public List<ErrorType> getErrorTypes(final Activity activity) {
        // Entries keep the order in which they are added. The returned list can be modified by the
        // caller.
        final List<ErrorType> downloadErrorTypes = Lists.newLinkedList();

        // The title resource is shared with the watchlist and login groups.
        final int errorTitleResId = R.string.watchlist_failed_title;
        final int errorButtonTextResId = R.string.error_ok;

        // CDN errors:
        downloadErrorTypes.add(new ErrorType(StandardErrorCode.CDN_ERROR, "err_dl_cdn",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.retry_error_message, errorButtonTextResId));

        // IO errors:
        downloadErrorTypes.add(new ErrorType(StandardErrorCode.DISK_IO_ERROR, "err_dl_disk_io",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.download_disk_error, errorButtonTextResId));
        downloadErrorTypes.add(new ErrorType(StandardErrorCode.DISK_FULL, "err_dl_disk_full",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.download_disk_full, errorButtonTextResId));
        // ErrorCodeUtils.getErrorCode(DownloadInfo) substitutes FILE_MISSING when a downloaded
        // file fails verification, so this key must stay registered.
        downloadErrorTypes.add(new ErrorType(StandardErrorCode.FILE_MISSING, "err_dl_file_missing",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.file_missing, errorButtonTextResId));

        // Download license issues
        downloadErrorTypes.add(new ErrorType(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS, "err_dl_no_dl_rights",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.download_no_available_download_license, errorButtonTextResId));

        // A license error can be retried. LICENSE_EXPIRED, which ErrorCodeUtils substitutes for
        // any expired download that carries an error code, is registered further down as not
        // retryable.
        downloadErrorTypes.add(new ErrorType(DrmErrorCode.LICENSE_ERROR, "err_dl_license",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.media_corrupt_error_message, errorButtonTextResId));

        downloadErrorTypes.add(new ErrorType(StandardErrorCode.UNKNOWN_ERROR, "err_dl_unknown",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.download_unknown_error, errorButtonTextResId));

        downloadErrorTypes.add(new ErrorType(ServiceErrorCode.SERVICE_ERROR, "err_dl_service",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.connection_error, errorButtonTextResId));

        // The key "NETWORK_ERROR" is also registered by DefaultNetworkErrorTypes, as a TOAST
        // rather than a DIALOG.
        downloadErrorTypes.add(new ErrorType(StandardErrorCode.NETWORK_ERROR, "err_dl_network",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.network_error, errorButtonTextResId));

        downloadErrorTypes.add(new ErrorType(StandardErrorCode.MEDIA_EJECTED, "err_dl_media_ejected",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.media_eject_error, errorButtonTextResId));

        // Download errors that we cannot retry on:
        downloadErrorTypes.add(new ErrorType(DrmErrorCode.LICENSE_EXPIRED, "err_dl_license_expire",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.rental_expired, errorButtonTextResId));
        // These entries offer no retry, because retrying cannot change the outcome the code
        // reports.
        downloadErrorTypes.add(new ErrorType(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS, "err_dl_no_onln_stream",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.no_available_online_streams, errorButtonTextResId));
        downloadErrorTypes.add(new ErrorType(ServiceErrorCode.TEMPORARILY_UNAVAILABLE, "err_dl_temp_unavlbl",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.download_temporarily_unavailable, errorButtonTextResId));

        return downloadErrorTypes;
    }
}
