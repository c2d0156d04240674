/*
 * Keeps the local title database in step with the remote video library. Each intent runs one sync.
 * It stops early unless syncing is allowed, then reads the local ASINs and fetches the library
 * page by page. Each page is turned into insert and update operations on the title content
 * provider, and its images are downloaded. The first items fetched are handed to the predictive
 * cache. Local ASINs that never matched a remote item, and are not known to the download manager,
 * are deleted, and a complete or failed broadcast is sent. The set of local ASINs is shared and
 * shrunk by each step, so what remains at the end is exactly the set to delete.
 */
package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.RemoteException;

import com.amazon.avod.R;
import com.amazon.avod.config.YVLConfig;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.download.LocalLibraryItemFetcher;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.predictivecache.PredictiveCacheYVL;
import com.amazon.avod.service.GetLibraryServiceClient;
import com.amazon.avod.util.DBHelper;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.yvl.YVLImageDownloader;
import com.amazon.avod.util.yvl.YVLUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * This is the main YVL service for synchronizing the contents stored in the cloud with the contents in a local DB.
 *
 * NOTE: This is also the place where the image downloads for synced items are started.
 */
public class YVLSyncService extends AsyncDependencyInjectingService {
    /**
     * This intent is broadcast when the YVL sync has completed.
     */
    public static final String ACTION_YVL_SYNC_COMPLETE = "com.amazon.avod.yvl.SYNC_COMPLETE";

    /**
     * This broadcast is sent when the YVL sync fails.
     */
    public static final String ACTION_YVL_SYNC_FAILED = "com.amazon.avod.yvl.SYNC_FAILED";

    /**
     * Contains an ArrayList<String> of the ASINs that were actually deleted.
     */
    public static final String EXTRA_DELETED_ITEMS = "deleted_items";

    private static final String SERVICE_NAME = "AIV.YVLSyncService";

    /**
     * Passed to getLibrary as the content types to fetch, so the remote pages hold only movies and
     * TV seasons.
     */
    private static final String CLOUD_CONTENT_TYPES = "movie,tvseason";

    /**
     * Seasons get artificial order dates: starting at the time the sync began, each season gets the next
     * lower value.
     */
    private long mArtificialSeasonOrderDate;

    @Inject
    GetLibraryServiceClient mGetLibraryServiceClient;

    @Inject
    YVLUtils mYVLUtils;

    @Inject
    ClientDownloadManager mDownloadManager;

    @Inject
    ImageDownloadManager mImageManager;

    @Inject
    DBOpenHelperFactory mDBOpenHelperFactory;

    @Inject
    YVLImageDownloader mYVLImageDownloader;

    @Inject
    PredictiveCacheYVL mPredictiveCacheYVL;

    /**
     * Read from resources in onCreateAfterInject; it is unboxed in the paging loop, so that method
     * must run before startYVLSync.
     */
    private Integer mYVLPageSize;

    private LocalLibraryItemFetcher mLibraryItemFetcher;

    /**
     * Decides which ASIN identifies an item's row; inserts, updates and the asin column all go
     * through it, so they always agree.
     */
    private final AsinResolver mAsinResolver = new AsinResolver();

    public YVLSyncService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreateAfterInject() {
        super.onCreateAfterInject();
        // Built here rather than at field declaration because it needs mDBOpenHelperFactory, which
        // is set only once injection has happened.
        mLibraryItemFetcher = new LocalLibraryItemFetcher(mDBOpenHelperFactory);

        final Resources res = getResources();
        mYVLPageSize = res.getInteger(R.integer.yvl_sync_page_size);
    }

    @Override
    public void onHandleIntentAfterInject(final Intent intent) {
        DLog.log("Starting YVL Synchronization Service");
        startYVLSync();
    }

