package com.amazon.avod.errorhandlers;

import android.os.Message;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Util class that provides strings that can be used as an error code in the {@link ErrorCodeHandler}.
 */
public class ErrorCodeUtils {

    /**
     * Returned whenever no specific code can be derived, so callers get this instead of null.
     */
    private final static String GENERIC_ERROR_CODE = "";

    /**
     * Get an error code for the exception associated with the Message.  <br/>
     * If it is a Service error (King Kong exception) use its error code.<br/>
     * else, use the enum name of service response status.
     *
     * @param errorMessage The error message being handled.
     * @return The errorCode to be handled. Can return an empty string if anything goes bad.
     */
    public static String getErrorCode(final Message errorMessage) {
        // A missing message is not an error here: it yields the generic code rather than throwing.
        if (errorMessage == null) {
            return GENERIC_ERROR_CODE;
        }

        // TODO: Avoid this by:
        // TODO:  1. Providing initializers so we don't need null objects in the first place
        // TODO:  2. Explicitly allowing null objects
        // TODO:  Do not just assume nulls are in fact not object errors
        final ServiceResponseStatus status = ServiceResponseStatus.get(errorMessage.what);
        // The Throwable only affects the result when the status is SERVICE_ERROR; see the
        // two-argument overload.
        final Throwable exception = CastUtils.castTo(errorMessage.obj, Throwable.class);
        return getErrorCode(status, exception);
    }

    @Nonnull
    public static String getErrorCode(@Nonnull final ServiceResponseStatus status, @Nullable final Throwable exception) {
        String errorCode;
        // A null status throws NullPointerException with this message instead of falling through
        // to the generic code.
        Preconditions.checkNotNull(status, "ServiceResponseStatus cannot be null");

        // Any status other than SERVICE_ERROR is reported by its enum name, and the exception is
        // ignored. For example, NETWORK_ERROR gives "NETWORK_ERROR", which is the key
        // DefaultNetworkErrorTypes registers through ErrorType's enum constructor.
        if (status != ServiceResponseStatus.SERVICE_ERROR) {
            errorCode = status.name();
        } else {
            final AVODRemoteException remoteException =
                    CastUtils.castTo(exception, AVODRemoteException.class);

            // Only a remote exception carries a service-side code; when the cast gives null, the
            // generic code is used.
            errorCode = remoteException == null ? GENERIC_ERROR_CODE : remoteException.getErrorCode();
        }

        return errorCode;
    }

    /**
     * @param downloadInfo the current download information.
     *
     * @return the proper ErrorCode for the current download. In practice, this modifies error
     *  handling for LICENSE_EXPIRED and FILE_MISSING in following ways: <ul>
     *      <li> a) Post license expiration, the {@link DownloadInfo#getErrorCode()} may be stale,
     *          reflecting the error code before license expiration</li>
     *      <li> b) Since we cannot know whether we will receive a FILE_MISSING MediaErrorEvent
     *          during startup, we must force offline download flows to reset their error reporting</li>
     * </ul>
     */
    public static MediaErrorCode getErrorCode(final DownloadInfo downloadInfo) {
        // downloadInfo must not be null. The overrides apply only when a stored code exists, so a
        // download with no error stays null even if it has expired. Expiry is checked first, so an
        // expired download with a missing file reports LICENSE_EXPIRED.
        MediaErrorCode errorCode = downloadInfo.getErrorCode();
        if (errorCode != null) {
            if (downloadInfo.isExpired()) {
                errorCode = DrmErrorCode.LICENSE_EXPIRED;
            } else if ((downloadInfo.isDownloaded()) && !downloadInfo.isDownloadedVerifyFile()) {
                errorCode = StandardErrorCode.FILE_MISSING;
            }
        }
        return errorCode;
    }
}
