/*
 * Opens a java.io.RandomAccessFile at construction and exposes it through IRandomAccessFile,
 * rewrapping each checked IOException as a DiskIOException with the same message. It is the
 * concrete file that RandomAccessFileDecorator subclasses such as DiskSpaceAwareRandomAccessFile
 * wrap. Its file name is the path they use to find the mount to check for free space.
 */
package com.amazon.avod.fileio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The adapter for {@link RandomAccessFile} where checked exceptions are changed to {@link DiskIOException}
 */
public class RandomAccessFileAdapter implements IRandomAccessFile {
    /**
     * Owned by this adapter; closing it through close also closes any channel obtained from it.
     */
    private final RandomAccessFile mRandomAccessFile;
    /**
     * Kept exactly as passed, so a relative path stays relative when
     * DiskSpaceAwareRandomAccessFile hands it to StatFs.
     */
    private final String mFileName;
    private IFileChannel mFileChannel;

    /**
     * The mode follows RandomAccessFile, for example "r" or "rw". If the file cannot be opened or
     * created, the FileNotFoundException is thrown as is, not converted.
     */
    public RandomAccessFileAdapter(final String fileName, final String mode) throws FileNotFoundException {
        mFileName = fileName;
        mRandomAccessFile = new RandomAccessFile(fileName, mode);
    }

    @Override
    public void close() throws DiskIOException {
        try {
            mRandomAccessFile.close();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    /**
     * Synchronized so two threads asking at once still share one adapter; later calls return the
     * cached one.
     */
    @Override
    public synchronized IFileChannel getChannel() {
        if (mFileChannel == null) {
            mFileChannel = new FileChannelAdapter(mRandomAccessFile.getChannel());
        }
        return mFileChannel;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public long getFilePointer() throws DiskIOException {
        try {
            return mRandomAccessFile.getFilePointer();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public long length() throws DiskIOException {
        try {
            return mRandomAccessFile.length();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    /**
     * Returns -1 at end of file, as RandomAccessFile does, rather than throwing.
     */
    @Override
    public int read() throws DiskIOException {
        try {
            return mRandomAccessFile.read();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public int read(final byte[] buffer) throws DiskIOException {
        try {
            return mRandomAccessFile.read(buffer);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }    }

    /**
     * Returns the number of bytes read, which may be fewer than count, or -1 at end of file.
     */
    @Override
    public int read(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        try {
            return mRandomAccessFile.read(buffer, offset, count);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public void seek(final long offset) throws DiskIOException {
        try {
            mRandomAccessFile.seek(offset);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    /**
     * Growing the file can fail for lack of space; DiskSpaceAwareRandomAccessFile turns that case
     * into DiskFullIOException using the old and new lengths.
     */
    @Override
    public void setLength(final long newLength) throws DiskIOException {
        try {
            mRandomAccessFile.setLength(newLength);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    /**
     * May skip fewer than count bytes near the end of the file; the return value says how many.
     */
    @Override
    public int skipBytes(final int count) throws DiskIOException {
        try {
            return mRandomAccessFile.skipBytes(count);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        try {
            mRandomAccessFile.write(buffer);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws DiskIOException {
        try {
            mRandomAccessFile.write(buffer, offset, count);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        try {
            mRandomAccessFile.write(oneByte);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }
}
