/*
 * Clears the signed-in user's data across the app and then tells registered listeners. cleanUpApp
 * runs one fixed sequence under a single lock. It invalidates shared service components, clears
 * several caches, and deletes downloads, the video cache and three databases. It then empties
 * three preference stores, clears cookies, item and storage data, purges CMS titles and finally
 * notifies listeners. Most services come through Providers and are resolved only when their step
 * runs. A separate lock guards the listener set so that registering a listener is not held up by a
 * running cleanup.
 */
package com.amazon.avod.client.util;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.client.data.HomeScreenResponseDiskCache;
import com.amazon.avod.cms.CMSManager;
import com.amazon.avod.controls.base.cookie.CookieSyncer;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.DBEvent;
import com.amazon.avod.db.DBOpenHelper;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBPrimary;
import com.amazon.avod.db.DBUserActivityHistory;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.provider.NewTopItemsProvider;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.util.BrowseDataManager;
import com.amazon.avod.util.CategoryConfigProvider;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.YVLDataManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Cleans up user-specific application data and notifies listeners once it has been cleared.
 */
@Singleton
public class AppCleanUpManager {
    /**
     * Lets only one cleanup run at a time. A second caller waits until the first has finished,
     * including its listener notifications.
     */
    private final Object mCleanUpLock = new Object();
    private final Context mAppContext;
    private final Provider<YVLDataManager> mYvlDataManagerProvider;
    private final Provider<DownloadManager> mDownloadManagerProvider;
    private final Provider<DBOpenHelperFactory> mDBOpenHelperFactoryProvider;
    private final Provider<MemCacheModuleGroup> mMemCacheModuleProvider;
    private final CookieSyncer mCookieSyncer;
    private final Provider<HomeScreenResponseDiskCache> mHomeScreenDiskCacheProvider;
    private final ServiceClientSharedComponents mServiceClientSharedComponents;
    private final CategoryConfigProvider mCategoryConfigProvider;
    private final ConfigRegistry mConfigRegistry;
    private final Provider<VideoCacheManager> mVideoCacheManagerProvider;
    private final Provider<ItemCache> mItemCacheProvider;
    private final Provider<WhisperCacheListManager> mWhisperCacheListManagerProvider;
    private final Provider<CMSManager> mCmsManagerProvider;
    private final StorageHelper mStorageHelper;

    /**
     * A hash set, so a listener added twice is stored once and notified once. All access goes
     * through synchronized blocks on the set itself.
     */
    private final Set<OnAppCleanupDataListener> mListeners = Sets.newHashSet();

    /**
     * Listener to be notified when app wide data is cleared.
     */
    public interface OnAppCleanupDataListener {
        /**
         * Notifies when user related application data is cleared.
         */
        void onAppDataCleaned();
    }

    /**
     * @param appContext the {@link Context} to use for clearing application specific data.
     * @param dBOpenHelperFactoryProvider The {@link DBOpenHelperFactory} to use for providing databases to clean up
     */
    @VisibleForTesting
    AppCleanUpManager(final Context appContext, final Provider<YVLDataManager> yvlDataManagerProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<DBOpenHelperFactory> dBOpenHelperFactoryProvider,
            final Provider<MemCacheModuleGroup> memCacheModuleGroupProvider,
            final CookieSyncer cookieSyncer,
            final Provider<HomeScreenResponseDiskCache> homeScreenDiskCacheProvider,
            final ServiceClientSharedComponents serviceClientSharedComponents,
            final CategoryConfigProvider cateogryConfigProvider,
            final SecondScreenManager secondScreenManager,
            final ConfigRegistry configRegistry,
            final Provider<VideoCacheManager> videoCacheManagerProvider,
            final Provider<ItemCache> itemCacheProvider,
            final Provider<WhisperCacheListManager> whisperCacheListManager,
            final Provider<CMSManager> cmsManagerProvider,
            final StorageHelper storageHelper) {

        // Stores each dependency as given, without null checks. A null here fails only when its
        // cleanup step runs.
        mAppContext = appContext;
        mYvlDataManagerProvider = yvlDataManagerProvider;
        mDownloadManagerProvider = downloadManagerProvider;
        mDBOpenHelperFactoryProvider = dBOpenHelperFactoryProvider;
        mMemCacheModuleProvider = memCacheModuleGroupProvider;
        mCookieSyncer =  cookieSyncer;
        mHomeScreenDiskCacheProvider = homeScreenDiskCacheProvider;
        mServiceClientSharedComponents = serviceClientSharedComponents;
        mCategoryConfigProvider = cateogryConfigProvider;
        mConfigRegistry = configRegistry;
        mVideoCacheManagerProvider = videoCacheManagerProvider;
        mItemCacheProvider = itemCacheProvider;
        mWhisperCacheListManagerProvider = whisperCacheListManager;
        mCmsManagerProvider = cmsManagerProvider;
        mStorageHelper = storageHelper;
    }
    
