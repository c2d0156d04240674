package com.amazon.avod.nitro;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Manage various config that is specific to Nitro
 */
public class NitroConfig extends ConfigBase {

    private static final String NAMESPACE = "com.amazon.avod.config.annotate.PrefsEditorForNitroConfig";

    private static final String PRODUCT_PAGE_URL_PREFIX_KEY = "productPageUrlPrefix";
    private static final String PRODUCT_PAGE_URL_PREFIX_DEFAULT = "https://www.store.example/dp/";

    /**
     * Looked up under "productPageUrlPrefix", with the prefix above as the default.
     */
    private final ConfigurationValue<String> mProductPageUrlPrefix = newStringConfigValue(
            PRODUCT_PAGE_URL_PREFIX_KEY,
            PRODUCT_PAGE_URL_PREFIX_DEFAULT,
            ConfigType.SERVER
    );

    /** Get the singleton instance */
    public static final NitroConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor as this is a static singleton
     *
     * @see SingletonHolder
     */
    private NitroConfig() {
        super(NAMESPACE);
    }

    /** get the URL prefix for a product page */
    public String getProductPageUrlPrefix() {
        return mProductPageUrlPrefix.getValue();
    }

    /**
     * Holder used to create lazy-loaded Singleton instance without thread safety issues
     */
    private static class SingletonHolder {
        public static final NitroConfig INSTANCE = new NitroConfig();
    }
}
