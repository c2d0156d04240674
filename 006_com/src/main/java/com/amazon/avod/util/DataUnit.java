package com.amazon.avod.util;

/**
 * Units of digital information, with conversions between them. Kilo and mega are binary
 * (1024 and 1024 * 1024); a byte is 8 bits.
 *
 * <p>Conversions to bits and bytes answer whole numbers (the fraction is dropped); conversions to
 * the larger units keep the fraction.
 */
public enum DataUnit {
    BITS(1L),
    KILOBITS(1024L),
    BYTES(8L),
    KILOBYTES(8L * 1024L),
    MEGABYTES(8L * 1024L * 1024L);

    private final long mBits;

    DataUnit(final long bits) {
        mBits = bits;
    }

    private double toBitsExact(final double value) {
        return value * mBits;
    }

    /**
     * @param value an amount in this unit
     * @return the amount in bits
     */
    public long toBits(final double value) {
        return (long) toBitsExact(value);
    }

    /**
     * @param value an amount in this unit
     * @return the amount in kilobits
     */
    public double toKiloBits(final double value) {
        return toBitsExact(value) / KILOBITS.mBits;
    }

    /**
     * @param value an amount in this unit
     * @return the amount in bytes
     */
    public long toBytes(final double value) {
        return (long) (toBitsExact(value) / BYTES.mBits);
    }

    /**
     * @param value an amount in this unit
     * @return the amount in kilobytes
     */
    public double toKiloBytes(final double value) {
        return toBitsExact(value) / KILOBYTES.mBits;
    }

    /**
     * @param value an amount in this unit
     * @return the amount in megabytes
     */
    public double toMegaBytes(final double value) {
        return toBitsExact(value) / MEGABYTES.mBits;
    }
}
