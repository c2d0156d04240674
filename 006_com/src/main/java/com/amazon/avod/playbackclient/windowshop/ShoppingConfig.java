package com.amazon.avod.playbackclient.windowshop;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

/**
 * Holds configuration values for interacting with the shopping application.
 */
public class ShoppingConfig extends ConfigBase {
    /**
     * Group 1 is "B" plus nine word characters after an amazon.com path. Example:
     * ".../gp/product/B012345678?ref=x" yields "B012345678".
     */
    @VisibleForTesting
    static final String DEFAULT_ASIN_EXTRACTION_PATTERN = "\\.amazon\\.com/.*/(B\\w{9})(/|\\?|\\b|\\Z)";
    /**
     * Must name an existing group in the pattern in use, or extraction throws.
     */
    @VisibleForTesting
    static final int DEFAULT_ASIN_EXTRACTION_REGEX_GROUP = 1;

    private static final String LOCAL_NAMESPACE = "com.amazon.avod.windowshop";

    /**
     * Server values replace these defaults, so a server pattern must compile and contain the
     * configured group.
     */
    private final ConfigurationValue<String> mUrlAsinExtractionRegexPattern =
            newStringConfigValue("shopping_urlAsinExtractionRegexPattern", DEFAULT_ASIN_EXTRACTION_PATTERN, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mUrlAsinExtractionRegexGroup =
            newIntConfigValue("shopping_urlAsinExtractionRegexGroup", DEFAULT_ASIN_EXTRACTION_REGEX_GROUP, ConfigType.SERVER);
    /**
     * 3 means the clickthrough URL plus up to three redirect targets are matched.
     */
    private final ConfigurationValue<Integer> mUrlAsinExtractionMaxRedirects =
            newIntConfigValue("shopping_urlAsinExtractionMaxRedirects", 3, ConfigType.SERVER);
    /**
     * Applied to each redirect hop separately, not to the chain as a whole.
     */
    private final ConfigurationValue<Integer> mUrlAsinExtractionConnectTimeoutMilliseconds =
            newIntConfigValue("shopping_urlAsinExtractionConnectTimeoutMilliseconds", 3_000, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mUrlAsinExtractionReadTimeoutMilliseconds =
            newIntConfigValue("shopping_urlAsinExtractionReadTimeoutMilliseconds", 3_000, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldUseShopAnywherePopup = newBooleanConfigValue("shopping_useShopAnywherePopup", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mCheckMShopVersion = newBooleanConfigValue("shopping_checkMShopVersion", true, ConfigType.SERVER);
    /**
     * Default is the largest int; only used when shouldCheckMShopVersion() is true.
     */
    private final ConfigurationValue<Integer> mMinimumMShopVersion = newIntConfigValue("shopping_minimumMShopVersion", Integer.MAX_VALUE, ConfigType.SERVER);

    /**
     * The holder class is initialized on first call, which gives a single lazily created instance
     * under JVM class initialization rules.
     */
    public static final ShoppingConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ShoppingConfig() {
        super(LOCAL_NAMESPACE);
    }

    /**
     * @return true if app should use 'shop anywhere' popup; false otherwise.
     */
    public boolean shouldUseShopAnywherePopup() {
        return mShouldUseShopAnywherePopup.getValue();
    }

    /**
     * @return regex pattern to extract ASIN values from clickthrough urls
     */
    public String getUrlAsinExtractionRegexPattern() {
        return mUrlAsinExtractionRegexPattern.getValue();
    }

    /**
     * @return regex capture group for the ASIN value to extract from a clickthrough url via {@link #getUrlAsinExtractionRegexPattern()}
     */
    public int getUrlAsinExtractionRegexGroup() {
        return mUrlAsinExtractionRegexGroup.getValue();
    }

    /**
     * @return the maximum number of redirects that will be followed when looking for an ASIN at a clickthrough url
     */
    public int getUrlAsinExtractionMaxRedirects() {
        return mUrlAsinExtractionMaxRedirects.getValue();
    }

    /**
     * @return the connection timeout for ASIN extraction
     */
    public int getUrlAsinExtractionConnectTimeoutMilliseconds() {
        return mUrlAsinExtractionConnectTimeoutMilliseconds.getValue();
    }

    /**
     * @return the read timeout for ASIN extraction
     */
    public int getUrlAsinExtractionReadTimeoutMilliseconds() {
        return mUrlAsinExtractionReadTimeoutMilliseconds.getValue();
    }

    /**
     * @return true if the application should use shopping only if a new enough version of the shopping application is available on the device
     */
    public boolean shouldCheckMShopVersion() {
        return mCheckMShopVersion.getValue();
    }

    /**
     * @return the minimum mShop version required to use shopping (only applies if {@link #shouldCheckMShopVersion()} is true)
     */
    public int getMinimumMShopVersion() {
        return mMinimumMShopVersion.getValue();
    }

    private static class InstanceHolder {
        public static final ShoppingConfig INSTANCE = new ShoppingConfig();
    }
}