    /**
     * @param appContext the {@link Context} to use for clearing application specific data.
     * @param dBOpenHelperFactoryProvider The {@link DBOpenHelperFactory} to use for providing databases to clean up
     */
    @Inject
    public AppCleanUpManager(final Context appContext, final Provider<YVLDataManager> yvlDataManagerProvider,
            final Provider<DownloadManager> downloadManagerProvider,
            final Provider<DBOpenHelperFactory> dBOpenHelperFactoryProvider,
            final Provider<MemCacheModuleGroup> memCacheModuleGroupProvider,
            final Provider<HomeScreenResponseDiskCache> homeScreenDiskCacheProvider,
            final ServiceClientSharedComponents serviceClientSharedComponents,
            final Provider<VideoCacheManager> videoCacheManagerProvider,
            final Provider<ItemCache> itemCacheProvider,
            final Provider<WhisperCacheListManager> whisperCacheListManager,
            final Provider<CMSManager> cmsManagerProvider) {
        // Fills the dependencies that are not injected with their process-wide getInstance
        // objects, and passes null for the second-screen manager.
        this(
                appContext,
                yvlDataManagerProvider,
                downloadManagerProvider,
                dBOpenHelperFactoryProvider,
                memCacheModuleGroupProvider,
                CookieSyncer.getInstance(),
                homeScreenDiskCacheProvider,
                serviceClientSharedComponents,
                CategoryConfigProvider.getInstance(),
                null /* SecondScreenManager */,
                ConfigRegistry.getInstance(),
                videoCacheManagerProvider,
                itemCacheProvider,
                whisperCacheListManager,
                cmsManagerProvider,
                StorageHelper.getInstance());
    }

    /**
     * Clears the application data on the calling thread, traced by the profiler.
     */
    public void blockAndCleanUpAppData() {
        // Blocks the caller for the whole cleanup, including any wait for another cleanup to
        // release mCleanUpLock.
        Profiler.beginTrace("AppCleanUpManager:BlockAndCleanUpAppData", 1);
        cleanUpApp();
        Profiler.endTrace("AppCleanUpManager:BlockAndCleanUpAppData", 1);
    }

    /**
     * Clears the Android application data
     */
    protected void cleanUpApp() {
        // The listener callbacks at the end also run while this lock is held. A listener that
        // starts another cleanup from a different thread would wait for this one to finish.
        synchronized (mCleanUpLock) {
            DLog.dev("Clearing Application Data.");

            // Runs first, before any cache or store is touched.
            mServiceClientSharedComponents.invalidate();

            // The Provider is resolved here, so the data manager is created no earlier than the
            // first cleanup.
            final YVLDataManager yvlDataManager = mYvlDataManagerProvider.get();
            yvlDataManager.clearCache();

            mWhisperCacheListManagerProvider.get().clear();

            // sendBroadcast only queues the intent and returns. Receivers of the watchlist change
            // run later and may overlap the remaining wipe steps.
            mAppContext.sendBroadcast(new Intent("com.amazon.avod.watchlist.CHANGED"));
            // Removes downloads, the video cache and database rows, then empties the SERVER, USER
            // and INTERNAL preference files.
            wipePersistentAccountData();
            wipeApplicationSharedPreferences();

            mHomeScreenDiskCacheProvider.get().clear();
            // Clears the three in-memory browse caches held by the group.
            mMemCacheModuleProvider.get().invalidateAll();
            mCookieSyncer.clearUserCookies();
            mCategoryConfigProvider.clearCachedData();

            mItemCacheProvider.get().removeAll();
            mStorageHelper.clearSharedStorageForUnregisteredUsers();
            // Takes the account's titles off the launcher. The purge runs later on the CMS executor,
            // so listeners may be told before it ends.
            mCmsManagerProvider.get().purgeAll();

            // Called last, so every earlier step in this block has returned before listeners hear
            // of it.
            notifyListeners();
        }
    }

