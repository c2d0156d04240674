/*
 * Base for IRandomAccessFile wrappers. Every method forwards to the wrapped file unchanged, so a
 * subclass overrides only the calls it wants to alter and reaches the wrapped file through super.
 * DiskSpaceAwareRandomAccessFile relies on this: it overrides just setLength and the writes, while
 * reads, seeks and the channel pass through. Decorators can stack, since the wrapped object may
 * itself be any IRandomAccessFile.
 */
package com.amazon.avod.fileio;

import com.google.common.base.Preconditions;

/**
 * An Abstract Decorator class, so that subclasses only need to override the methods of interest.
 *
 */
public abstract class RandomAccessFileDecorator implements IRandomAccessFile {
    /**
     * Protected so subclasses can also call the wrapped file directly, bypassing their own
     * overrides.
     */
    protected final IRandomAccessFile mRandomAccessFile;

    public RandomAccessFileDecorator(final IRandomAccessFile randomAccessFile) {
        // Rejects null at construction so no forwarding call can hit a null target.
        Preconditions.checkNotNull(randomAccessFile, "Null randomAccessFile");
        mRandomAccessFile = randomAccessFile;
    }

    @Override
    public void close() throws DiskIOException {
        mRandomAccessFile.close();
    }

    /**
     * Hands back the wrapped file's own channel, so truncating through it skips any setLength
     * override in a subclass.
     */
    @Override
    public IFileChannel getChannel() {
        return mRandomAccessFile.getChannel();
    }

    @Override
    public String getFileName() {
        return mRandomAccessFile.getFileName();
    }

    @Override
    public long getFilePointer() throws DiskIOException {
        return mRandomAccessFile.getFilePointer();
    }

    @Override
    public long length() throws DiskIOException {
        return mRandomAccessFile.length();
    }

    @Override
    public int read() throws DiskIOException {
        return mRandomAccessFile.read();
    }

    @Override
    public int read(final byte[] buffer) throws DiskIOException {
        return mRandomAccessFile.read(buffer);
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        return mRandomAccessFile.read(buffer, offset, count);
    }

    @Override
    public void seek(final long offset) throws DiskIOException {
        mRandomAccessFile.seek(offset);
    }

    @Override
    public void setLength(final long newLength) throws DiskIOException {
        mRandomAccessFile.setLength(newLength);
    }

    @Override
    public int skipBytes(final int count) throws DiskIOException {
        return mRandomAccessFile.skipBytes(count);
    }

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        mRandomAccessFile.write(buffer);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        mRandomAccessFile.write(buffer, offset, count);
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        mRandomAccessFile.write(oneByte);
    }
}
