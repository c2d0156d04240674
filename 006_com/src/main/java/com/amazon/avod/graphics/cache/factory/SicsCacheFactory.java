package com.amazon.avod.graphics.cache.factory;

import android.content.Context;

import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.ImageDiskUtils;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.SicsCaches;
import com.amazon.sics.SicsConfigs;
import com.amazon.sics.SicsMode;
import com.amazon.sics.SicsTransactionErrorResolution;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Creates SICS caches from {@link SicsCacheConfig}s.
 */
public final class SicsCacheFactory {
    private SicsCacheFactory() {
    }

    /**
     * Creates and starts a cache; call it on a thread with a looper (the cache reports there).
     * Downloads go to the config's image cache path, or to the app's image cache when it has
     * none. Transactions that overflow the cache go ahead, and the overflow is reported to the
     * cache's observers.
     *
     * @param context any context of the app.
     * @param config the cache's settings.
     * @return the new cache; it accepts requests once it reports ready.
     */
    @Nonnull
    public static ISicsCache create(@Nonnull final Context context, @Nonnull final SicsCacheConfig config) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(config, "config");

        final SicsConfigs.Builder builder = new SicsConfigs.Builder(context,
                config.getCacheName(),
                config.getDownloadCacheSize(),
                config.getAvailableCacheSize(),
                config.getMaxImageWidth(),
                config.getMaxImageHeight());
        builder.setCsrCacheSize(config.getColdStartReadyCacheSize());
        builder.setTransactionErrorResolution(SicsTransactionErrorResolution.ContinueWithBestEffort);
        builder.setMode(config.isBitmapModeEnabled() ? SicsMode.Bitmap : SicsMode.Automatic);
        if (config.getThreadingModel() != null) {
            builder.setThreadingModel(config.getThreadingModel());
        }
        final String imageCacheFilepath = Strings.isNullOrEmpty(config.getImageCacheFilepath())
                ? ImageDiskUtils.getImageCachePath(context)
                : config.getImageCacheFilepath();
        builder.setDlCacheDir(new File(imageCacheFilepath));

        return SicsCaches.createCache(builder.build());
    }
}
