package com.amazon.avod.xray.model;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.xray.elements.MusicProduct;
import com.amazon.avod.imdb.xray.elements.MusicProductId;
import com.amazon.avod.imdb.xray.elements.XrayFact;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Various reusable utility methods for Xray view models. */
public class XrayViewModelUtil {

    /** Mapping of string resource IDs used to localize the string labels for XrayFact types. */
    private static final Map<XrayFact.FactType, Integer> FACT_TYPE_TO_RES_ID =
            EnumUtils.checkFullMapping(XrayFact.FactType.class,
                ImmutableMap.of(
                    XrayFact.FactType.TRIVIA,       R.string.xray_fact_type_trivia,
                    XrayFact.FactType.GOOF,         R.string.xray_fact_type_goof,
                    XrayFact.FactType.CONNECTION,   R.string.xray_fact_type_connection,
                    XrayFact.FactType.LOCATION,     R.string.xray_fact_type_location,
                    XrayFact.FactType.CRAZYCREDIT,  R.string.xray_fact_type_crazycredit));

    /**
     * Gets the displayable String for the fact type label.
     * 
     * @param context  View Context.
     * @param factType  The fact type.
     * @return The fact type String.
     */
    public static String getFactTypeDisplayString(@Nonnull final Context context, @Nonnull final XrayFact.FactType factType) {
        //Safe to unbox, all enum values have a mapping
        Integer resId = FACT_TYPE_TO_RES_ID.get(factType);
        // factType must not be null; a key with no entry gives null, and unboxing it throws
        // NullPointerException.
        return context.getString(resId);
    }

    /**
     * Gets the first music product that corresponds to the current Marketplace.
     *
     * @param music The XrayMusic being checked.
     * @param marketplaceManager Interface to find out the current marketplace.
     * @return The product for the corresponding Marketplace. Null if none could be found.
     */
    @Nullable
    public static MusicProduct getMusicProduct(@Nonnull final XrayMusic music,
            @Nonnull final MarketplaceManager marketplaceManager) {
        Preconditions.checkNotNull(music);
        Preconditions.checkNotNull(marketplaceManager);

        // Products are checked in list order and the first match wins; an empty list returns null.
        final List<MusicProduct> products = music.getMusicProducts();
        MusicProduct validProduct = null;
        //out of the list of products, find one that matches the current marketplace
        for (final MusicProduct product : products) {
            if (isProductMarketplaceValid(product, marketplaceManager)) {
                validProduct = product;
                // Stop at the first match so later products are not checked or logged.
                break;
            }
        }

        return validProduct;
    }

    /**
     * Determines if the given product matches the current Marketplace of the user.
     *
     * @param product The product to compare.
     * @param marketplaceManager Interface to find out the current marketplace.
     * @return Whether the product's Marketplace matches the current marketplace.
     */
    public static boolean isProductMarketplaceValid(@Nonnull final MusicProduct product,
            @Nonnull final MarketplaceManager marketplaceManager) {
        Preconditions.checkNotNull(product);
        Preconditions.checkNotNull(marketplaceManager);

        final MusicProductId productId = product.getProductId();
        final String pfmId = productId.getPfmId();
        // equals is called on the product's marketplace, so this lookup must not return null.
        final Marketplace productMarket = Marketplace.lookupMarketplaceFromPfmId(pfmId);
        // Uses the cached marketplace rather than fetching it again.
        final Marketplace currentMarket = marketplaceManager.getMarketplaceFromCache();

        final boolean isMatch = productMarket.equals(currentMarket);

        if (!isMatch) {
            // Each product that does not match logs its own warning, so one scan can log several
            // before finding a match.
            DLog.warnf("PfmId %s for product %s does not match current Marketplace (%s)", 
            		pfmId, product.getProductId().getKey(), currentMarket.toString());
        }

        return isMatch;
    }
}
