package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nonnull;

/**
 * Pools the small objects that describe sample encryption (encrypted regions and initialization
 * vector buffers), which are needed for every encrypted sample.
 */
final class SspkPool {
    /**
     * Pooled objects beyond this count are left to the garbage collector.
     */
    private static final int MAX_POOLED_OBJECTS = 256;

    private static final ConcurrentLinkedQueue<CEncryptedBufferRegion> REGIONS = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<ByteBuffer> BYTE_BUFFERS = new ConcurrentLinkedQueue<>();

    private SspkPool() {
        // static pool only
    }

    /**
     * @return a region describing the given part of a sample
     */
    @Nonnull
    static EncryptedBufferRegion checkOutEbrObj(final int offset, final int length) {
        CEncryptedBufferRegion region = REGIONS.poll();
        if (region == null) {
            region = new CEncryptedBufferRegion();
        }
        region.reset(offset, length);
        return region;
    }

    /**
     * Returns a region; the caller must not use it afterwards.
     */
    static void checkInEbrObj(@Nonnull final CEncryptedBufferRegion region) {
        Preconditions.checkNotNull(region, "region");
        if (REGIONS.size() < MAX_POOLED_OBJECTS) {
            REGIONS.offer(region);
        }
    }

    /**
     * @return a heap buffer (with an accessible array) of at least the given capacity, cleared
     */
    @Nonnull
    static ByteBuffer checkOutByteBufferObj(final int minimumCapacity) {
        Preconditions.checkArgument(minimumCapacity >= 0, "minimumCapacity must not be negative");
        for (int tries = BYTE_BUFFERS.size(); tries > 0; tries--) {
            final ByteBuffer buffer = BYTE_BUFFERS.poll();
            if (buffer == null) {
                break;
            }
            if (buffer.capacity() >= minimumCapacity) {
                ((Buffer) buffer).clear();
                return buffer;
            }
            // Too small for this request: keep it for a smaller one.
            BYTE_BUFFERS.offer(buffer);
        }
        return ByteBuffer.allocate(minimumCapacity);
    }

    /**
     * Returns a buffer; the caller must not use it afterwards.
     */
    static void checkInByteBufferObj(@Nonnull final ByteBuffer buffer) {
        Preconditions.checkNotNull(buffer, "buffer");
        if (buffer.hasArray() && BYTE_BUFFERS.size() < MAX_POOLED_OBJECTS) {
            BYTE_BUFFERS.offer(buffer);
        }
    }

    /**
     * Prepares a buffer whose first {@code length} bytes were written through its array for reading:
     * position 0, limit {@code length}.
     */
    static void makeByteBufferReadable(@Nonnull final ByteBuffer buffer, final int length) {
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).limit(length);
    }
}
