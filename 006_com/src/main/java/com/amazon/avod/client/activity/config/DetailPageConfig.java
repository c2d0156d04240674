/*
 * Holds server-driven detail page settings, registered with ConfigBase under the name
 * aiv.detailPageConfig. Each field is created once in the constructor with a key, a default and
 * ConfigType.SERVER. Each getter calls getValue on every call, so it reflects whatever its
 * ConfigurationValue currently returns. One shared instance comes from getInstance, while the
 * package-private constructor lets tests build fresh ones.
 */
package com.amazon.avod.client.activity.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Detail page configuration.
 */
public class DetailPageConfig extends ConfigBase {

    private final ConfigurationValue<Boolean> mShouldScrollToEpisode;
    private final ConfigurationValue<Boolean> mShouldUseBitmapModeForHeroImage;
    private final ConfigurationValue<Integer> mDetailPageContentCacheMaxSize;
    /**
     * Expiry units differ by field: seconds for ownership data, minutes for catalog and
     * similarities data. Callers must convert accordingly.
     */
    private final ConfigurationValue<Long> mOwnershipDataCacheExpirationSeconds;
    private final ConfigurationValue<Long> mCatalogDataCacheExpirationMinutes;
    private final ConfigurationValue<Long> mSimilaritiesDataCacheExpirationMinutes;
    private final ConfigurationValue<Integer> mNumberOfSimilaritiesToFetch;
    private final ConfigurationValue<Boolean> mSeasonDPSingleServiceCallEnabled;
    private final ConfigurationValue<Boolean> mIsCoverArtZoomFeatureEnabled;

    /**
     * Holder idiom: the JVM initialises SingletonHolder, and so builds INSTANCE, only on the first
     * getInstance call, and class initialisation ensures it is built once.
     */
    private static class SingletonHolder {
        private static final DetailPageConfig INSTANCE = new DetailPageConfig();
    }

    public static DetailPageConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    DetailPageConfig() {
        super("aiv.detailPageConfig");

        mShouldScrollToEpisode = newBooleanConfigValue("detailPageShouldScrollToEpisode", false, ConfigType.SERVER);

        mShouldUseBitmapModeForHeroImage = newBooleanConfigValue("detailPageShouldUseBitmapModeForHeroImage", true, ConfigType.SERVER);

        mDetailPageContentCacheMaxSize = newIntConfigValue("detailPageContentCacheMaxSize", 50, ConfigType.SERVER);

        mOwnershipDataCacheExpirationSeconds = newLongConfigValue("detailPageOwnershipDataCacheExpirationSeconds", 5L, ConfigType.SERVER);

        // TimeUnit.MINUTES.toMinutes(25) is simply 25, so the default catalog expiry is 25
        // minutes.
        mCatalogDataCacheExpirationMinutes = newLongConfigValue("detailPageCatalogDataCacheExpirationMinutes",
                TimeUnit.MINUTES.toMinutes(25), ConfigType.SERVER);

        // TimeUnit.HOURS.toMinutes(2) converts two hours, giving a default of 120 minutes.
        mSimilaritiesDataCacheExpirationMinutes = newLongConfigValue(
                "detailPageSimilaritiesDataCacheExpirationMinutes", TimeUnit.HOURS.toMinutes(2), ConfigType.SERVER);

        mNumberOfSimilaritiesToFetch = newIntConfigValue("detailPageNumberOfSimilaritiesToFetch", 20, ConfigType.SERVER);

        // The key fullSeasonDPEnabled differs from the field name. It is read by
        // isSeasonDetailPageSingleServiceCallEnabled and defaults to true.
        mSeasonDPSingleServiceCallEnabled = newBooleanConfigValue("fullSeasonDPEnabled", true, ConfigType.SERVER);

        mIsCoverArtZoomFeatureEnabled = newBooleanConfigValue("coverArtZoomEnabled", true, ConfigType.SERVER);
    }

    public boolean isSeasonDetailPageSingleServiceCallEnabled() {
        return mSeasonDPSingleServiceCallEnabled.getValue();
    }

    public boolean shouldScrollToEpisode() {
        return mShouldScrollToEpisode.getValue();
    }

    public boolean shouldUseBitmapModeForHeroImage() {
        return mShouldUseBitmapModeForHeroImage.getValue();
    }

    public int getDetailPageContentCacheMaxSize() {
        return mDetailPageContentCacheMaxSize.getValue();
    }

    public long getOwnershipDataCacheExpirationSeconds() {
        return mOwnershipDataCacheExpirationSeconds.getValue();
    }

    public long getCatalogDataCacheExpirationMinutes() {
        return mCatalogDataCacheExpirationMinutes.getValue();
    }

    public long getSimilaritiesCacheExpirationMinutes() {
        return mSimilaritiesDataCacheExpirationMinutes.getValue();
    }

    public int getNumberOfSimilaritiesToFetch() {
        return mNumberOfSimilaritiesToFetch.getValue();
    }

    public boolean isCoverArtZoomEnabled() {
        return mIsCoverArtZoomFeatureEnabled.getValue();
    }
}
