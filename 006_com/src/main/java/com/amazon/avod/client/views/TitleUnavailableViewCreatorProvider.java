/*
 * Hands out a new TitleUnavailableViewCreatorImpl on every get() call, each built with the
 * MarketplaceResourceProvider injected into this provider; nothing is cached between calls.
 */
package com.amazon.avod.client.views;

import com.amazon.avod.client.resource.MarketplaceResourceProvider;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Provides a TitleUnavailable Overlay instance for a Details Page.
 */
public class TitleUnavailableViewCreatorProvider implements Provider<TitleUnavailableViewCreator> {

    private final MarketplaceResourceProvider mMarketplaceResourceProvider;

    @Inject
    public TitleUnavailableViewCreatorProvider(final MarketplaceResourceProvider marketplaceResourceProvider) {
        mMarketplaceResourceProvider = marketplaceResourceProvider;
    }

    /**
     * Provides the TitleUnavailableOverlay
     */
    @Override
    public TitleUnavailableViewCreator get() {
        return new TitleUnavailableViewCreatorImpl(mMarketplaceResourceProvider);
    }
}
