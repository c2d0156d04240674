package com.amazon.avod.playbackclient.errorhandlers.types;

import android.app.Activity;

import amazon.android.di.DependencyInjectorFactory;

import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The errors that stop a playback, keyed by the names of the media error codes (the player's
 * standard, DRM and content errors) and of the service response statuses.
 */
public class PlaybackErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {
    /**
     * Content errors reported by the streaming engine, by name.
     */
    static final String NO_AVAILABLE_ONLINE_STREAMS = "NO_AVAILABLE_ONLINE_STREAMS";
    static final String TEMPORARILY_UNAVAILABLE = "TEMPORARILY_UNAVAILABLE";
    static final String DATA_CONNECTION_UNAVAILABLE_ERROR = "DATA_CONNECTION_UNAVAILABLE_ERROR";
    static final String DISK_ERROR = "DISK_ERROR";
    static final String SERVICE_ERROR = "SERVICE_ERROR";

    @Override
    public List<ErrorType> getErrorTypes(final Activity activity) {
        final int titleResId = R.string.player_error_title;
        final int buttonResId = R.string.error_ok;
        final List<ErrorType> errorTypes = Lists.newArrayList();

        // Network
        errorTypes.add(new ErrorType(StandardErrorCode.NETWORK_ERROR, "err_plr_network",
                DIALOG, CANNOT_RETRY, titleResId, R.string.network_error, buttonResId));
        errorTypes.add(new ErrorType(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE, "err_plr_no_conn",
                DIALOG, CANNOT_RETRY, titleResId, R.string.connection_error, buttonResId));
        errorTypes.add(new ErrorType(DATA_CONNECTION_UNAVAILABLE_ERROR, "err_plr_no_conn_content",
                DIALOG, CANNOT_RETRY, titleResId, R.string.connection_error, buttonResId, null));
        errorTypes.add(new ErrorType(StandardErrorCode.CDN_ERROR, "err_plr_cdn",
                DIALOG, CANNOT_RETRY, titleResId, R.string.network_error, buttonResId));

        // Service
        errorTypes.add(new ErrorType(NO_AVAILABLE_ONLINE_STREAMS, "err_plr_no_streams",
                DIALOG, CANNOT_RETRY, titleResId, R.string.no_available_online_streams, buttonResId, null));
        errorTypes.add(new ErrorType(TEMPORARILY_UNAVAILABLE, "err_plr_temp_unavail",
                DIALOG, CANNOT_RETRY, titleResId, R.string.no_available_online_streams, buttonResId, null));
        errorTypes.add(new ErrorType(SERVICE_ERROR, "err_plr_service",
                DIALOG, CANNOT_RETRY, titleResId, R.string.service_error, buttonResId, null));
        // StandardErrorCode.UNKNOWN_ERROR has the same name, so this entry serves both.
        errorTypes.add(new ErrorType(ServiceResponseStatus.UNKNOWN_ERROR, "err_plr_unknown",
                DIALOG, CANNOT_RETRY, titleResId, R.string.generic_error, buttonResId));

        // Storage (downloaded titles)
        errorTypes.add(new ErrorType(StandardErrorCode.DISK_FULL, "err_plr_disk_full",
                DIALOG, CANNOT_RETRY, titleResId, R.string.download_disk_full, buttonResId));
        errorTypes.add(new ErrorType(StandardErrorCode.DISK_IO_ERROR, "err_plr_disk_io",
                DIALOG, CANNOT_RETRY, titleResId, R.string.download_disk_error, buttonResId));
        errorTypes.add(new ErrorType(DISK_ERROR, "err_plr_disk",
                DIALOG, CANNOT_RETRY, titleResId, R.string.download_disk_error, buttonResId, null));
        errorTypes.add(new ErrorType(StandardErrorCode.FILE_MISSING, "err_plr_file_missing",
                DIALOG, CANNOT_RETRY, titleResId, R.string.media_corrupt_error_message, buttonResId));
        errorTypes.add(new ErrorType(StandardErrorCode.MEDIA_EJECTED, "err_plr_media_ejected",
                DIALOG, CANNOT_RETRY, titleResId, R.string.media_eject_error, buttonResId));

        // DRM / licence
        errorTypes.add(new ErrorType(DrmErrorCode.LICENSE_EXPIRED, "err_plr_lic_expired",
                DIALOG, CANNOT_RETRY, titleResId, R.string.rental_expired, buttonResId));
        errorTypes.add(new ErrorType(DrmErrorCode.LICENSE_ERROR, "err_plr_lic",
                DIALOG, CANNOT_RETRY, titleResId, R.string.playback_license_error, buttonResId));
        errorTypes.add(new ErrorType(DrmErrorCode.LICENSE_MISMATCH_IN_SERVER_RESPONSE, "err_plr_lic_mismatch",
                DIALOG, CANNOT_RETRY, titleResId, R.string.playback_license_error, buttonResId));
        errorTypes.add(new ErrorType(DrmErrorCode.OFFLINE_LICENSE_MISSING, "err_plr_lic_missing",
                DIALOG, CANNOT_RETRY, titleResId, R.string.playback_license_error, buttonResId));
        errorTypes.add(new ErrorType(DrmErrorCode.SYSTEM_CLOCK_ERROR, "err_plr_clock",
                DIALOG, CANNOT_RETRY, titleResId, R.string.playback_system_clock_error, buttonResId));
        errorTypes.add(new ErrorType(DrmErrorCode.DRM_SYSTEM_NEEDS_RESET, "err_plr_drm_reset",
                DIALOG, CANNOT_RETRY, titleResId, getDrmSystemResetMessageId(activity), buttonResId));

        return errorTypes;
    }

    /**
     * The message differs between platforms; without an activity the generic message is used.
     */
    private static int getDrmSystemResetMessageId(final Activity activity) {
        if (activity == null) {
            return R.string.generic_error;
        }
        return DependencyInjectorFactory.getDependencyInjector(activity)
                .getInstance(ErrorResourceProvider.class)
                .getDrmSystemResetMessageId();
    }
}
