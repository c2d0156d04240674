package com.amazon.avod.fileio;

import java.io.IOException;

/**
 * IOException subclass that indicates that there was an issue with a file write to disk.
 *
 */
public class DiskIOException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * As an IOException it is still caught by existing IOException handlers. DiskFullIOException
     * narrows it further.
     */
    public DiskIOException(final String message) {
        super(message);
    }

    public DiskIOException(final Throwable cause) {
        super(cause);
    }

    public DiskIOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
