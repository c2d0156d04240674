package com.amazon.avod.media.framework.memory;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A byte buffer that can be grown. Its backing array may be replaced when it grows, so callers
 * read {@link #getBuffer()} again after growing it.
 */
public interface GrowableBuffer {
    /**
     * @return The backing array. Data always starts at index 0.
     */
    byte[] getBuffer();

    /**
     * @return A {@link ByteBuffer} over the backing array, positioned at 0.
     */
    ByteBuffer getByteBuffer();

    /**
     * @return The capacity of the backing array in bytes.
     */
    int getSize();

    /**
     * Grows the buffer, keeping its contents, so that it holds at least the given number of bytes.
     *
     * @param capacity The capacity required.
     */
    void ensureCapacity(int capacity);

    /**
     * Grows the buffer to twice its capacity, keeping its contents.
     */
    void doubleSize();

    /**
     * @return A stream that writes into this buffer from index 0 and grows it as needed.
     */
    OutputStream getOutputStream();
}
