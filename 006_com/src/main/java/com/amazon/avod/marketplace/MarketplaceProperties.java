package com.amazon.avod.marketplace;

import com.amazon.avod.identity.Marketplace;
import com.google.common.base.Objects;

/**
 * Represents any information relevant for the marketplace such as geography and prime capabilities.
 * Made immutable via final member variables. Do not add any setters without ensuring immutability.
 *
 */
public final class MarketplaceProperties {
    private final Marketplace mMarketplace;
    private final boolean mHasPrime;

    /**
     * Sets the values for the Marketplace properties.
     *
     * @param marketplace the marketplace the user is in.
     * @param hasPrime does the marketplace have prime capabilities.
     */
    public MarketplaceProperties(final Marketplace marketplace, final boolean hasPrime) {
        mMarketplace = marketplace;
        mHasPrime = hasPrime;
    }

    public Marketplace getMarketplace() {
        return mMarketplace;
    }

    public boolean hasPrime() {
        return mHasPrime;
    }

    @Override
    public boolean equals(final Object thatObj) {
        // Starts true so that comparing an object with itself skips the field checks.
        boolean result = true;

        if (thatObj != this) {
            if (!(thatObj instanceof MarketplaceProperties)) {
                result = false;
            } else {
                final MarketplaceProperties that = (MarketplaceProperties) thatObj;

                // Equality uses the same two fields as hashCode, keeping equal instances in the
                // same hash bucket; a null marketplace is handled by Objects.equal.
                if ((!Objects.equal(that.mMarketplace, mMarketplace))
                        || (!Objects.equal(mHasPrime, that.mHasPrime))) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode also accepts a null marketplace.
        return Objects.hashCode(mMarketplace, mHasPrime);
    }
}
