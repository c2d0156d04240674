package com.amazon.avod.core;

import com.amazon.avod.core.purchase.ContentOffer;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * A simple holder of availability-specific pricing and format information.
 */
@Immutable
public final class PriceAndFormat {

    /** A default empty instance for availabilities that contain no price and format information. */
    public static final PriceAndFormat NONE = new PriceAndFormat();

    private final int mPrice;
    private final ContentOffer.Format mFormat;

    /**
     * Constructs a new instance with the given price and format. Format must not be null.
     *
     * @throws NullPointerException if {@code format} is null
     */
    public PriceAndFormat(final int price, final ContentOffer.Format format) {
        mPrice = price;
        mFormat = Preconditions.checkNotNull(format);
    }

    /** Default constructor for a instance without price and format information. */
    private PriceAndFormat() {
        // NONE is the only instance with a null format, because the public constructor rejects
        // null. Its price of -1 marks it as having no information.
        mPrice = -1;
        mFormat = null;
    }

    /** @return The pricing value, or -1 if price/format information is not available. */
    public int getPrice() {
        return mPrice;
    }

    /** @return The format, or null if price/format information is not available. */
    public ContentOffer.Format getFormat() {
        return mFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPrice, mFormat);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PriceAndFormat)) {
            return false;
        }

        final PriceAndFormat other = (PriceAndFormat) obj;
        // Objects.equal handles the null format of NONE. A public instance priced at -1 still
        // differs from NONE because its format is non-null.
        return Objects.equal(mFormat, other.mFormat)
                && mPrice == other.mPrice;
    }
}
