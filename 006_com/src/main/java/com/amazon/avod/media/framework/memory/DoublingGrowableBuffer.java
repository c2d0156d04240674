package com.amazon.avod.media.framework.memory;

import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link GrowableBuffer} that grows by doubling its capacity until the requested size fits.
 */
@NotThreadSafe
public class DoublingGrowableBuffer implements GrowableBuffer {
    private byte[] mBuffer;

    /**
     * @param initialSize The starting capacity in bytes; may be zero.
     */
    public DoublingGrowableBuffer(final int initialSize) {
        Preconditions.checkArgument(initialSize >= 0, "initialSize must not be negative");
        mBuffer = new byte[initialSize];
    }

    @Override
    public byte[] getBuffer() {
        return mBuffer;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return ByteBuffer.wrap(mBuffer);
    }

    @Override
    public int getSize() {
        return mBuffer.length;
    }

    @Override
    public void ensureCapacity(final int capacity) {
        if (capacity <= mBuffer.length) {
            return;
        }
        int newSize = Math.max(mBuffer.length, 1);
        while (newSize < capacity) {
            // Stop doubling before the int overflows.
            newSize = newSize > Integer.MAX_VALUE / 2 ? capacity : newSize * 2;
        }
        mBuffer = Arrays.copyOf(mBuffer, newSize);
    }

    @Override
    public void doubleSize() {
        ensureCapacity(Math.max(mBuffer.length, 1) * 2);
    }

    @Override
    public OutputStream getOutputStream() {
        return new OutputStream() {
            private int mPosition = 0;

            @Override
            public void write(final int oneByte) {
                ensureCapacity(mPosition + 1);
                mBuffer[mPosition++] = (byte) oneByte;
            }

            @Override
            public void write(final byte[] bytes, final int offset, final int length) {
                ensureCapacity(mPosition + length);
                System.arraycopy(bytes, offset, mBuffer, mPosition, length);
                mPosition += length;
            }
        };
    }
}
