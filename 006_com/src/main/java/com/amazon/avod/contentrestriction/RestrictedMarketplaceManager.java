package com.amazon.avod.contentrestriction;

import com.amazon.avod.identity.Marketplace;
import com.google.common.collect.ImmutableSet;

/**
 * manage restricted marketplaces and provide convenient methods to query if current marketplace is restricted
 */
public class RestrictedMarketplaceManager {

    /**
     * Only these three marketplaces count as restricted; every other marketplace is unrestricted.
     */
    private static final ImmutableSet<Marketplace> RESTRICTED_MARKETPLACES = ImmutableSet.of(Marketplace.DE, Marketplace.UK, Marketplace.US);

    /**
     * A null argument returns false, because an ImmutableSet never contains null.
     */
    public static boolean isRestrictedMarketplace(final Marketplace marketplace) {
        return RESTRICTED_MARKETPLACES.contains(marketplace);
    }
}
