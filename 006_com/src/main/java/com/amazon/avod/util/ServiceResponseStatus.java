package com.amazon.avod.util;

import javax.annotation.Nonnull;

/**
 * The outcome of a call to a web service. The code travels in {@link android.os.Message#what}.
 */
public enum ServiceResponseStatus {
    /** The service answered and the answer was understood. */
    SUCCESS(1),
    /** The service could not be reached. */
    NETWORK_ERROR(2),
    /** The service answered with an error. */
    SERVICE_ERROR(3),
    /** The service's answer could not be understood. */
    INVALID_SERVICE_RESPONSE_ERROR(4),
    /** Anything else went wrong. */
    UNKNOWN_ERROR(5);

    private final int mCode;

    ServiceResponseStatus(final int code) {
        mCode = code;
    }

    /**
     * @return the code that stands for this status in a {@link android.os.Message}
     */
    public int getCode() {
        return mCode;
    }

    /**
     * @param code a status code
     * @return the status with that code; {@link #UNKNOWN_ERROR} for a code no status has
     */
    @Nonnull
    public static ServiceResponseStatus get(final int code) {
        for (final ServiceResponseStatus status : values()) {
            if (status.mCode == code) {
                return status;
            }
        }
        return UNKNOWN_ERROR;
    }
}
