/*
 * Sends launcher, download and store events to the CMS content provider by building CMSAction
 * objects and submitting them to one PrioritizedSerialExecutor. The constructor wires everything
 * together: it hooks a DownloadProgressMonitor into the DownloadManager and registers a receiver
 * whose YVL sync-complete broadcasts trigger a carousel resync and a store-item sync. User
 * activity history is written on a separate one-thread executor through UserActivityHistoryHelper,
 * so network lookups never block the caller. Every action gets its user id from CMSUserIdProvider,
 * which returns "^" when no account id is cached.
 */
package com.amazon.avod.cms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.history.UserActivityHistoryReader;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.PlatformUtils;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;
import com.amazon.avod.util.yvl.YVLUtils;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Bridge class between the app and the CMS service.  All interactions with
 * CMS should go through this class.
 */
@Singleton
public class CMSManager implements ExternalLauncherNotifier {

    /**
     * Starts absent. createCMSStoreItemUpdater hands the current Optional to each new updater, so
     * a listener set later only reaches updaters created after that.
     */
    private Optional<OnCMSStoreItemUpdateListener> mOnStoreItemUpdateListener
                                                    = Optional.absent();

    /**
     * Called when the CMSStoreItem has been updated.
     */
    public interface OnCMSStoreItemUpdateListener {
        /**
         * Called with the updated store item and the CMSServer connection it was written through.
         */
        void onCMSStoreItemUpdated(final CMSStoreItem storeItem, CMSServer server);
    }

    /**
     * An internal helper class used to add items to the user activity history.
     */
    @VisibleForTesting
    class UserActivityHistoryHelper implements Runnable {
        /**
         * Passed unchanged to UserActivityHistory with whichever item data is found.
         */
        private final LauncherItem.UpdateReason mUpdateReason;
        private final String mAsin;

        /**
         * The null check runs on the caller's thread during addAsinToUserActivityHistory, so a
         * null season ASIN fails inside insert rather than later on the executor.
         */
        public UserActivityHistoryHelper(final LauncherItem.UpdateReason updateReason, final String asin) {
            mUpdateReason = updateReason;
            mAsin = Preconditions.checkNotNull(asin);
        }

        /**
         * This method is only used by unit tests to assert the state of the ASIN field.
         *
         * @return The value of the ASIN field.
         */
        @VisibleForTesting
        public String getAsin() {
            return mAsin;
        }

        /**
         * Add items to the user activity history, either via the GetAsinDetails service client or from the local
         *  database, depending upon if we have a network connection or not.
         * @see Runnable#run()
         */
        @Override
        public void run() {
            try {
                // The connection state is read when the task runs, not when it was queued. A task
                // queued online can therefore still take the local-database path.
                if (mDataConnection.hasDataConnection()) {
                    // can get ASIN details, let's use getASIN service
                    final GetASINDetailsParamBuilder getASINDetailsParamBuilder =
                            GetASINDetailsParamBuilder.buildForAsin(mAsin);
                    // The provider is asked for a client on each run, so a fresh client can be
                    // supplied per lookup.
                    final Item item = mGetAsinDetailsServiceClientProvider.get().getASINDetails(
                            getASINDetailsParamBuilder);
                    mUserActivityHistory.add(mUpdateReason, item);
                } else {
                    // we don't have an internet connection so just use the information we know
                    mUserActivityHistory.addUsingLocalDb(mUpdateReason, mAsin);
                }
            } catch (final Throwable t) {
                // Every failure, network or database, is logged and swallowed, so the executor
                // thread survives and later history tasks still run.
                DLog.exceptionf(t, "Error adding item to UserActivityHistory: asin=%s", mAsin);
            }
        }
    }

