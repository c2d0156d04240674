/*
 * Provides the current Marketplace, read from the identity singleton's marketplace cache on each
 * request.
 */
package com.amazon.avod.guice;

import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;

import dagger.Module;
import dagger.Provides;

@Module(complete = false, library = true)
public class MarketplaceModule_Dagger {
    @Provides
    public Marketplace provideMarketplace() {
        return Identity.getInstance().getMarketplaceManager().getMarketplaceFromCache();
    }
}
