package com.amazon.avod.fileio;

/**
 * The AFIT version of {@link java.nio.channels.FileChannel} that throws {@link DiskIOException}
 */
public interface IFileChannel {
    /**
     * @see java.nio.channels.FileChannel#close()
     * @throws DiskIOException
     */
    public void close() throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#force(boolean)
     * @param metaData
     * @throws DiskIOException
     */
    public void force(final boolean metaData) throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#isOpen()
     * @return
     * @throws DiskIOException
     */
    public boolean isOpen() throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#position()
     * @return
     * @throws DiskIOException
     */
    public long position() throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#position(long)
     * @param position
     * @return
     * @throws DiskIOException
     */
    public IFileChannel position(final long position) throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#size()
     * @return
     * @throws DiskIOException
     */
    public long size() throws DiskIOException;

    /**
     * @see java.nio.channels.FileChannel#truncate(long)
     * @param size
     * @return
     * @throws DiskIOException
     */
    public IFileChannel truncate(final long size) throws DiskIOException;
}