    private final Context mContext;
    /**
     * One-thread pool used only for UserActivityHistoryHelper tasks, so history writes run one at
     * a time and away from the caller.
     */
    private final ExecutorService mExecutor;
    private final Provider<CMSThumbnailSupplier> mThumbnailSupplier;
    /**
     * Every CMS write goes through this executor: item updates, store-item updates, pruning,
     * purging and YVL syncs.
     */
    private final CMSActionExecutor mCMSActionExecutor;
    private final CMSConfig mConfig;
    private final UserActivityHistory mUserActivityHistory;
    private final UserActivityHistoryReader mUserActivityHistoryReader;
    private final DataConnection mDataConnection;
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final MarketplaceManager mMarketplaceManager;
    private final CMSStoreItem.CMSStoreItemTitleSupplier mCMSStoreItemTitleSupplier;
    private final DownloadManager mDownloadManager;
    /**
     * Supplies the last YVL sync time that runSyncInternal uses to choose between a forced sync
     * and a local resync.
     */
    private final YVLUtils mYVLUtils;
    private final Provider<YVLSyncServiceManager> mYVLManagerProvider;
    private final DownloadProgressMonitor mDownloadProgressMonitor;
    /**
     * Registered for sync-complete broadcasts at the end of the constructor.
     */
    private final YVLSyncBroadcastReceiver mYvlSyncBroadcastReceiver;
    private final CMSUserIdProvider mUserIdProvider;

