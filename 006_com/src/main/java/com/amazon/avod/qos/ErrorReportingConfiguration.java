package com.amazon.avod.qos;

import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.collect.ImmutableMap;

/**
 * Provides the error severities reported by {@link ContentManagementEventListener}, overriding the default
 * severity for certain error codes. Without an override, retriable errors are reported at 3 and others at 2.
 */
public class ErrorReportingConfiguration {
    /**
     * The keys are external error codes. For example, DISK_FULL reports 3 whether or not it is
     * retriable, and DATA_CONNECTION_UNAVAILABLE reports 4.
     */
    private static final ImmutableMap<MediaErrorCode, Integer> SEVERITY_OVERRIDES = ImmutableMap
            .<MediaErrorCode, Integer>builder()
            .put(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE, 4)
            .put(StandardErrorCode.DISK_FULL, 3)
            .put(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS, 3)
            .put(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS, 3)
            .put(ServiceErrorCode.INVALID_GEO_IP, 3)
            .put(DrmErrorCode.PLAYREADY_HDCPFAIL, 3)
            .build();

    /**
     * Returns the override severity.
     * @param exception exception object.
     * @param isRetriable isRetriable flag
     * @return the error severity to report to the reporter
     */
    public int getSeverityFor(final MediaException exception, final boolean isRetriable) {
        // An override for the exception's own code takes precedence over both its cause and the
        // retriable flag.
        final Integer override = SEVERITY_OVERRIDES.get(exception.getErrorCode().getExternalCode());
        int result = 2;

        if (override != null) {
            result = override;
        } else {
            final Throwable cause = exception.getCause();
            MediaException castException = null;
            // Only the direct cause is checked; deeper causes are never examined.
            if (cause != null && (cause instanceof MediaException)) {
                castException = (MediaException) cause;
                final Integer causeOverride = SEVERITY_OVERRIDES.get(castException.getErrorCode().getExternalCode());

                if (causeOverride != null) {
                    result = causeOverride;
                    // A cause override is returned as is, even when the error is retriable.
                    return result;
                }
            }

            // Without any override, retriable errors report 3 and all others report 2.
            if (isRetriable) {
                result = 3;
            }
        }

        return result;
    }
}
