package com.amazon.avod.errorhandlers.types;

import static com.amazon.avod.errorhandlers.ErrorType.CANNOT_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.ErrorDisplayType.DIALOG;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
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

public class LoginErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {

    /**
     * Returns a list of login related errors and sets their respective handlers.
     */
    @Override
    public List<ErrorType> getErrorTypes(Activity activity) {

        final List<ErrorType> reviewUpdateErrorTypes = Lists.newLinkedList();
        // Reuses the watchlist failure title and the generic OK button.
        final int errorTitleResId = R.string.watchlist_failed_title;
        final int errorButtonTextResId = R.string.error_ok;

        // Invalid Auth error handling:
        reviewUpdateErrorTypes.add(new ErrorType(LinkErrorCodes.INVALID_AUTH, "err_log_invalid_auth",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.login_wrong_password, errorButtonTextResId));

        return reviewUpdateErrorTypes;
    }

    /**
     * Error codes returned when linking the device fails.
     */
    public enum LinkErrorCodes {
        /**
         * Invalid username or password during Link.
         */
        INVALID_AUTH("CDP.LinkOnBox.LinkInvalidUsernamePassword");

        /**
         * Not used as an ErrorType key; ErrorType takes name() instead.
         */
        private String mErrorString;

        private String getErrorString() { return mErrorString; }

        LinkErrorCodes(final String errorString) {
            mErrorString = errorString;
        }
    }
}