    /**
     * Constructs an instance of CMSManager with all of its dependencies passed in explicitly.
     *
     * @param context context of the application using this CMSManager.
     * @param thumbnailSupplier Provide thumbnail supplier
     * @param accountManager the Identity account manager for the desired app.
     * @param marketplaceManager the marketplace manager
     * @param yvlManagerProvider a provider for periodically syncing the YVL.
     * @param cmsConfig the current CMS configuration.
     * @param getAsinDetailsServiceClientProvider a provider for acquiring ASIN metadata.
     * @param dataConnection underlying network connectivity.
     * @param storeItemTitleSupplier Provide title of CMSStoreItem
     * @param dbOpenHelperFactory a factory for constructing for the database(s) that CMS may need to use.
     * @param downloadManager the global DownloadManager instance.
     * @param cmsUserIdProvider A provider for determining what the current user id should be.
     */
    @VisibleForTesting
    CMSManager(
            final Context context,
            final Provider<CMSThumbnailSupplier> thumbnailSupplier,
            final AccountManager accountManager,
            final MarketplaceManager marketplaceManager,
            final Provider<YVLSyncServiceManager> yvlManagerProvider,
            final CMSConfig cmsConfig,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final DataConnection dataConnection,
            final CMSStoreItem.CMSStoreItemTitleSupplier storeItemTitleSupplier,
            final DBOpenHelperFactory dbOpenHelperFactory,
            final DownloadManager downloadManager,
            final CMSUserIdProvider cmsUserIdProvider) {
        // Each CMSManager builds its own executors, history objects, monitor and receiver, which
        // is why it is a singleton.
        mContext = Preconditions.checkNotNull(context, "context cannot be null.");
        mExecutor = NamedExecutors.newExpiringFixedThreadPool(1, "CMS Executor", true);
        mThumbnailSupplier = Preconditions.checkNotNull(thumbnailSupplier, "Thumbnail supplier cannot be null.");
        // The account manager is checked but not stored. It is only used below to build YVLUtils,
        // UserActivityHistory and, through the other constructor, CMSUserIdProvider.
        Preconditions.checkNotNull(accountManager, "Account manager cannot be null.");
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "MarketplaceManager");
        mConfig = Preconditions.checkNotNull(cmsConfig, "CMSConfig cannot be null.");
        mYVLManagerProvider = Preconditions.checkNotNull(yvlManagerProvider, "Provider of YVLSyncServiceManager cannot be null.");
        mGetAsinDetailsServiceClientProvider = Preconditions.checkNotNull(getAsinDetailsServiceClientProvider,
                "Provider of GetAsinDetailsServiceClient cannot be null.");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "Dataconnection cannot be null.");
        mCMSStoreItemTitleSupplier = Preconditions.checkNotNull(storeItemTitleSupplier, "CMSStoreItemTitleSupplier cannot be null.");
        mDownloadManager = Preconditions.checkNotNull(downloadManager, "Download manager cannot be null.");
        mYVLUtils = new YVLUtils(context, dataConnection, accountManager);
        // UserActivityHistory receives this instance before construction has finished.
        mUserActivityHistory = new UserActivityHistory(accountManager, this, dbOpenHelperFactory);
        mUserActivityHistoryReader = new UserActivityHistoryReader(dbOpenHelperFactory);

        // Instantiate our worker thread.
        mCMSActionExecutor = new PrioritizedSerialExecutor(CMSApi.instance(context), cmsConfig);

        mUserIdProvider = cmsUserIdProvider;

        // Initializing the download progress monitor and listen to download manager events
        mDownloadProgressMonitor = new DownloadProgressMonitor(mCMSActionExecutor, mUserActivityHistoryReader, mDownloadManager, mThumbnailSupplier, cmsConfig, mUserIdProvider);
        // From here on, download events reach the monitor, which can submit CMS actions.
        mDownloadManager.listenToDownloadEvent(mDownloadProgressMonitor);

        // Instantiate Broadcast Receiver for when YVL syncs occur and start listening for those intents.
        mYvlSyncBroadcastReceiver = new YVLSyncBroadcastReceiver();
        // Any broadcast with this action runs YVLSyncBroadcastReceiver.onReceive, which resyncs
        // the carousel and then the store item.
        context.registerReceiver(mYvlSyncBroadcastReceiver, new IntentFilter("com.amazon.avod.yvl.SYNC_COMPLETE"));
    }

    /**
     * Constructs an instance of CMSManager.  It will use the
     * identity information from the passed in application context.
     *
     * @param context application using this CMSManager.
     * @param thumbnailSupplier Provide thumbnail supplier
     * @param yvlManagerProvider Provider for the YVL Sync Service Manager for periodic syncing
     * @param getAsinDetailsServiceClientProvider Provider for the GetAsinDetailsServiceClient
     * @param storeItemTitleSupplier Provide title of CMSStoreItem
     * @param dbOpenHelperFactory a factory for constructing for the database(s) that CMS may need to use.
     * @param downloadManager the global DownloadManager instance.
     */
    @Inject
    public CMSManager(
            final Context context,
            final Provider<CMSThumbnailSupplier> thumbnailSupplier,
            final Provider<YVLSyncServiceManager> yvlManagerProvider,
            final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final CMSStoreItem.CMSStoreItemTitleSupplier storeItemTitleSupplier,
            final DBOpenHelperFactory dbOpenHelperFactory,
            final DownloadManager downloadManager) {
        // Identity.getInstance() is called three times. Both the account-manager slot and
        // CMSUserIdProvider read the account manager from it.
        this(context,
                thumbnailSupplier,
                Identity.getInstance().getAccountManager(),
                Identity.getInstance().getMarketplaceManager(),
                yvlManagerProvider,
                CMSConfig.getInstance(),
                getAsinDetailsServiceClientProvider,
                NetworkConnectionManager.getInstance(),
                storeItemTitleSupplier,
                dbOpenHelperFactory,
                downloadManager,
                new CMSUserIdProvider(Identity.getInstance().getAccountManager()));
    }

    /**
     * Launcher item updates are ignored here. Only insert and updateCMSStoreItem reach CMS.
     */
    @Override
    public void update(final LauncherItem update) {
        //Stub function - Do Nothing
    }

    /**
     * Insert an item into the CMS content provider.  Adult content is skipped.
     *
     * @param item item to be inserted into the CMS {@code ContentProvider}
     */
    @Override
    public void insert(final LauncherItem item) {
        // A null item throws NullPointerException before anything is queued.
        Preconditions.checkNotNull(item);
        // Adult items return without any CMS write or history entry.
        if (item.isAdultContent()) {
            return;
        } else {
            final String userId = mUserIdProvider.getUserIdForCMS();
            final String movieTitle = item.getTitle();
            final String seriesTitle = item.getSeriesTitle();
            // Starts empty, so episodes are submitted without ADD_TO_CAROUSEL.
            Set<ItemUpdater.Flags> flags = EnumSet.noneOf(ItemUpdater.Flags.class);
            ContentType contentType = ContentType.lookup(item.getContentType());
            // For an episode, its season ASIN is queued for the activity history, which makes the
            // season's episodes visible. Every other content type gets the ADD_TO_CAROUSEL flag
            // instead.
            if (ContentType.isEpisode(contentType)) {
                //Adding to User Activity History from carousel making the series episodes visible.
                addAsinToUserActivityHistory(item.getUpdateReason(), item.getSeasonAsin());

            } else {
                flags = EnumSet.of(ItemUpdater.Flags.ADD_TO_CAROUSEL);
            }

            final String asinToLookup;
            // A series item is written as its season. For example, a SERIES item with season ASIN
            // B01 becomes an ItemUpdater for B01 with content type SEASON, and that ASIN is also
            // used for the download lookup below.
            if (ContentType.isSeries(contentType)) {
                asinToLookup = item.getSeasonAsin();
                contentType = ContentType.SEASON;
            } else {
                asinToLookup = item.getAsin();
            }

            // Download info is keyed by the same ASIN the item is written under, so the updater
            // sees any local download for it.
            final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asinToLookup);
            // All three image types are copied from the item, even when an image URL is absent.
            final ItemUpdater action = ItemUpdater.newBuilder()
                    .setAsin(asinToLookup)
                    .setTitle(movieTitle)
                    .setSeriesTitle(seriesTitle)
                    .setContentType(contentType)
                    .setImageUrl(LauncherItem.CMSImageType.COVER_ART_IMAGE, item.getImageUrl(LauncherItem.CMSImageType.COVER_ART_IMAGE))
                    .setImageUrl(LauncherItem.CMSImageType.HERO_IMAGE, item.getImageUrl(LauncherItem.CMSImageType.HERO_IMAGE))
                    .setImageUrl(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE, item.getImageUrl(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE))
                    .setUserId(userId)
                    .setThumbnailSupplier(mThumbnailSupplier.get())
                    .setUserActivityHistoryReader(mUserActivityHistoryReader)
                    .setDownloadInfo(downloadInfo)
                    .setDownloadProgressMonitor(mDownloadProgressMonitor)
                    .setConfig(mConfig)
                    .setUpdateReason(item.getUpdateReason())
                    .setFlags(flags)
                    .build();

            // Runs later on the serial executor. insert returns before CMS is touched.
            mCMSActionExecutor.submit(action);
        }
    }

    /**
     * Submits an update of the CMS store item.
     *
     * @param item The store item describing why the call is being made
     */
    @Override
    public void updateCMSStoreItem(final CMSStoreItem item) {
        // Public entry point; the work is done in updateCMSStoreItemForUserId.
        DLog.dev("Updating CMS Store Item");
        updateCMSStoreItemForUserId(item);
    }

    /**
     * Submits an update of the CMS store item for the current user id.
     *
     * @param storeItem The CMSStoreItem that expresses the reason for kicking off the sync.
     */
    private void updateCMSStoreItemForUserId(final CMSStoreItem storeItem) {
        // The updater snapshots the marketplace, user id, thumbnail supplier and listener now, not
        // when it runs.
        final CMSStoreItemUpdater cmsStoreItemUpdater = createCMSStoreItemUpdater(storeItem);
        mCMSActionExecutor.submit(cmsStoreItemUpdater);
    }

    private CMSStoreItemUpdater createCMSStoreItemUpdater(@Nonnull final CMSStoreItem storeItem) {
        // Uses the cached marketplace, so no network call is made on the caller's thread.
        final Marketplace marketplace = mMarketplaceManager.getMarketplaceFromCache();
        final String userId = mUserIdProvider.getUserIdForCMS();
        return new CMSStoreItemUpdater(marketplace, storeItem, mCMSStoreItemTitleSupplier, mThumbnailSupplier.get(), userId, mOnStoreItemUpdateListener);
    }

    /**
     * Register a class to get called when the CMSStoreItem is updated.
     * @param listener OnCMSStoreItemUpdatedListener to get informed when CMSStoreItem is updated.
     */
    public void setCMSStoreItemUpdatedListener(@Nonnull final OnCMSStoreItemUpdateListener listener) {
        // fromNullable means a null argument leaves no listener registered rather than throwing.
        mOnStoreItemUpdateListener = Optional.fromNullable(listener);
    }

    /**
     * Method that is called when general CMS sync occurs
     *
     * @param createReason reason for sync - CMSSync or DataCleared
     */
    public void syncCMSStoreItem(final CMSStoreItem.CreateReason createReason) {
        // Both sync reasons build a fresh store item with lastAccessed 0 and submit it through the
        // normal update path.
        final CMSStoreItem item = newCMSStoreItemForSync(createReason);
        updateCMSStoreItemForUserId(item);
    }

    private CMSStoreItem newCMSStoreItemForSync(final CMSStoreItem.CreateReason createReason) {
        return CMSStoreItem.newBuilder(createReason).setLastAccessed(0L).build();
    }

    /**
     * Add ASIN to user activity history.
     *
     * @param updateReason reason for update
     * @param asin the ASIN to add
     */
    private void addAsinToUserActivityHistory(final LauncherItem.UpdateReason updateReason, final String asin) {
        // Queued on the one-thread executor, so it runs after any earlier history tasks and never
        // on the caller's thread.
        mExecutor.execute(new UserActivityHistoryHelper(updateReason, asin));
    }

    /**
     * Immediately update the images for the item contained in the {@code imageTypeToUrlMap}.
     */
    public void updateThumbnails(
            final String asin,
            final String title,
            final ContentType contentType,
            final ImmutableMap<LauncherItem.CMSImageType, String> imageTypeToUrlMap,
            final boolean supportsExplore) {
        // getUserIdForCMS turns a missing id into "^", so this check only skips an empty id.
        final String userId = mUserIdProvider.getUserIdForCMS();
        if (!Strings.isNullOrEmpty(userId)) {
            // Unlike insert, no update reason is set and the only flag is NOTIFY_THUMBNAIL_CHANGE.
            // Image types missing from the map are passed to setImageUrl as null.
            final ItemUpdater action = ItemUpdater.newBuilder()
                    .setAsin(asin)
                    .setTitle(title)
                    .setContentType(contentType)
                    .setImageUrl(LauncherItem.CMSImageType.COVER_ART_IMAGE, imageTypeToUrlMap.get(LauncherItem.CMSImageType.COVER_ART_IMAGE))
                    .setImageUrl(LauncherItem.CMSImageType.HERO_IMAGE, imageTypeToUrlMap.get(LauncherItem.CMSImageType.HERO_IMAGE))
                    .setImageUrl(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE, imageTypeToUrlMap.get(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE))
                    .setUserId(userId)
                    .setThumbnailSupplier(mThumbnailSupplier.get())
                    .setUserActivityHistoryReader(mUserActivityHistoryReader)
                    .setDownloadInfo(mDownloadManager.getDownloadInfo(asin))
                    .setDownloadProgressMonitor(mDownloadProgressMonitor)
                    .setConfig(mConfig)
                    .setFlags(EnumSet.of(ItemUpdater.Flags.NOTIFY_THUMBNAIL_CHANGE))
                    .build();

            mCMSActionExecutor.submit(action);
        }
    }

    /**
     * Remove the download for the given ASIN.
     *
     * @param asin The ASIN of the download to remove.
     */
    public void removeDownload(final String asin) {
        // Only the DownloadManager is called here. The removal is logged after that call returns.
        mDownloadManager.removeDownload(asin);
        DLog.logf("Deleted download asin=%s", asin);
    }

    /**
     * Prunes the CMS carousel for the current user.
     */
    public void pruneCarousel() {
        final String userId = mUserIdProvider.getUserIdForCMS();
        // As in updateThumbnails, only an empty id reaches this branch, because a missing id comes
        // back as "^".
        if (Strings.isNullOrEmpty(userId)) {
            DLog.log("skipping CMS carousel pruning: device is not registered to an account");
        } else {
            // The pruner is given the user id as it is now and the shared history reader.
            mCMSActionExecutor.submit(new CarouselPruner(userId, mUserActivityHistoryReader));
        }
    }

    /**
     * Purge all items from CMS and resync the store item.
     */
    public void purgeAll() {
        // The purger and the following store-item sync go to the same serial executor, so both run
        // after this call returns.
        mCMSActionExecutor.submit(new CMSPurger());
        syncCMSStoreItem(CMSStoreItem.CreateReason.USER_DATA_CLEARED);
    }

    /**
     * Private implementation of running the CMS Sync
     */
    void runSyncInternal() {
        // Update metadata.
        syncCMSStoreItem(CMSStoreItem.CreateReason.CMS_SYNC);

        // If there is no last sync time there's no reason to synchronise with local content.
        if (-1L == mYVLUtils.getLastSyncTime()) {
            // Run the Sync service instead.
            mYVLManagerProvider.get().forceSync();
        } else {
            // Updating CMS with the contents of local storage.
            final ImmutableList<String> itemsToRemove = ImmutableList.of();
            CMSYVLSyncer cmsSync = new CMSYVLSyncer(
                    mContext,
                    itemsToRemove,
                    mThumbnailSupplier.get(),
                    mUserActivityHistoryReader,
                    mDownloadManager,
                    mDownloadProgressMonitor,
                    mConfig,
                    mUserIdProvider);
            mCMSActionExecutor.submit(cmsSync);
        }
    }

    /**
     * Exposes the receiver registered in the constructor.
     */
    protected YVLSyncBroadcastReceiver getYvlSyncBroadcastReceiver() {
        return mYvlSyncBroadcastReceiver;
    }

    /**
     * The one place that decides which account id CMS actions are stored under.
     */
    static class CMSUserIdProvider {
        private final AccountManager mAccountManager;

        CMSUserIdProvider(final AccountManager accountManager) {
            this.mAccountManager = accountManager;
        }

        /**
         * @return The user id to be used when communicating with CMS
         */
        @Nonnull
        String getUserIdForCMS() {
            final String userId;
            // On Duke devices the primary account is used; on all other platforms the logged-in
            // account is used. Both are read from cache.
            if (PlatformUtils.isDuke()) {
                userId = mAccountManager.getPrimaryAccountIDFromCache();
            } else {
                userId = mAccountManager.getLoggedInAccountIDFromCache();
            }

            // A missing id becomes "^", so the @Nonnull contract holds and callers never get null.
            return userId == null ? "^" : userId;
        }

        /**
         * @return The user id to be used when communicating with CMS, overriding what is returned by the AccountManager on Duke devices
         */
        @Nullable
        String getUserIdForCMS(final String userId) {
            // On Duke the argument is ignored and the account-manager id is returned. Elsewhere
            // the argument is returned as given, even if it is null.
            if (PlatformUtils.isDuke()) {
                return getUserIdForCMS();
            }
            return userId;
        }
    }

    /**
     * Broadcast Receiver to sync the CMS carousel when a YVL sync is completed.
     */
    final class YVLSyncBroadcastReceiver extends BroadcastReceiver {
        /**
         * onReceive runs on the receiver's registration thread. The sync work is handed to the CMS
         * executor, and this method only builds the actions.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final ImmutableList<String> deletedItems;
            // Removed item ids come from the "deleted_items" extra. Without it, the syncer gets an
            // empty removal list.
            if (intent.hasExtra("deleted_items")) {
                deletedItems = ImmutableList.copyOf(intent.getStringArrayListExtra("deleted_items"));
            } else {
                deletedItems = ImmutableList.of();
            }
            // The carousel sync is submitted before the store-item sync that follows.
            mCMSActionExecutor.submit(new CMSYVLSyncer(mContext, deletedItems, mThumbnailSupplier.get(),
                    mUserActivityHistoryReader, mDownloadManager, mDownloadProgressMonitor, mConfig,
                    mUserIdProvider));
            // Update metadata
            syncCMSStoreItem(CMSStoreItem.CreateReason.CMS_SYNC);
        }
    }
}
