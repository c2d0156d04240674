/*
 * Adapts a java.nio FileChannel to IFileChannel, turning each checked IOException into a
 * DiskIOException carrying the same message. Callers such as the disk-space-aware streams then
 * deal with a single exception type. position(long) and truncate return this adapter rather than
 * the underlying channel, so chained calls stay inside the wrapper.
 */
package com.amazon.avod.fileio;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The AFIT version of {@link FileChannel} that throws {@link DiskIOException}
 */
public class FileChannelAdapter implements IFileChannel {
    private final FileChannel mFileChannel;

    public FileChannelAdapter(final FileChannel fileChannel) {
        // Fails at construction rather than on the first forwarded call.
        Preconditions.checkNotNull(fileChannel, "Null fileChannel");
        mFileChannel = fileChannel;
    }

    @Override
    public void close() throws DiskIOException {
        try {
            mFileChannel.close();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public void force(final boolean metaData) throws DiskIOException {
        try {
            mFileChannel.force(metaData);
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public boolean isOpen() throws DiskIOException {
        // FileChannel.isOpen declares no checked exception, so nothing needs wrapping here.
        return mFileChannel.isOpen();
    }

    @Override
    public long position() throws DiskIOException {
        try {
            return mFileChannel.position();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public IFileChannel position(final long position) throws DiskIOException {
        try {
            mFileChannel.position(position);
            return this;
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public long size() throws DiskIOException {
        try {
            return mFileChannel.size();
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }

    @Override
    public IFileChannel truncate(final long size) throws DiskIOException {
        try {
            // Returning this keeps a chained call such as truncate(0).position(0) on the adapter.
            mFileChannel.truncate(size);
            return this;
        } catch (final IOException e) {
            throw new DiskIOException(e.getMessage());
        }
    }
}
