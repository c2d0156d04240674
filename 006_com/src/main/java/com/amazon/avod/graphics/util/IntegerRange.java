package com.amazon.avod.graphics.util;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A range of integers, inclusive at both ends. An end below the begin makes the range empty.
 */
@NotThreadSafe
public final class IntegerRange {
    private int mBegin;
    private int mEnd;

    private IntegerRange(final int begin, final int end) {
        mBegin = begin;
        mEnd = end;
    }

    /**
     * @return a new empty range.
     */
    @Nonnull
    public static IntegerRange emptyRange() {
        return new IntegerRange(0, -1);
    }

    /**
     * @return a new range from begin to end, both included.
     */
    @Nonnull
    public static IntegerRange from(final int begin, final int end) {
        return new IntegerRange(begin, end);
    }

    public int getBegin() {
        return mBegin;
    }

    public int getEnd() {
        return mEnd;
    }

    public void set(final int begin, final int end) {
        mBegin = begin;
        mEnd = end;
    }

    /**
     * Makes the range empty.
     */
    public void clear() {
        set(0, -1);
    }

    /**
     * @return the number of integers in the range.
     */
    public int size() {
        return mEnd < mBegin ? 0 : mEnd - mBegin + 1;
    }

    public boolean contains(final int value) {
        return value >= mBegin && value <= mEnd;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof IntegerRange)) {
            return false;
        }
        final IntegerRange other = (IntegerRange) obj;
        return size() == 0 ? other.size() == 0 : mBegin == other.mBegin && mEnd == other.mEnd;
    }

    @Override
    public int hashCode() {
        return size() == 0 ? 0 : 31 * mBegin + mEnd;
    }

    @Override
    public String toString() {
        return "[" + mBegin + ", " + mEnd + "]";
    }
}
