package com.amazon.avod.media.framework.util;

import com.amazon.avod.media.TimeSpan;

/**
 * Utility methods for manipulating bit data.
 */
public final class BitUtils {

    /**
     * Generates a single byte representing a set of bits sourced from an integer.
     *
     * @param maskValue
     *            An integer from which the bits will be taken.
     * @param maskValueOffset
     *            The offset of the bits in the integer.
     * @param maskOffset
     *            The offset of the bits from the start of the returned 8-bit integer.
     * @param numBits
     *            The number of bits to include in the returned 8-bit integer.
     * @return A byte representing the bits in the mask.
     */
    public static byte createMaskedByte(final int maskValue, final int maskValueOffset, final int maskOffset, final int numBits) {
        // numBits is capped at 8 because the result is one byte. Example: maskValue 11 (0b1011),
        // maskValueOffset 1, maskOffset 2 and numBits 2 copy bits 1..2 (values 1, 0) to bits 2..3,
        // giving 4.
        if (numBits > 8) {
            throw new IllegalArgumentException("numBits > 8");
        }

        if (maskValueOffset > 32) {
            throw new IllegalArgumentException("maskValueOffset > 32");
        }

        if (maskOffset > 7) {
            throw new IllegalArgumentException("maskOffset > 7");
        }

        byte mask = 0;

        for (int i = 0; i < numBits; ++i) {
            final byte bit = (byte) (((1 << (maskValueOffset + i)) & maskValue) > 0 ? 1 : 0);
            mask |= (bit << (maskOffset + i));
        }

        return mask;
    }

    /**
     * @param byteLength The number bytes.
     * @param timeSpan The time span over which the bytes were transferred.
     * @return The calculated average bit-rate.
     */
    public static int getBitRateSeconds(final long byteLength, final TimeSpan timeSpan) {
        // Bits per millisecond times 1000 gives bits per second, e.g. 125000 bytes in 500 ms
        // yields 2000000. A zero-length span counts as 1 ms so the division never throws.
        return (int) (8 * byteLength * 1000 / Math.max(timeSpan.getTotalMilliseconds(), 1));
    }
}
