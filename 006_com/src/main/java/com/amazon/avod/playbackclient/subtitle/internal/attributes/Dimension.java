package com.amazon.avod.playbackclient.subtitle.internal.attributes;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * POJO class that represents dimensions of a subtitle region. Also includes
 * various convenience static methods to work with dimension strings.
 */
@Immutable
public class Dimension {
    @VisibleForTesting
    static final String AUTO_STRING = "auto";

    /**
     * -1 never comes out of parsing, because the pattern accepts digits only. Recognise auto by
     * comparing with AUTO rather than reading x or y.
     */
    public static final Dimension AUTO = new Dimension(-1, -1);

    /**
     * Matches two unsigned integers, each followed by %, separated by whitespace, with optional
     * whitespace around them. "10% 20%" matches, but "10%,20%" and "-5% 3%" do not. The auto check
     * elsewhere is exact, so " auto" is rejected.
     */
    private static final Pattern PERCENTAGE_REGEX = Pattern.compile("\\s*([0-9]+)%\\s+([0-9]+)%\\s*");

    private final int mX;
    private final int mY;

    /**
     * Checks whether or not <code>dimensionString</code> is a valid dimension attribute. This is determined by supporting
     * {@link com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension#AUTO_STRING} and
     * any percentage value followed by a space and then another percentage value, without regard to values being within [0, 100].
     *
     * @param dimensionString     String to check for dimension correctness
     * @return True if <code>dimensionString</code> is a dimension, false otherwise
     */
    public static boolean isValid(@Nullable final String dimensionString) {
        if (dimensionString == null) {
            return false;
        }
        if (AUTO_STRING.equals(dimensionString)) {
            return true;
        }
        final Matcher matcher = PERCENTAGE_REGEX.matcher(dimensionString);
        if (matchesRegex(matcher)) {
            // The pattern allows any number of digits, so parseInt can still fail. For example,
            // "9999999999% 1%" exceeds int range and is reported as invalid.
            try {
                Integer.parseInt(matcher.group(1));
                Integer.parseInt(matcher.group(2));
                return true;
            } catch (final NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Creates a Dimension from the given <code>dimensionString</code> or throws an IAE. Does not allow negative numbers.
     *
     * @param dimensionString String to create a Dimension from
     * @return Dimension instantiation
     */
    @Nonnull
    public static Dimension from(@Nonnull final String dimensionString) {
        Preconditions.checkNotNull(dimensionString, "Cannot parse a null dimension");
        if (AUTO_STRING.equals(dimensionString)) {
            return AUTO;
        }
        final Matcher matcher = PERCENTAGE_REGEX.matcher(dimensionString);
        Preconditions.checkArgument(matchesRegex(matcher), "Could not parse dimension string %s", dimensionString);
        // An out-of-range value throws NumberFormatException here. That is a subclass of
        // IllegalArgumentException, so callers still see an IAE.
        final int parsedX = Integer.parseInt(matcher.group(1));
        final int parsedY = Integer.parseInt(matcher.group(2));
        Preconditions.checkArgument(parsedX >= 0, "Dimension x must be non-negative");
        Preconditions.checkArgument(parsedY >= 0, "Dimension y must be non-negative");
        return new Dimension(parsedX, parsedY);
    }

    private Dimension(final int x, final int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("x", mX)
                .add("y", mY)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Dimension)) {
            return false;
        }
        final Dimension dimension = (Dimension)o;
        return (Objects.equal(mX, dimension.getX()) &&  Objects.equal(mY, dimension.getY()));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mX, mY);
    }

    /**
     * matches() must run before group() is read, because group() throws IllegalStateException
     * until a match has succeeded.
     */
    private static boolean matchesRegex(final Matcher parsedDimension) {
        return parsedDimension.matches() && parsedDimension.groupCount() == 2;
    }
}
