/*
 * Defines the supported Amazon marketplaces, each holding a partner service URL, a marketplace
 * code, a domain, a domain URL built from that domain, and a default locale; UNKNOWN and
 * UNSUPPORTED are sentinels with empty strings and no locale. A static map from marketplace code
 * to constant backs lookupMarketplaceFromPfmId, which turns a PFM id into a constant and never
 * returns null.
 */
package com.amazon.avod.identity;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Marketplace {
    /**
     * Arguments are, in order: partner service URL, marketplace code, domain and default locale.
     */
    US("https://atv-ext.amazon.com/cdp/", "ATVPDKIKX0DER", "amazon.com", Locale.US),
    UK("https://atv-eu.amazon.com/cdp/", "A1F83G8C2ARO7P", "amazon.co.uk", Locale.UK),
    FR("https://atv-eu.amazon.com/cdp/", "A13V1IB3VIYZZH", "amazon.fr", Locale.FRANCE),
    DE("https://atv-eu.amazon.com/cdp/", "A1PA6795UKMFR9", "amazon.de", Locale.GERMANY),
    ES("https://atv-eu.amazon.com/cdp/", "A1RKKUPIHCS9HS", "amazon.es", new Locale("es", "ES")),
    IT("https://atv-eu.amazon.com/cdp/", "APJ6JRA9NG5V4",  "amazon.it", Locale.ITALY),
    JP("https://atv-ext-fe.amazon.com/cdp/", "A1VC38T7YXB528", "amazon.co.jp", Locale.JAPAN),

    // If the device cannot fetch the user's marketplace, return this
    UNKNOWN("UNKNOWN"),

    // If Amazon doesn't support the user's marketplace, return this
    UNSUPPORTED("UNSUPPORTED")

    ;

    private static final String DOMAIN_URL_FORMAT = "https://www.%s";

    /**
     * Static fields are set up after every constant exists, so createPFMMap can read their codes
     * here.
     */
    private static final Map<String, Marketplace> MARKETPLACE_PFM_MAP = createPFMMap();

    private final String mAmazonMarketplaceCode;
    private final String mPartnerServiceURL;
    private final String mAmazonDomain;
    private final String mAmazonDomainURL;
    private final Locale mDefaultLocale;

    /**
     * Only the US, UK, DE and JP codes are put in the map, so a lookup with the FR, ES or IT code
     * yields UNSUPPORTED.
     */
    private static Map<String, Marketplace> createPFMMap() {
        final Map<String, Marketplace> marketplaceMap = Maps.newHashMap();

        marketplaceMap.put(Marketplace.US.getAmazonMarketplaceCode(), Marketplace.US);
        marketplaceMap.put(Marketplace.UK.getAmazonMarketplaceCode(), Marketplace.UK);
        marketplaceMap.put(Marketplace.DE.getAmazonMarketplaceCode(), Marketplace.DE);
        marketplaceMap.put(Marketplace.JP.getAmazonMarketplaceCode(), Marketplace.JP);

        return marketplaceMap;
    }

    private Marketplace(@Nonnull final String basePartnerServiceURL,
                        @Nonnull final String marketplaceCode,
                        @Nonnull final String amazonDomain,
                        @Nullable final Locale defaultLocale) {
        mAmazonMarketplaceCode = Preconditions.checkNotNull(marketplaceCode, "marketplaceCode");
        mPartnerServiceURL = Preconditions.checkNotNull(basePartnerServiceURL, "Partner service URL cannot be null.");
        mAmazonDomain = Preconditions.checkNotNull(amazonDomain, "Amazon domain URL cannot be null.");
        mAmazonDomainURL = String.format(DOMAIN_URL_FORMAT, mAmazonDomain);
        mDefaultLocale = defaultLocale;
    }

    /**
     * Used by the UNKNOWN and UNSUPPORTED sentinels, whose code is their own name; the URL and
     * domain getters return empty strings for them, and the default locale is null.
     */
    private Marketplace(@Nonnull final String marketplaceCode) {
        mAmazonMarketplaceCode = Preconditions.checkNotNull(marketplaceCode, "marketplaceCode");
        mPartnerServiceURL = "";
        mAmazonDomain = "";
        mAmazonDomainURL = "";
        mDefaultLocale = null;
    }

    @Nonnull
    public String getPartnerServiceURL() {
        return mPartnerServiceURL;
    }

    /* returns base amazon domain url (e.g: https://www.amazon.com)
     */
    @Nonnull
    public String getAmazonDomainURL() {
        return mAmazonDomainURL;
    }

    /* returns base amazon domain (e.g: amazon.com)
     */
    @Nonnull
    public String getAmazonDomain() {
        return mAmazonDomain;
    }

    @Nonnull
    public String getAmazonMarketplaceCode() {
        return mAmazonMarketplaceCode;
    }

    /* can be null, invalid marketplace enum values don't have a default locale
     */
    @Nullable
    public Locale getDefaultLocale() {
        return mDefaultLocale;
    }

    /**
     * A null or empty id gives UNKNOWN and logs a warning, while a non-empty id that is not in the
     * map gives UNSUPPORTED.
     */
    @Nonnull
    public static Marketplace lookupMarketplaceFromPfmId(@Nullable final String pfmId) {
            Marketplace marketplace;

            if (Strings.isNullOrEmpty(pfmId)) {
                DLog.warn("Received empty pfmId, returning UNKNOWN marketplace.");
                marketplace = Marketplace.UNKNOWN;
            } else {
                marketplace = MARKETPLACE_PFM_MAP.get(pfmId);
                if (marketplace == null) {
                    marketplace = Marketplace.UNSUPPORTED;
                }
            }

        return marketplace;
    }

}
