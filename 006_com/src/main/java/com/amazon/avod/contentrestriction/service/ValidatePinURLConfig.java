/*
 * Holds one server-configurable pin sub-path per marketplace, each defaulting to "/pin", behind a
 * single shared instance, and joins the chosen sub-path onto the marketplace's domain URL to form
 * the full pin URL. Marketplaces without their own entry fall back to the US URL; unknown or
 * unsupported ones are rejected.
 */
package com.amazon.avod.contentrestriction.service;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.identity.Marketplace;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Config for validate pin url.
 */
public class ValidatePinURLConfig extends ServerConfigBase {

    private static final ValidatePinURLConfig INSTANCE = new ValidatePinURLConfig();
    private final ConfigurationValue<String> mUSPinSubURL = newStringConfigValue("us_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mUKPinSubURL = newStringConfigValue("uk_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mFRPinSubURL = newStringConfigValue("fr_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mDEPinSubURL = newStringConfigValue("de_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mESPinSubURL = newStringConfigValue("es_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mITPinSubURL = newStringConfigValue("it_validatePinSubUrl", DEFAULT_SUB_URL);
    private final ConfigurationValue<String> mJPPinSubURL = newStringConfigValue("jp_validatePinSubUrl", DEFAULT_SUB_URL);
    /**
     * A compile-time constant, so the field initializers above see "/pin" even though it is
     * declared after them and after INSTANCE is created.
     */
    private static final String DEFAULT_SUB_URL = "/pin";
    /**
     * Must stay below the sub-URL fields: instance initializers run top to bottom, and a field
     * still null here would make ImmutableMap fail.
     */
    private final ImmutableMap<Marketplace, ConfigurationValue<String>> mMarketPlaceMapping = new ImmutableMap.Builder<Marketplace, ConfigurationValue<String>>()
           .put(Marketplace.US, mUSPinSubURL)
           .put(Marketplace.UK, mUKPinSubURL)
           .put(Marketplace.FR, mFRPinSubURL)
           .put(Marketplace.DE, mDEPinSubURL)
           .put(Marketplace.ES, mESPinSubURL)
           .put(Marketplace.IT, mITPinSubURL)
           .put(Marketplace.JP, mJPPinSubURL)
           .build();

    public static final ValidatePinURLConfig getInstance() {
        return INSTANCE;
    }

    private ValidatePinURLConfig() {
        super();
    }

    /**
     * Get full pin url based on given marketplace.  If nothing matched, return the US marketplace's pin url.
     * @param marketplace marketplace to build the pin url for.
     * @return valid full url.
     */
    public @Nonnull String getFullPinUrl(@Nonnull final Marketplace marketplace) {
        Preconditions.checkNotNull(marketplace, "Marketplace cannot be null");
        // Checked before the lookup, so UNKNOWN and UNSUPPORTED throw IllegalStateException
        // instead of falling back to US.
        Preconditions.checkState(marketplace != Marketplace.UNKNOWN && marketplace != Marketplace.UNSUPPORTED, "Marketplace cannot be unknown or unsupported");
        ConfigurationValue<String> subpathConfig =  mMarketPlaceMapping.get(marketplace);
        // An unmapped marketplace recurses once with US, which is mapped, so the call ends; e.g.
        // DE with the default setting gives DE's domain URL followed by "/pin".
        return subpathConfig == null ? getFullPinUrl(Marketplace.US) : marketplace.getAmazonDomainURL() + subpathConfig.getValue();
    }
}