    public void startYVLSync() {
        /**
         * Order of operations:
         * 1. Check that a sync is allowed right now.
         * 2. Get the local ASINs.
         * 3. Page through the cloud items, inserting and updating them locally and starting their image downloads.
         * 4. Hand the first items to the predictive cache.
         * 5. Delete local items that are neither in the cloud nor known to the download manager.
         * 6. Broadcast that synchronization has completed.
         */
        final YVLUtils.CanSyncStatus status = mYVLUtils.checkIfAbleToSync();
        if (status != YVLUtils.CanSyncStatus.CAN_SYNC) {
            DLog.log("YVL synchronization aborted: ", status);
            return;
        }

        ItemContainer<Item> currRemoteItems = null;
        // Reset at the start of each sync so season dates count down from the current time and
        // never keep falling across syncs.
        mArtificialSeasonOrderDate = System.currentTimeMillis();

        // Budget of items for the predictive cache; it is decremented across pages until it
        // reaches zero.
        int numberOfItemsToCache = YVLConfig.getInstance().getYVLWhisperCachePageSize();
        final ImmutableList.Builder<Item> itemListToCacheBuilder = ImmutableList.builder();

        try {
            // Sync can start with no items in the local DB (new install, cleared cache).
            final Set<String> localASINsToProcess = mYVLUtils.getLocalASINs();

            // The first page is always fetched; after that, the loop advances startIndex by one
            // page and continues only while the last page's end index equals the new start. With a
            // page size of 50, an end index of 50 fetches from 50, while an end index of 80 gives
            // a start of 100 and ends the loop.
            for (int startIndex = 0; startIndex == 0 || currRemoteItems.getEndIndex() == startIndex; startIndex += mYVLPageSize) {
                currRemoteItems = mGetLibraryServiceClient.getLibrary(startIndex, mYVLPageSize, CLOUD_CONTENT_TYPES,
                        "", "");

                // A null page ends the sync as failed, so the predictive cache and delete steps
                // do not run.
                if (currRemoteItems == null) {
                    DLog.error("YVL getLibrary service call returned null. This should never happen (look into this further)");
                    onSyncFailedError();
                    return;
                }
                DLog.logf("YVL Sync received %d items", currRemoteItems.currentContainerSize());

                if (numberOfItemsToCache > 0) {
                    // For example, a budget of 30 and a 50-item page adds 30 items and leaves 0,
                    // so later pages add nothing.
                    numberOfItemsToCache -= addToWhisperCacheList(numberOfItemsToCache, itemListToCacheBuilder, currRemoteItems);
                }

                // Removes each ASIN that matched an item in this page from localASINsToProcess, so
                // matched rows are never deleted.
                insertAndUpdateItems(currRemoteItems, localASINsToProcess);

                // Image downloads start page by page while paging continues, not after the whole
                // sync.
                mYVLImageDownloader.downloadImagesAsync(currRemoteItems);

            }

            mPredictiveCacheYVL.syncCacheIfNeeded(itemListToCacheBuilder.build());

            // Items known to the download manager keep their database entries.
            for (final ClientDownloadInfo downloadInfo : mDownloadManager.getAllDownloadInfos()) {
                // Whatever is still in the set after this loop was neither in the cloud nor in the
                // download manager.
                localASINsToProcess.remove(downloadInfo.getAsin());
            }

            deleteItems(localASINsToProcess);
            // The broadcast lists the ASINs submitted for deletion, and the last sync time is
            // recorded only on this path.
            onSyncComplete(localASINsToProcess);
        } catch (final Exception ex) {
            // Any exception, including one from getLocalASINs or from a page fetch, ends the sync
            // with the failed broadcast; pages already written to the database stay written.
            DLog.error(ex);
            onSyncFailedError();
        }
    }

    /**
     * Adds items in order and stops as soon as the count reaches numOfItemsToAdd, so it adds at
     * most that many, or fewer when the page is smaller; it returns how many were added.
     */
    private int addToWhisperCacheList(final int numOfItemsToAdd, ImmutableList.Builder<Item> itemListBuilder, final ItemContainer<Item> currRemoteItems) {
        int numOfItemsAdded = 0;
        for (final Item item : currRemoteItems) {
            itemListBuilder.add(item);
            if (++numOfItemsAdded >= numOfItemsToAdd) {
                break;
            }
        }
        return numOfItemsAdded;
    }

