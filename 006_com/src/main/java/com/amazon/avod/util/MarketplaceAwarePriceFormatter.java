package com.amazon.avod.util;

import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Formats prices in the currency of the user's marketplace. Prices are whole amounts of the
 * currency's smallest unit (cents for dollars, euros and pounds; yen for yen).
 */
public class MarketplaceAwarePriceFormatter {
    /** Used while the marketplace is unknown or has no locale. */
    private static final Locale FALLBACK_LOCALE = Locale.US;

    private final Supplier<Marketplace> mMarketplaceSupplier;

    @Inject
    public MarketplaceAwarePriceFormatter() {
        this(new Supplier<Marketplace>() {
            @Override
            public Marketplace get() {
                final MarketplaceManager marketplaceManager = Identity.getInstance().getMarketplaceManager();
                return marketplaceManager.getMarketplaceFromCache();
            }
        });
    }

    @VisibleForTesting
    MarketplaceAwarePriceFormatter(@Nonnull final Supplier<Marketplace> marketplaceSupplier) {
        mMarketplaceSupplier = Preconditions.checkNotNull(marketplaceSupplier, "marketplaceSupplier");
    }

    /**
     * @param price the price in the currency's smallest unit, for example 999 for $9.99
     * @return the price formatted for the marketplace's locale, for example "$9.99" or "9,99 €"
     */
    @Nonnull
    public String formatPrice(final int price) {
        final Locale locale = getLocale();
        final NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        final Currency currency = format.getCurrency();
        final int fractionDigits = currency == null ? 2 : Math.max(currency.getDefaultFractionDigits(), 0);
        return format.format(new BigDecimal(price).movePointLeft(fractionDigits));
    }

    @Nonnull
    private Locale getLocale() {
        final Marketplace marketplace = mMarketplaceSupplier.get();
        final Locale locale = marketplace == null ? null : marketplace.getDefaultLocale();
        return locale == null ? FALLBACK_LOCALE : locale;
    }
}