    /**
     * Wipe downloaded content, the video cache and account dependent databases
     */
    private void wipePersistentAccountData() {
        // Downloaded content is removed before the databases are cleaned.
        mDownloadManagerProvider.get().removeAllDownloadedContent();
        mVideoCacheManagerProvider.get().clearCache();

        // Three database descriptions are built fresh on every cleanup. The factory maps each one
        // to its open helper.
        final List<ADatabaseInstance> instances = new LinkedList<ADatabaseInstance>();
        instances.add(new DBEvent());
        // primary db without a specific user id
        instances.add(new DBPrimary(ADatabaseInstance.NO_USER_ID));
        instances.add(new DBUserActivityHistory());

        // The factory is resolved once and reused for all three instances. cleanupDB runs in list
        // order: event, primary, user activity history.
        final DBOpenHelperFactory dbOpenHelperFactory = mDBOpenHelperFactoryProvider.get();
        for (final ADatabaseInstance instance : instances) {
            final DBOpenHelper dbOpenHelper = dbOpenHelperFactory.getInstance(instance);
            dbOpenHelper.cleanupDB();
        }

    }

    /**
     * Wipe all account dependent data that was persisted using the unsecure preference package
     */
    private void wipeApplicationSharedPreferences() {
        // clear followed by commit removes every key in the file and writes the result
        // synchronously. The boolean that commit returns is ignored, so a failed write is not
        // reported.
        mConfigRegistry.getConfigEditor(ConfigType.SERVER).getSharedPreferences().edit().clear()
                .commit();
        // The same wipe is repeated for the USER and then the INTERNAL config types. That gives
        // three preference files in all.
        mConfigRegistry.getConfigEditor(ConfigType.USER).getSharedPreferences().edit().clear().commit();
        mConfigRegistry.getConfigEditor(ConfigType.INTERNAL).getSharedPreferences().edit().clear().commit();
    }

    /**
     * Notify all the listener that the account related data and cache has been cleared.
     */
    private void notifyListeners() {
        DLog.log("Notifying the listener that the app data is cleared.");
        // Copying under the lock and calling listeners outside it keeps callbacks from holding
        // mListeners. A listener may then add or remove listeners during onAppDataCleaned without
        // a concurrent-modification error. Such changes affect only the next cleanup.
        final ImmutableSet<OnAppCleanupDataListener>  listenersCopy;
        synchronized(mListeners) {
             listenersCopy = ImmutableSet.copyOf(mListeners);
        }
        for (final OnAppCleanupDataListener listener : listenersCopy) {
            listener.onAppDataCleaned();
        }
    }

    /**
     * Add a listener that will be notified when the application data has been wiped.
     */
    public void addListener(final OnAppCleanupDataListener listener) {
        // Adding a listener that is already present leaves the set unchanged.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener so that it will no longer be notified about the application data being wiped.
     */
    public void removeListener(final OnAppCleanupDataListener listener) {
        // Removing a listener that was never added does nothing.
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Gathers three in-memory browse caches so that cleanup can invalidate them with one call.
     * Each one is resolved through its Provider only at that moment.
     */
    public static class MemCacheModuleGroup {
        private final Provider<NewTopItemsProvider.BrowseQueryCachingModule> mBrowseQueryCachingModuleProvider;
        private final Provider<HomeBrowseSectionModule> mHomeBrowseModuleProvider;
        private final Provider<BrowseDataManager> mBrowseDataManagerProvider;

        @Inject
        public MemCacheModuleGroup(final Provider<NewTopItemsProvider.BrowseQueryCachingModule> browseQueryCachingModuleProvider,
                final Provider<HomeBrowseSectionModule> homeBrowseModuleProvider,
                final Provider<BrowseDataManager> browseDataManagerProvider) {
            mBrowseQueryCachingModuleProvider = browseQueryCachingModuleProvider;
            mHomeBrowseModuleProvider = homeBrowseModuleProvider;
            mBrowseDataManagerProvider = browseDataManagerProvider;
        }

        /**
         * Invalidates the caches in a fixed order: browse query module, home browse module, then
         * browse data manager. If one call throws, the caches after it stay untouched.
         */
        public void invalidateAll() {
            mBrowseQueryCachingModuleProvider.get().invalidateAll();
            mHomeBrowseModuleProvider.get().invalidateAll();
            mBrowseDataManagerProvider.get().invalidateAll();
        }
    }
}
