/*
 * Decorates an IRandomAccessFile so that failures of setLength and of every write are re-thrown as
 * DiskFullIOException when the file's mount lacks room for the bytes involved, and unchanged
 * otherwise; reads and other calls pass straight through.
 */
package com.amazon.avod.fileio;

/**
 * Decorator for {@link IRandomAccessFile} which throws {@link DiskIOException} and {@link DiskFullIOException}.
 */
public class DiskSpaceAwareRandomAccessFile extends RandomAccessFileDecorator {

    public DiskSpaceAwareRandomAccessFile(final IRandomAccessFile randomAccessFile) {
        super(randomAccessFile);
    }

    @Override
    public void setLength(final long newLength) throws DiskIOException {
        // The length is read before resizing so the bytes asked for equal the growth: going from
        // 1000 to 5000 bytes asks for 4000, and shrinking gives a negative figure. A failure of
        // this read propagates unchanged.
        final long oldLength = super.length();
        try {
            super.setLength(newLength);
        } catch (final DiskIOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, getFileName(), newLength - oldLength);
        }
    }

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        try {
            super.write(buffer);
        } catch (final DiskIOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, getFileName(), buffer.length);
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        try {
            super.write(buffer, offset, count);
        } catch (final DiskIOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, getFileName(), count);
        }
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        try {
            super.write(oneByte);
        } catch (final DiskIOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, getFileName(), 1);
        }
    }
}
