package com.amazon.avod.marketplace;

import com.amazon.avod.identity.Marketplace;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * A factory class which knows all the {@link MarketplaceProperties} for every {@link Marketplace} and is used for constructing new {@link MarketplaceProperties} objects.
 * Does not contain any mutable values to ensure thread safety, side-effect free methods.
 *
 */
public class MarketplacePropertiesFactory {
    /**  Only prime instant video marketplaces should be in this set. */
    private static final Set<Marketplace> PRIME = ImmutableSet.of(Marketplace.US, Marketplace.UK, Marketplace.DE);

    /**
     * Returns a {@link MarketplaceProperties} with the correct properties based on what {@link Marketplace} it is called for.
     * @param marketplace the marketplace for which the MarketplaceProperties will describe.
     * @return the marketplace properties with the correct properties
     */
    public MarketplaceProperties getMarketplaceProperties(final Marketplace marketplace) {
        // Only US, UK and DE give hasPrime true; any other marketplace, or null, gives false.
        final boolean hasPrime = PRIME.contains(marketplace);
        // A new instance on every call, so compare results with equals, not ==.
        return new MarketplaceProperties(marketplace, hasPrime);
    }
}
