/*
 * Wraps a FileOutputStream so that a failed write is re-thrown as DiskFullIOException when the
 * target's mount lacks room, or as the original DiskIOException otherwise. Each write override
 * passes its own byte count to DiskUtils, which checks free space at mFilePath.
 */
package com.amazon.avod.fileio;

import java.io.FileOutputStream;

/**
 * Mirror for {@link java.io.FileOutputStream} which throws {@link DiskIOException} and {@link DiskFullIOException}.
 */
public class DiskSpaceAwareFileOutputStream extends OutputStreamDecorator {
    protected final String mFilePath;
    protected IFileChannel mFileChannel;

    public DiskSpaceAwareFileOutputStream(final FileOutputStream fileOutputStream, final String filePath) {
        super(fileOutputStream);
        mFilePath = filePath;
    }

    /**
     * Builds the channel adapter on first use and reuses it after that; synchronized so callers
     * arriving at the same moment still share one instance.
     */
    public synchronized IFileChannel getChannel() {
        if (mFileChannel == null) {
            mFileChannel = new FileChannelAdapter(((FileOutputStream)mOutputStream).getChannel());
        }
        return mFileChannel;
    }

    @Override
    public void write(final byte[] buffer) throws DiskIOException {
        try {
            super.write(buffer);
        } catch (final DiskIOException e) {
            // parseRethrowFileWriteIOException throws on both of its paths, so a write returns
            // normally only when it succeeded. For example, a 4096-byte write fails the free-space
            // check when less than 4096 bytes plus two blocks are free.
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, buffer.length);
        }
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int byteCount) throws DiskIOException {
        try {
            super.write(buffer, offset, byteCount);
        }catch (final DiskIOException e) {
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, byteCount);
        }
    }

    @Override
    public void write(final int oneByte) throws DiskIOException {
        try {
            super.write(oneByte);
        }catch (final DiskIOException e){
            DiskUtils.parseRethrowFileWriteIOException(e, mFilePath, 1);
        }
    }
}
