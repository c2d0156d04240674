package com.amazon.avod.content;

import com.amazon.avod.media.error.DrmErrorCode;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Raised by the content layer (manifests, fragments, the content store and the URL services) when
 * content cannot be obtained. The {@link ContentError} says why.
 */
public class ContentException extends MediaException {
    private static final long serialVersionUID = -6590817206376838735L;

    /**
     * Why content could not be obtained, and the error reported for it outside the media framework.
     */
    public enum ContentError implements MediaInternalErrorCode {
        /** The content server answered with an error or with data that is not valid. */
        CDN_ERROR(StandardErrorCode.CDN_ERROR),
        /** The network failed or timed out. */
        NETWORK_ERROR(StandardErrorCode.NETWORK_ERROR),
        /** There is no data connection. */
        DATA_CONNECTION_UNAVAILABLE_ERROR(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE),
        /** Reading or writing the local store failed. */
        DISK_ERROR(StandardErrorCode.DISK_IO_ERROR),
        /** The local store is full. */
        DISK_FULL(StandardErrorCode.DISK_FULL),
        /** Content that should be on the device is missing. */
        FILE_MISSING(StandardErrorCode.FILE_MISSING),
        /** A service call failed. */
        SERVICE_ERROR(ServiceErrorCode.SERVICE_ERROR),
        /** A service call was refused because the service is shedding load. */
        SERVICE_CALL_LOAD_SHED(ServiceErrorCode.TEMPORARILY_UNAVAILABLE),
        /** The content is temporarily unavailable. */
        TEMPORARILY_UNAVAILABLE(ServiceErrorCode.TEMPORARILY_UNAVAILABLE),
        /** The content is not available in the customer's location. */
        INVALID_GEO_IP(ServiceErrorCode.INVALID_GEO_IP),
        /** The customer has no rights left to download the content. */
        NO_AVAILABLE_DOWNLOAD_RIGHTS(ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS),
        /** The customer has no rights left to stream the content. */
        NO_AVAILABLE_ONLINE_STREAMS(ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS),
        /** A sample is larger than the player accepts. */
        SAMPLE_TOO_LARGE(StandardErrorCode.CDN_ERROR),
        /** The encryption data of a sample could not be read. */
        CANNOT_GET_SAMPLE_ENCRYPTION_INFO(DrmErrorCode.LICENSE_ERROR),
        /** Base64 data, such as the manifest's protection header, could not be decoded. */
        INVALID_BASE64_DATA(StandardErrorCode.CDN_ERROR),
        /** The requested audio track is not in the content. */
        UNKNOWN_AUDIO_TRACK(StandardErrorCode.UNKNOWN_ERROR),
        /** Any other failure. */
        UNKNOWN_ERROR(StandardErrorCode.UNKNOWN_ERROR);

        private final MediaErrorCode mExternalCode;

        ContentError(final MediaErrorCode externalCode) {
            mExternalCode = externalCode;
        }

        @Override
        public MediaErrorCode getExternalCode() {
            return mExternalCode;
        }
    }

    public ContentException(@Nonnull final ContentError error, @Nullable final String message,
            @Nullable final Throwable cause) {
        super(error, message, cause);
    }

    public ContentException(@Nonnull final ContentError error, @Nullable final String message) {
        super(error, message);
    }

    public ContentException(@Nonnull final ContentError error, @Nullable final Throwable cause) {
        super(error, cause);
    }

    public ContentException(@Nonnull final ContentError error) {
        super(error);
    }

    /**
     * Creates an exception for a failure without a more specific cause ({@link ContentError#UNKNOWN_ERROR}).
     */
    public ContentException(@Nullable final String message) {
        super(ContentError.UNKNOWN_ERROR, message);
    }

    @Override
    @Nonnull
    public ContentError getErrorCode() {
        return (ContentError) super.getErrorCode();
    }
}
