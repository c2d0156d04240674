package com.amazon.avod.drm.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.amazon.avod.net.IgnoreResponseParser;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the ATVReleaseLicense call.  This is an extension of {@link ATVServiceResponseParser} with
 * added behavior to specially handle errors from CDP when a release license is sent but there are
 * no issued rights applicable to release.  In that case, the error should be ignored and the
 * response allowed to flow through without error.
 */
class ReleaseLicenseResponseParser implements ATVServiceResponseParser<Void> {
    private static final String CDP_INTERNAL_ERROR_CODE = "CDP.Internal";
    private static final String NO_ISSUED_RIGHTS_EXCEPTION_NAME = "ATVQueueIssuedContentRightNotFoundException";

    private final ATVServiceResponseParser<Void> mDelegateParser;
    /**
     * The message must match as a whole. Because '.' does not cross line breaks here, the
     * exception name must sit on a line-free message to match.
     */
    private final Pattern mErrorMessagePattern = Pattern.compile(String.format(".*(%s).*", NO_ISSUED_RIGHTS_EXCEPTION_NAME));

    @VisibleForTesting
    ReleaseLicenseResponseParser(final ATVServiceResponseParser<Void> delegateParser) {
        mDelegateParser = delegateParser;
    }

    public ReleaseLicenseResponseParser() {
        this(new IgnoreResponseParser());
    }

    @Override
    public Void parseResponse(final String jsonResponse) throws AVODRemoteException {
        try {
            return mDelegateParser.parseResponse(jsonResponse);
        } catch (AVODRemoteException e) {
            // Both the CDP.Internal code and the exception name in the message must match. Any
            // other remote error is rethrown unchanged.
            if (CDP_INTERNAL_ERROR_CODE.equals(e.getErrorCode())) {
                final Matcher messageMatcher = mErrorMessagePattern.matcher(e.getMessage());
                if (messageMatcher.matches()) {
                    // Handle this expected error silently - nothing to do here!
                    DLog.warn("Call to licensing/Release failed with no issued rights to release; treating as successful");
                    // null is the normal Void result, so the caller sees this exactly like a
                    // success.
                    return null;
                }
            }
            throw e;
        }
    }
}
