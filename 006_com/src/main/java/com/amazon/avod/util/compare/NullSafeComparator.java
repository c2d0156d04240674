package com.amazon.avod.util.compare;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * A {@link Comparator} that puts nulls last and leaves the comparison of two non-null values to
 * {@link #compareNonNull}.
 *
 * @param <T> the type compared
 */
public abstract class NullSafeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(final T first, final T second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return 1;
        }
        if (second == null) {
            return -1;
        }
        return compareNonNull(first, second);
    }

    /**
     * @return a negative number, zero or a positive number as the first value is less than, equal
     *         to or greater than the second
     */
    protected abstract int compareNonNull(@Nonnull T first, @Nonnull T second);
}
