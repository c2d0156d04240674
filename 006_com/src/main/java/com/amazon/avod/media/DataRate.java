package com.amazon.avod.media;

import com.amazon.avod.util.DataUnit;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Represents transfer rate of data.
 */
@Immutable
public class DataRate {
    /**
     * The only state; every getter, equals and hashCode derive from this single bits-per-second
     * value.
     */
    private final long mRateBitsPerSecond;

    /**
     * Instantiates a {@link DataRate} instance representing a data rate expressed in given data
     * size value and unit expressed per second (e.g. Megabits per second).
     *
     * @param dataRatePerSecond present data rate expressed in given data unit
     * @param unit specifies unit and scale for given data rate value (e.g. Mega)
     */
    public DataRate(final long dataRatePerSecond, final DataUnit unit) {
        // The unit is converted once here, so two instances built from different units are equal
        // when they name the same bit rate.
        mRateBitsPerSecond = unit.toBits(dataRatePerSecond);
    }

    /**
     * Returns data rate converted to bits per second.
     *
     * @return data rate expressed in bits per second
     */
    public long getBitsPerSecond() {
        return mRateBitsPerSecond;
    }

    /**
     * Returns data rate converted to Kilobits per second.
     *
     * @return data rate expressed in Kilobits per second
     */
    public long getKiloBitsPerSecond() {
        // The cast drops any fractional kilobits the conversion returns.
        return (long)DataUnit.BITS.toKiloBits(mRateBitsPerSecond);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass()).add("bitsPerSecond", getBitsPerSecond()).toString();
    }

    @Override
    public boolean equals(final Object other) {
        if (other != null && other instanceof DataRate) {
            final DataRate otherRate = (DataRate) other;
            return Objects.equal(mRateBitsPerSecond, otherRate.mRateBitsPerSecond);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same bits-per-second value that equals compares, keeping the two consistent.
        return Objects.hashCode(getBitsPerSecond());
    }
}
