package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.media.downloadservice.exceptions.NetworkIOException;
import com.amazon.avod.media.downloadservice.exceptions.NetworkResponseException;
import com.amazon.avod.media.downloadservice.exceptions.NoDataConnectionException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.storage.StorageFullException;
import com.amazon.avod.media.framework.storage.StorageIOException;

import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * Translates the failures of the download service into the {@link ContentException}s the content
 * layer acts on.
 */
public class SmoothStreamingDownloadExceptionUtils {
    /**
     * @param failureCause Why a download failed.
     * @return The content exception for it; a ContentException is returned as it is.
     */
    @Nonnull
    public ContentException translateException(@Nonnull final Exception failureCause) {
        if (failureCause instanceof ContentException) {
            return (ContentException) failureCause;
        }
        final ContentError error;
        if (failureCause instanceof NoDataConnectionException) {
            error = ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR;
        } else if (failureCause instanceof NetworkResponseException) {
            // The server answered, but not with the content.
            error = ContentError.CDN_ERROR;
        } else if (failureCause instanceof NetworkIOException || failureCause instanceof TimeoutException
                || failureCause instanceof InterruptedException) {
            error = ContentError.NETWORK_ERROR;
        } else if (failureCause instanceof StorageFullException || failureCause.getCause() instanceof StorageFullException) {
            error = ContentError.DISK_FULL;
        } else if (failureCause instanceof StorageIOException || failureCause.getCause() instanceof StorageIOException) {
            error = ContentError.DISK_ERROR;
        } else if (failureCause instanceof MediaException && failureCause.getCause() instanceof ContentException) {
            return (ContentException) failureCause.getCause();
        } else {
            error = ContentError.UNKNOWN_ERROR;
        }
        return new ContentException(error, failureCause.getMessage(), failureCause);
    }
}
