/*
 * Maps media error codes to a DownloadErrorAction that holds a localized message and a retry flag.
 * The constructor fills the table once from the context's string resources. getDownloadErrorAction
 * looks a code up there and falls back to a fresh, retryable unknown-error action.
 */
package com.amazon.avod.errorhandlers;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps download error codes to an error message and whether the user should be allowed to retry the current download
 */
@Deprecated
public class DownloadErrors {

    /**
     * Kept after construction because the fallback in getDownloadErrorAction loads its message
     * from it.
     */
    protected final Context mContext;
    /**
     * Protected, so subclasses can read the table and add or replace entries.
     */
    protected final Map<MediaErrorCode, DownloadErrorAction> mapDownloadErrorActions;

    /**
     * @param activity the context used to load the error messages
     */
    public DownloadErrors(final Context activity) {
        mContext = activity;
        mapDownloadErrorActions = new HashMap<MediaErrorCode, DownloadErrorAction>();
        // Each message string is loaded here, once, when the table is built, not when an action is
        // looked up.
        mapDownloadErrorActions.put(StandardErrorCode.CDN_ERROR, new DownloadErrorAction(true,mContext.getString(R.string.retry_error_message)));
        mapDownloadErrorActions.put(StandardErrorCode.DISK_IO_ERROR ,new DownloadErrorAction(true,mContext.getString(R.string.download_disk_error)));
        mapDownloadErrorActions.put(StandardErrorCode.DISK_FULL ,new DownloadErrorAction(true,mContext.getString(R.string.download_disk_full)));
        mapDownloadErrorActions.put(StandardErrorCode.FILE_MISSING ,new DownloadErrorAction(true,mContext.getString(R.string.file_missing)));
        // Retry false: the user is not offered a retry when no download rights are available.
        mapDownloadErrorActions.put(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS ,new DownloadErrorAction(false,mContext.getString(R.string.download_no_available_download_license)));
        mapDownloadErrorActions.put(DrmErrorCode.LICENSE_ERROR ,new DownloadErrorAction(true,mContext.getString(R.string.media_corrupt_error_message)));
        mapDownloadErrorActions.put(StandardErrorCode.UNKNOWN_ERROR ,new DownloadErrorAction(true,mContext.getString(R.string.download_unknown_error)));
        mapDownloadErrorActions.put(ServiceErrorCode.SERVICE_ERROR, new DownloadErrorAction(true,mContext.getString(R.string.connection_error)));
        mapDownloadErrorActions.put(StandardErrorCode.NETWORK_ERROR, new DownloadErrorAction(true,mContext.getString(R.string.network_error)));
        mapDownloadErrorActions.put(StandardErrorCode.MEDIA_EJECTED, new DownloadErrorAction(true,mContext.getString(R.string.media_eject_error)));
        // An expired rental cannot be retried, unlike the general LICENSE_ERROR entry above it.
        mapDownloadErrorActions.put(DrmErrorCode.LICENSE_EXPIRED, new DownloadErrorAction(false,mContext.getString(R.string.rental_expired)));

        // These three service conditions are all marked as not retryable.
        mapDownloadErrorActions.put(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS, new DownloadErrorAction(false,mContext.getString(R.string.no_available_online_streams)));
        mapDownloadErrorActions.put(ServiceErrorCode.TEMPORARILY_UNAVAILABLE, new DownloadErrorAction(false,mContext.getString(R.string.download_temporarily_unavailable)));
        mapDownloadErrorActions.put(ServiceErrorCode.INVALID_GEO_IP, new DownloadErrorAction(false,mContext.getString(R.string.invalid_geo_ip_download)));
    }

    /**
     * @param errorCode
     *            The MediaErrorCode to get the DownloadErrorAction for
     * @return A DownloadErrorAction describing the criteria used to determine if a download error
     *         should be retried.
     */
    public DownloadErrorAction getDownloadErrorAction(final MediaErrorCode errorCode) {
        // The mapped actions are shared instances, and DownloadErrorAction has package-private
        // setters. A change made in this package to a returned action therefore persists for later
        // lookups of the same code.
        if (mapDownloadErrorActions.containsKey(errorCode)) {
            return mapDownloadErrorActions.get(errorCode);
        } else {
            // Any unmapped code, including null, falls through to here. It gets retry true and the
            // download_unknown_error text, which matches the UNKNOWN_ERROR entry, but as a new
            // object on each call.
            return new DownloadErrorAction(true,mContext.getString(R.string.download_unknown_error));
        }

    }

}
