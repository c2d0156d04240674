package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.StrictMode;

import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Singleton that provides the CategoryConfigResult, which is used by the Home page and the Browse pages
 * to load sections.
 *
 * This class is thread-safe.
 */
@ThreadSafe
public class CategoryConfigProvider {
    private final ExecutorService mExecutor = NamedExecutors.newCachedThreadPool(
            1,
            1,
            TimeUnit.SECONDS.toMillis(30),
            "AIV.CategoryConfigProvider",
            true,
            Profiler.TRACE_LV_2
    );

    /**
     * getAndSet lets exactly one initialize call pass, even when callers race.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private final CategoryConfigResultManager mCategoryConfigResultManager = CategoryConfigResultManager.getInstance();
    private final Object mCategoryConfigLock = new Object();

    private Context mContext;
    private CategoryConfigLoader mCategoryLoader;
    private MarketplaceManager mMarketplaceManager;

    private final BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DLog.logf("Received %s notification", intent.getAction());
            // Queues a load for the new locale. Because the file name includes the locale, the
            // server is asked only if that locale's file is missing or stale.
            refreshFromFileOrServer();
        }
    };

    // On the executor thread, load the category data by attempting a server fetch,
    // or reading the latest version from file (with the locale and category read from the context).
    private final Runnable mLoadCategoryConfig = new Runnable() {
        @Override
        public void run() {
            loadCategoryConfig();
        }
    };

    // On the executor thread, determine whether the category data should be refreshed from the service,
    // and if so reload and save the result.
    private final Runnable mLoadCategoryConfigIfNecessary = new Runnable() {
        @Override
        public void run() {
            loadCategoryConfigIfNeccessary();
        }
    };

    public static CategoryConfigProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CategoryConfigProvider() {
    }

    public void initialize(final Context context, final MarketplaceManager marketplaceManager) {
        // Any call after the first throws, including calls with different arguments.
        if (mIsInitialized.getAndSet(true)) {
            throw new IllegalStateException("CategoryConfigProvider has already been initialized");
        }
        mContext = Preconditions.checkNotNull(context);
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager);
        mCategoryLoader = new CategoryConfigLoader(mContext);

        registerBroadcastReceiver();

        // Refresh the category config from the server if necessary.
        refreshFromServerIfNecessary();
    }

    public void registerBroadcastReceiver() {
        mContext.registerReceiver(mLocaleChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unregisterReceiver(mContext, mLocaleChangeReceiver);
    }


    /** Force a refresh of the category config from the service or file. */
    public void refreshFromFileOrServer() {
        mExecutor.submit(mLoadCategoryConfig);
    }

    /** Refresh the category config from the server if appropriate, but otherwise don't force a server refresh. */
    public void refreshFromServerIfNecessary() {
        mExecutor.submit(mLoadCategoryConfigIfNecessary);
    }

    /**
     * Delete all CategoryConfig disk caches. This also resets the current CategoryConfigResult to null.
     */
    public void clearCachedData() {
        // Flagged to StrictMode as slow, because it deletes files from disk.
        StrictMode.noteSlowCall(this.getClass().getSimpleName() + ":" + "ClearCachedData");
        // Holding the lock means a load already in progress finishes before the config is cleared.
        // A load cannot run in between the deletion and the reset.
        synchronized (mCategoryConfigLock) {
            mCategoryLoader.deleteCachedFiles();
            mCategoryConfigResultManager.updateCurrentCategoryConfiguration(null);
        }
    }

    /**
     * Get the current category config via the fetcher/loader mechanism.
     */
    private CategoryConfigResult loadCategoryConfig() {
        StrictMode.noteSlowCall(this.getClass().getSimpleName() + ":" + "LoadCategoryConfig");
        synchronized (mCategoryConfigLock) {
            // Locale and marketplace are read when the task runs on the executor thread, not when
            // it was submitted.
            final Locale locale = mContext.getResources().getConfiguration().locale;
            final Marketplace marketplace = mMarketplaceManager.getMarketplaceFromCache();
            return loadCategoryConfig(locale, marketplace);
        }
    }

    /**
     * Specify a locale and marketplace to get the corresponding category config through the
     * fetcher/loader mechanism.
     */
    private CategoryConfigResult loadCategoryConfig(final Locale locale, final Marketplace marketplace) {
        StrictMode.noteSlowCall(this.getClass().getSimpleName() + ":" + "LoadCategoryConfig");
        synchronized (mCategoryConfigLock) {
            CategoryConfigResult result = mCategoryLoader.load(locale, marketplace);
            // A failed load keeps the previous config instead of replacing it with null. The
            // manager is updated in either case.
            if ( result == null ) {
                result = mCategoryConfigResultManager.getCurrentCategoryConfiguration();
            }

            mCategoryConfigResultManager.updateCurrentCategoryConfiguration(result);
            return result;
        }
    }

    /**
     * Get the current category config, reloading it via the fetcher/loader mechanism if there is none
     * or the cached file is stale.
     * @return the current CategoryConfigResult object.
     */
    private CategoryConfigResult loadCategoryConfigIfNeccessary() {
        StrictMode.noteSlowCall(this.getClass().getSimpleName() + ":" + "GetCurrentCategoryConfigurationBlocking");
        synchronized (mCategoryConfigLock) {
            final Locale locale = mContext.getResources().getConfiguration().locale;
            final Marketplace marketplace = mMarketplaceManager.getMarketplaceFromCache();

            CategoryConfigResult configResult = mCategoryConfigResultManager.getCurrentCategoryConfiguration();
            // Reloads only when there is no config in memory or the file is stale. Otherwise the
            // in-memory config is returned without reading the file.
            if (configResult == null || mCategoryLoader.shouldReloadFromServer(locale, marketplace)) {
                // Any exception from loading falls back to the current config, so this method does
                // not throw from the load.
                try {
                    configResult = loadCategoryConfig(locale, mMarketplaceManager.getMarketplaceFromCache());
                } catch (final Exception ex) {
                    // Fall back to the current configuration.
                    DLog.exception(ex, "Error during load.");
                    configResult = mCategoryConfigResultManager.getCurrentCategoryConfiguration();
                }
            }
            return configResult;
        }
    }

    /**
     * Get the current category config, reloading it first if necessary. Blocks on the config lock.
     * @return CategoryConfigResult object.
     */
    public CategoryConfigResult getCurrentCategoryConfigurationBlocking() {
        // Runs on the caller's thread and may wait for the lock and a network fetch.
        return loadCategoryConfigIfNeccessary();
    }

    /** Lazy singleton pattern, thread-safe. */
    private static class SingletonHolder {
        public static final CategoryConfigProvider INSTANCE = new CategoryConfigProvider();
    }
}
