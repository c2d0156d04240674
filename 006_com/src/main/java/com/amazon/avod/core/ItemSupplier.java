package com.amazon.avod.core;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Given a list of {@link Item} ASINs, retrieves the corresponding {@link Item}s.
 */
public interface ItemSupplier {
    /**
     * Look up the {@link Item}s by the given ASINs.
     * @param asins ASINs for which to lookup {@link Item}s.
     * @return The {@link Item}s associated with the given ASINs.
     */
    @Nonnull
    public ImmutableSet<Item> get(Iterable<String> asins);
}
