package com.amazon.avod.fileio;

/**
 * The AFIT version of {@link java.io.RandomAccessFile} where checked exceptions are changed to {@link DiskIOException}
 */
public interface IRandomAccessFile {

    /**
     * @see java.io.RandomAccessFile#close()
     */
    public void close() throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#getChannel()
     * @return
     */
    public IFileChannel getChannel();

    /**
     * Returns the path of the file that the {@link IRandomAccessFile} represents.
     * @return / separator delimited path to the file.
     */
    public String getFileName();

    /**
     * @see java.io.RandomAccessFile#getFilePointer()
     * @throws DiskIOException
     */
    public long getFilePointer() throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#length()
     * @throws DiskIOException
     */
    public long length() throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#read()
     * @throws DiskIOException
     */
    public int read() throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#read(byte[])
     * @param buffer
     * @throws DiskIOException
     */
    public int read(final byte[] buffer) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#read(byte[], int, int)
     * @throws DiskIOException
     */
    public int read(final byte[] buffer, final int offset, final int count) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#seek(long)
     * @param offset
     * @throws DiskIOException
     */
    public void seek(final long offset) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#setLength(long)
     * @param newLength
     * @throws DiskIOException
     */
    public void setLength(final long newLength) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#skipBytes(int)
     * @param count
     * @throws DiskIOException
     */
    public int skipBytes(final int count) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#write(byte[])
     * @param buffer
     * @throws DiskIOException
     */
    public void write(final byte[] buffer) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#write(byte[], int, int)
     * @param buffer
     * @throws DiskIOException
     */
    public void write(final byte[] buffer, final int offset, final int count) throws DiskIOException;

    /**
     * @see java.io.RandomAccessFile#write(int)
     * @param oneByte
     * @throws DiskIOException
     */
    public void write(final int oneByte) throws DiskIOException;
}