    /**
     * Batch failures are logged and not rethrown, so a rejected page does not stop the sync or
     * change its outcome.
     */
    protected void insertAndUpdateItems(final ItemContainer<Item> cloudItems, final Set<String> localASINs) {
        final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

        // Aggregate insert and update operations
        operations.addAll(getInsertOperations(localASINs, cloudItems));
        // Must run after getInsertOperations: it removes matched ASINs from localASINs, and
        // building inserts afterwards would turn those removed ASINs into duplicate inserts.
        operations.addAll(getUpdateOperations(localASINs, cloudItems));

        try {
            DLog.logf("Performing YVL insert/update consisting of %d operations.", operations.size());
            // Inserts and updates for one page go to the title provider in a single batch.
            getContentResolver().applyBatch("com.amazon.avod.title", operations);
        } catch (final RemoteException e) {
            DLog.warn(e);
        } catch (final OperationApplicationException e) {
            DLog.warn("Bulk upsert failed due to malformed operation: ", e);
        }
    }

    private void deleteItems(final Set<String> asinsToDelete) {
        // An empty set does nothing: no image eviction and no provider call.
        if (!asinsToDelete.isEmpty()) {
            // Runs before the rows are deleted, because the fetcher reads each item from the local
            // database to find its images.
            evictImages(asinsToDelete);
            final ArrayList<ContentProviderOperation> deleteOps = Lists.newArrayList();
            for (final String asin : asinsToDelete) {
                // One delete per ASIN, all sent in one batch under the same authority as the
                // inserts and updates.
                final ContentProviderOperation op = ContentProviderOperation.newDelete(DBHelper.CONTENT_URI)
                        .withSelection("asin = ?", new String[]{asin})
                        .build();
                deleteOps.add(op);
            }

            try {
                DLog.logf("Performing YVL delete consisting of %d operations.", deleteOps.size());
                getContentResolver().applyBatch("com.amazon.avod.title", deleteOps);
            } catch (final RemoteException e) {
                DLog.warn(e);
            } catch (final OperationApplicationException e) {
                DLog.warn("Bulk delete failed due to malformed operation: ", e);
            }
        }
    }

    // Remove the images associated with the ASINS entries, if found in the database
    private void evictImages(Set<String> asinsToDelete) {
        ImmutableSet.Builder<LibraryItem> builder = ImmutableSet.builder();

        for (final String asin : asinsToDelete) {
            LibraryItem libraryItem = mLibraryItemFetcher.fetchFromLocalDatabase(asin);

            // ASINs with no local row have no images to evict, so they are skipped.
            if (libraryItem != null)
                builder.add(libraryItem);
        }

        final ImmutableSet<LibraryItem> imagesToEvict = builder.build();

        mYVLImageDownloader.evictImages(imagesToEvict);
    }

    private List<ContentProviderOperation> getUpdateOperations(final Set<String> asinsToUpdate, final ItemContainer<Item> cloudItems) {
        final List<ContentProviderOperation> updateOperations = Lists.newArrayList();
        for (final Item item : cloudItems) {
            final String asinToUse = getAsinToUseForDBLookup(item);

            // The lookup uses the resolved ASIN, the same value written to the asin column, so an
            // update matches the row its insert created.
            if (asinsToUpdate.contains(asinToUse)) {
                updateOperations.add(ContentProviderOperation.newUpdate(DBHelper.CONTENT_URI)
                        .withSelection("asin = ?", new String[]{asinToUse})
                        .withValues(getContentValuesForDatabase(item))
                        .build());

                // A processed ASIN is neither updated again nor deleted later.
                asinsToUpdate.remove(asinToUse);
            }
        }

        DLog.devf("YVL sync found %d items to update", updateOperations.size());

        return updateOperations;
    }

