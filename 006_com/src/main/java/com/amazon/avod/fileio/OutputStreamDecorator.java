package com.amazon.avod.fileio;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.Nonnull;

/**
 * An {@link OutputStream} that hands every call to the stream it wraps, and reports the wrapped
 * stream's failures as {@link DiskIOException}s. Subclasses add to single calls.
 */
public class OutputStreamDecorator extends OutputStream {
    /** The wrapped stream. */
    protected final OutputStream mOutputStream;

    /**
     * @param outputStream the stream to wrap
     */
    public OutputStreamDecorator(@Nonnull final OutputStream outputStream) {
        mOutputStream = Preconditions.checkNotNull(outputStream, "outputStream");
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        try {
            mOutputStream.write(oneByte);
        } catch (final IOException e) {
            throw asDiskIOException(e);
        }
    }

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int byteCount) throws DiskIOException {
        try {
            mOutputStream.write(buffer, offset, byteCount);
        } catch (final IOException e) {
            throw asDiskIOException(e);
        }
    }

    @Override
    public void flush() throws DiskIOException {
        try {
            mOutputStream.flush();
        } catch (final IOException e) {
            throw asDiskIOException(e);
        }
    }

    @Override
    public void close() throws DiskIOException {
        try {
            mOutputStream.close();
        } catch (final IOException e) {
            throw asDiskIOException(e);
        }
    }

    private static DiskIOException asDiskIOException(@Nonnull final IOException e) {
        return e instanceof DiskIOException ? (DiskIOException) e : new DiskIOException(e);
    }
}
