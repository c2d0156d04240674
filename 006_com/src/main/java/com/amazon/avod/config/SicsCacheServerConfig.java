package com.amazon.avod.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Sizes of the image (SICS) caches of the screens: how many images each cache holds, and how
 * many rows of a grid keep their images. Devices with a small memory budget get half of each.
 */
public class SicsCacheServerConfig extends ServerConfigBase {
    private static final int LOW_MEMORY_CLASS_MB = 64;

    /**
     * The image caches, each with its configuration key and default size.
     */
    public enum SicsCacheType {
        DETAIL_PAGE_CAROUSEL("detailPageCarousel", 30),
        HOMESCREEN_CAROUSEL("homescreenCarousel", 40),
        HOMESCREEN_HERO_CAROUSEL("homescreenHeroCarousel", 10),
        SEARCH_RESULTS("searchResults", 40),
        XRAY_FILMOGRAPHY("xrayFilmography", 20),
        XRAY_IMAGE_GRID("xrayImageGrid", 40),
        XRAY_IMAGE_LIST("xrayImageList", 30),
        XRAY_IN_SCENE_LIST("xrayInSceneList", 20),
        XRAY_NAVBAR("xrayNavbar", 20),
        XRAY_RELATED_ACTORS("xrayRelatedActors", 10);

        private final String mKey;
        private final int mDefaultSize;

        SicsCacheType(final String key, final int defaultSize) {
            mKey = key;
            mDefaultSize = defaultSize;
        }

        /**
         * @return the cache's name, also used in its configuration key
         */
        @Nonnull
        public String getKey() {
            return mKey;
        }
    }

    private static class SingletonHolder {
        private static final SicsCacheServerConfig INSTANCE = new SicsCacheServerConfig();
    }

    public static SicsCacheServerConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final ImmutableMap<SicsCacheType, ConfigurationValue<Integer>> mCacheSizes;
    private final ConfigurationValue<Integer> mMovieGridCachedRows = newIntConfigValue("sicsCacheGridRowsMovie", 4);
    private final ConfigurationValue<Integer> mTvGridCachedRows = newIntConfigValue("sicsCacheGridRowsTv", 4);
    private volatile int mDivisor = 1;

    SicsCacheServerConfig() {
        final ImmutableMap.Builder<SicsCacheType, ConfigurationValue<Integer>> builder = ImmutableMap.builder();
        for (final SicsCacheType type : SicsCacheType.values()) {
            builder.put(type, newIntConfigValue("sicsCacheSize_" + type.getKey(), type.mDefaultSize));
        }
        mCacheSizes = builder.build();
    }

    /**
     * Reads the device's memory budget.
     *
     * @param context any context of the app
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager == null ? Integer.MAX_VALUE : activityManager.getMemoryClass();
        mDivisor = memoryClass < LOW_MEMORY_CLASS_MB ? 2 : 1;
    }

    /**
     * @param type the cache
     * @return how many images it holds (at least one)
     */
    public int getCacheSize(@Nonnull final SicsCacheType type) {
        return Math.max(1, mCacheSizes.get(Preconditions.checkNotNull(type, "type")).getValue() / mDivisor);
    }

    /**
     * @param contentType the content a grid shows
     * @return how many rows of the grid keep their images (at least one)
     */
    public int getCachedRowCount(@Nonnull final ContentType contentType) {
        final ConfigurationValue<Integer> rows = ContentType.isMovie(contentType) ? mMovieGridCachedRows : mTvGridCachedRows;
        return Math.max(1, rows.getValue() / mDivisor);
    }
}
