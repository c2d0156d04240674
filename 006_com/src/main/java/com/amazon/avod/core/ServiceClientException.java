package com.amazon.avod.core;

/**
 * Thrown when errors occur while working with service clients, such as a
 * malformed URL.
 */
public class ServiceClientException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ErrorCode mErrorCode;

    /**
     * Description of a throwable result from a service request.
     */
    public enum ErrorCode {
        MALFORMED_URL,
        UNKNOWN_ERROR,
    }

    public ServiceClientException(final String message) {
        // Constructors without a code use UNKNOWN_ERROR.
        this(message, ErrorCode.UNKNOWN_ERROR);
    }

    public ServiceClientException(final String message, final ErrorCode errorCode) {
        // The code is appended to the message, e.g. "bad host [MALFORMED_URL]", so getMessage
        // always ends with the bracketed code.
        super(message + " [" + errorCode + "]");

        mErrorCode = errorCode;
    }

    public ServiceClientException(final String message, final Throwable cause) {
        this(message, cause, ErrorCode.UNKNOWN_ERROR);
    }

    public ServiceClientException(final String message, final Throwable cause, final ErrorCode errorCode) {
        super(message + " [" + errorCode + "]", cause);

        mErrorCode = errorCode;
    }

    /**
     * Gets the error code which categorizes the error.
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }
}
