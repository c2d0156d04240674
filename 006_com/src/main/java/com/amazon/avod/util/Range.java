package com.amazon.avod.util;

import com.google.common.base.Preconditions;

/**
 * An immutable (comparable type) range between two values (inclusive). This does NOT do any
 * interval checking, it must be grouped with other classes for higher level logic.
 */
public class Range<T extends Comparable<T>> {

    public Range(final T lowValue, final T highValue) {
        // A null bound throws NullPointerException from compareTo. Equal bounds make a
        // single-value range.
        Preconditions.checkArgument(lowValue.compareTo(highValue) <= 0, "lowValue must be <= highValue!");
        mLowValue = lowValue;
        mHighValue = highValue;
    }

    private final T mLowValue;
    private final T mHighValue;

    /** Returns the lower value of this range. */
    public T getLowValue() {
        return mLowValue;
    }

    /** Returns the higher value of this range. */
    public T getHighValue() {
        return mHighValue;
    }

    /**
     * Indicates whether the supplied value is contained within this range, inclusive of the
     * lower and upper bounds.
     */
    public boolean contains(final T value) {

        // Both ends are inclusive: [1, 5] contains 1 and 5. A null value throws
        // NullPointerException.
        return value.compareTo(mLowValue) >= 0 && value.compareTo(mHighValue) <= 0;
    }

    @Override
    public String toString() {
        return String.format("[%s, %s]", mLowValue, mHighValue);
    }
}