    private List<ContentProviderOperation> getInsertOperations(final Set<String> asinsToOmit, final ItemContainer<Item> cloudItems) {
        final List<ContentProviderOperation> insertOperations = Lists.newArrayList();
        for (final Item item : cloudItems) {
            final String asinToUse = getAsinToUseForDBLookup(item);

            // Any item whose resolved ASIN is not local becomes an insert; the set is only read
            // here.
            if (!asinsToOmit.contains(asinToUse)) {
                final ContentValues toAdd = getContentValuesForDatabase(item);
                // Only inserts set status to Cloud; updates leave out the status column, so an
                // existing row keeps its status.
                toAdd.put("status", "Cloud");
                insertOperations.add(ContentProviderOperation.newInsert(DBHelper.CONTENT_URI).withValues(toAdd).build());
            }
        }

        DLog.devf("YVL sync found %d new items to insert", insertOperations.size());

        return insertOperations;
    }

    private ContentValues getContentValuesForDatabase(final Item item) {
        final ContentValues values = new ContentValues();

        // The asin column holds the download ASIN chosen by the AsinResolver.
        values.put("asin", getAsinToUseForDBLookup(item));
        values.put("season_asin", item.getSeasonAsin());
        values.put("seasontitle", item.getSeasonTitle());
        values.put("season_number", item.getSeasonNumber());
        values.put("series_asin", item.getSeriesAsin());
        values.put("seriestitle", item.getSeriesTitle());
        values.put("title", item.getTitle());
        values.put("contenttype", item.getContentType().name());
        values.put("episode_number", item.getEpisodeNumber());
        values.put("runtime", item.getRuntime());
        values.put("image_url", item.getImageUrl());
        values.put("watched_position", item.getWatchedPosition());
        values.put("order_date", getOrderDate(item));
        // The offer type comes from TitleOwnershipModel.OfferData, built from the same item.
        values.put("offertype", new TitleOwnershipModel.OfferData(item).mOfferType);
        values.put("hero_image_url", item.getHeroImageUrl());
        values.put("is_adult_content", item.isAdultContent());
        values.put("has_hd_offer", item.showHdEmblem());
        values.put("has_prime_offer", item.showPrimeEmblem());

        return values;
    }

    protected void onSyncComplete(final Set<String> deletedAsins) {
        final Intent syncIntent = new Intent(ACTION_YVL_SYNC_COMPLETE);
        // Copied into an ArrayList so the extra holds the ArrayList<String> described for
        // EXTRA_DELETED_ITEMS.
        syncIntent.putExtra(EXTRA_DELETED_ITEMS, new ArrayList<String>(deletedAsins));
        // Record the time this sync completed.
        mYVLUtils.updateLastSyncTime();
        sendBroadcast(syncIntent);
    }

    protected void onSyncFailedError() {
        DLog.error("Reached retry limit, sending failure broadcast");
        final Intent syncIntent = new Intent(ACTION_YVL_SYNC_FAILED);
        // The failure broadcast has no extras.
        sendBroadcast(syncIntent);
    }

    private long getOrderDate(final Item cloudItem) {
        // Content types other than movie, episode and season keep -1.
        long result = -1L;
        final ContentType contentType = cloudItem.getContentType();
        if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
            final TitleOffers offers = cloudItem.getTitleOffers();
            // Movies and episodes use the latest order date from their title offers.
            result = offers.getLatestOrderDate();
        } else if (ContentType.isSeason(contentType)) {
            // Each season takes the current value and lowers it by one; a sync starting at T gives
            // seasons T, T-1, T-2 in the order they arrive.
            result = mArtificialSeasonOrderDate;
            mArtificialSeasonOrderDate--;
        }

        return result;
    }

    private String getAsinToUseForDBLookup(final Item item) {
        // Used for the asin column, the update selection, and the insert and update choice, so all
        // of them use the same key.
        return mAsinResolver.getDownloadAsinToUse(item);
    }
}
