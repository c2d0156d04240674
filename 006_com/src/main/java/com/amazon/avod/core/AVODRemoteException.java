package com.amazon.avod.core;

import com.amazon.avod.util.DLog;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Exception carrying the error body returned by the service.
 */
public class AVODRemoteException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String MESSAGE = "message";
    private static final String BODY = "body";
    private static final String ERROR_CODE = "code";

    private static final String UNKNOWN_ERROR_CODE = "Unknown";

    private final JSONObject errorBody;
    
    public AVODRemoteException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
        this.errorBody = null;
    }

    /**
     * Wraps a service error body. No detail message or cause is set, so getMessage reads the body
     * instead.
     */
    public AVODRemoteException(final JSONObject toWrap) {
        super();
        this.errorBody = toWrap;
    }

    /**
     * @return the service's error code; null when the exception wraps no service answer (e.g. a
     *         malformed response), which callers report as an invalid service response.
     */
    @Nullable
    public String getErrorCode() {
        // "Unknown" is returned when the answer's message/body objects are missing. A body
        // object without a "code" key yields an empty string.
        String code = this.errorBody == null ? null : UNKNOWN_ERROR_CODE;

        if (this.errorBody != null) {
            final JSONObject msg = this.errorBody.optJSONObject(MESSAGE);
            if (msg != null) {
                final JSONObject body = msg.optJSONObject(BODY);
                if (body != null) {
                    code = body.optString(ERROR_CODE);
                }
            }
        }

        return code;
    }

    @Override
    public String getMessage() {
        // "message" is read as a string here but as an object in getErrorCode. When it is an
        // object, its JSON text is what gets sanitized; when it is missing, the result is empty.
        return (this.errorBody != null) ? DLog.sanitize_avod_message(this.errorBody.optString(MESSAGE)) : super.getMessage();
    }
}
