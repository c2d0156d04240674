/*
 * Builds the error types shared by all services: network failures and invalid service responses
 * become retryable toasts, while an invalid geo IP becomes a dialog that cannot be retried.
 */
package com.amazon.avod.errorhandlers.types;

import static com.amazon.avod.errorhandlers.ErrorType.CANNOT_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.CAN_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.ErrorDisplayType.TOAST;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.util.ServiceResponseStatus;

import java.util.Arrays;
import java.util.List;

public class DefaultNetworkErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {
    /**
     * Returns a list of common errors to be shown by non app specific RpcCallback classes.
     */
    @Override
    public List<ErrorType> getErrorTypes(Activity activity) {

        // Every entry reuses these two resources, so changing either one changes all three errors.
        final int errorTitleResId = R.string.generic_error_title;
        final int errorButtonTextResId = R.string.error_ok;


        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries. The two
        // ServiceResponseStatus entries take their code from the enum name, which is what
        // ErrorCodeUtils returns for any status other than SERVICE_ERROR; for example,
        // NETWORK_ERROR gives the code "NETWORK_ERROR".
        List<ErrorType> defaultErrorTypes = Arrays.asList(

                new ErrorType(ServiceResponseStatus.NETWORK_ERROR, "err_net_network",
                              TOAST, CAN_RETRY, errorTitleResId, R.string.connection_error, errorButtonTextResId),

                new ErrorType(ServiceResponseStatus.INVALID_SERVICE_RESPONSE_ERROR, "err_net_bad_srvc_resp",
                              TOAST, CAN_RETRY, errorTitleResId, R.string.service_error, errorButtonTextResId),

                /** Some common error codes across all services **/
                new ErrorType(ServiceErrorCode.INVALID_GEO_IP, "err_net_geo_ip",
                              ErrorType.ErrorDisplayType.DIALOG, CANNOT_RETRY, errorTitleResId,
                              R.string.invalid_geo_ip_purchase, errorButtonTextResId)
        );

        return defaultErrorTypes;
    }
}
