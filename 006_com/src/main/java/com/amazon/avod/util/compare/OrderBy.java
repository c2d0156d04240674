package com.amazon.avod.util.compare;

import com.google.common.base.Objects;

/**
 * This class represents an Amazon VOD ComponentsService Library Order By string.
 */
public class OrderBy {
    /** Whether order is in "ascending" or "descending" order. */
    public static enum Direction {
        DESC, ASC
    };

    /**
     * Both fields are non-null, enforced by the constructor.
     */
    private final String mOrderBy;
    private final Direction mDirection;

    /**
     * Constructs a new OrderBy object with the specified parameters.
     *
     * @param orderBy
     *            The field to order by, typically a constant from {@link OrderByConstants}. Cannot
     *            be null.
     * @param direction
     *            The direction to sort in. Cannot be null.
     * @throws IllegalArgumentException
     *             If either argument is null.
     */
    public OrderBy(final String orderBy, final Direction direction) {
        if (orderBy == null || direction == null) {
            throw new IllegalArgumentException("Null argument.");
        }

        mOrderBy = orderBy;
        mDirection = direction;
    }

    /** @return The orderBy string. */
    public String getOrderBy() {
        return mOrderBy;
    }

    /** @return The sort direction. */
    public Direction getDirection() {
        return mDirection;
    }

    @Override
    public String toString() {
        // Produces e.g. "title ASC", the same form that parse reads back.
        return mOrderBy + " " + mDirection;
    }

    /**
     * Parses a "orderBy [ASC|DESC]" formatted string into the equivalent object.
     *
     * @param string
     *            String to parse.
     * @return The object.
     * @throws IllegalArgumentException
     *             If the string is not formatted correctly.
     */
    public static OrderBy parse(final String string) {
        if (string == null) {
            throw new IllegalArgumentException("Null argument.");
        }

        // Splits on single spaces. "title  ASC" with two spaces yields three parts and is
        // rejected, and a field name containing a space cannot round-trip.
        final String[] args = string.split(" ");
        if (args.length != 2) {
            throw new IllegalArgumentException("Expected string in the format \"orderBy [ASC|DESC]\".");
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for anything but "ASC" or
        // "DESC", e.g. "asc".
        return new OrderBy(args[0], Direction.valueOf(args[1]));
    }

    @Override
    public boolean equals(final Object object) {
        boolean isEqual = false;
        if (object instanceof OrderBy) {
            final OrderBy other = (OrderBy)object;
            isEqual = Objects.equal(mOrderBy, other.mOrderBy) && Objects.equal(mDirection, other.mDirection);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mOrderBy, mDirection);
    }
}
