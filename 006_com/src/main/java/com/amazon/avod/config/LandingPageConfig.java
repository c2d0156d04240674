package com.amazon.avod.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Settings of the landing (home) page.
 */
public class LandingPageConfig extends ServerConfigBase {
    private static class SingletonHolder {
        private static final LandingPageConfig INSTANCE = new LandingPageConfig();
    }

    public static LandingPageConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    LandingPageConfig() {
    }

    private final ConfigurationValue<Integer> mExtraInMemoryCarouselsLandscape =
            newIntConfigValue("landingPageExtraInMemoryCarouselsLandscape", 1);
    private final ConfigurationValue<Integer> mExtraInMemoryCarouselsPortrait =
            newIntConfigValue("landingPageExtraInMemoryCarouselsPortrait", 2);

    /**
     * @return how many carousels beyond the visible ones keep their images in memory, in landscape
     */
    public int getExtraInMemoryCarouselsLandscape() {
        return mExtraInMemoryCarouselsLandscape.getValue();
    }

    /**
     * @return how many carousels beyond the visible ones keep their images in memory, in portrait
     */
    public int getExtraInMemoryCarouselsPortrait() {
        return mExtraInMemoryCarouselsPortrait.getValue();
    }
}
