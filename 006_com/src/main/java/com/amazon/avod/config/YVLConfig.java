/*
 * Exposes two server-side settings, whether the title sort option is shown and a whisper cache
 * page size, read under their own namespace through one lazily created instance.
 */
package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * Configuration values for the Your Video Library feature.
 */
public class YVLConfig extends ConfigBase {

    private static final String YVL_CONFIG_NAMESPACE = "com.amazon.avod.config.annotate.PrefsEditorForYVLConfig";
    private static final String YVL_CONFIG_SORT_OPTION_ENABLED = "yvlTitleSortEnabled";
    private static final String YVL_CONFIG_WHISPER_CACHE_PAGE_SIZE = "yvlWhisperCachePageSize";

    /**
     * Defaults to true, so the sort option stays shown unless server config turns it off.
     */
    private final ConfigurationValue<Boolean> mIsSortOptionEnabled = newBooleanConfigValue(YVL_CONFIG_SORT_OPTION_ENABLED,
            true, ConfigType.SERVER);
    /**
     * Falls back to 20 when the server supplies no value.
     */
    private final ConfigurationValue<Integer> mYVLWhisperCachePageSize = newIntConfigValue(YVL_CONFIG_WHISPER_CACHE_PAGE_SIZE,
            20, ConfigType.SERVER);

    /** Singleton holder class. */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialized; JVM class
         * initialization makes this single creation thread-safe.
         */
        public static final YVLConfig INSTANCE = new YVLConfig();
    }

    /**
     * Gets the instance of this singleton.
     *
     * @return the instance
     */
    public static final YVLConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private YVLConfig() {
        super(YVL_CONFIG_NAMESPACE);
    }

    public boolean shouldShowSortOption() {
        return mIsSortOptionEnabled.getValue();
    }

    public int getYVLWhisperCachePageSize() {
        return mYVLWhisperCachePageSize.getValue();
    }
}
