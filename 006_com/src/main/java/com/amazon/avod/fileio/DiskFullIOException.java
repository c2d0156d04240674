/*
 * Records how many bytes a failed write needed and how many the disk had, beside the inherited
 * message, so callers can report the shortfall.
 */
package com.amazon.avod.fileio;

/**
 * IOException subclass that indicates that we ran out of space on device.
 */
public class DiskFullIOException extends DiskIOException {
    private static final long serialVersionUID = 1L;

    private final long mBytesRequested;
    private final long mBytesAvailable;

    public DiskFullIOException() {
        // -1 marks both byte counts as unknown, here and in the message-only constructor.
        this(-1, -1, null);
    }

    public DiskFullIOException(final String message) {
        this(-1, -1, message);
    }

    /**
     * DiskUtils fills these with the requested count and the free bytes it measured.
     */
    public DiskFullIOException(final long bytesRequested, final long bytesAvailable, final String message) {
        super(message);
        mBytesRequested = bytesRequested;
        mBytesAvailable = bytesAvailable;
    }

    public long getBytesRequested() {
        return mBytesRequested;
    }

    public long getBytesAvailable() {
        return mBytesAvailable;
    }
}
