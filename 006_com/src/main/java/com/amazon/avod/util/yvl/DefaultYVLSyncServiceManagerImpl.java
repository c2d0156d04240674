/*
 * Keeps the local YVL table, reached through the content resolver at DBHelper.CONTENT_URI, in step
 * with purchases and the server. Every public entry point returns at once and does its work in an
 * AsyncTask on mAsyncTaskExecutor. After a purchase, the table row is refreshed or a new row is
 * inserted. forceSync and passiveSync start YVLSyncService once YVLUtils reports that syncing is
 * possible. passiveSync also requires that the last sync time plus a TTL has passed, and that TTL
 * comes from YVLSyncConfig according to the request context, the connection type and whether a
 * local library exists.
 */
package com.amazon.avod.util.yvl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.syncservice.YVLSyncService;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DBHelper;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Default class for the YVL synchronization manager.
 */
@Singleton
public class DefaultYVLSyncServiceManagerImpl implements YVLSyncServiceManager {
    private final YVLUtils mYVLUtils;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    private final Context mAppContext;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final ClientDownloadManager mDownloadManager;
    /**
     * Built from the app context by the injected constructor, and used only to fetch images for
     * rows that postPurchaseSync newly inserts.
     */
    private final YVLImageDownloader mYVLImageDownloader;
    private final DataConnection mDataConnection;
    /**
     * Source of every TTL that passiveSync compares against the last sync time.
     */
    private final YVLSyncConfig mYVLSyncConfig;

    @Inject
    public DefaultYVLSyncServiceManagerImpl(
            @Nonnull final YVLUtils yvlUtils, @Nonnull final Context appContext, @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final ClientDownloadManager downloadManager, @Nonnull final ImageDownloadManager imageDownloadManager,
            @Nonnull final DataConnection dataConnection) {
        // Dagger supplies only six of the values; the executor, the image downloader and the
        // config singleton are filled in here so tests can replace them through the other
        // constructor.
        this(yvlUtils,
                new AsyncTaskExecutor(),
                appContext,
                getAsinDetailsServiceClient,
                downloadManager,
                imageDownloadManager,
                new YVLImageDownloader(appContext),
                dataConnection,
                YVLSyncConfig.getInstance());
    }

    /**
     * Alternative constructor to allow mocking during unit tests.
     */
    @VisibleForTesting
    public DefaultYVLSyncServiceManagerImpl(final YVLUtils yvlUtils,
                                     final AsyncTaskExecutor asyncTaskExecutor,
                                     final Context appContext,
                                     final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                                     final ClientDownloadManager downloadManager,
                                     final ImageDownloadManager imageDownloadManager,
                                     final YVLImageDownloader yvlImageDownloader,
                                     final DataConnection dataConnection,
                                     final YVLSyncConfig yvlSyncConfig) {
        mYVLUtils = yvlUtils;
        mAsyncTaskExecutor = asyncTaskExecutor;
        mAppContext = appContext;
        mGetAsinDetailsServiceClient = getAsinDetailsServiceClient;

        mDownloadManager = downloadManager;
        mYVLImageDownloader = yvlImageDownloader;
        mDataConnection = dataConnection;
        mYVLSyncConfig = yvlSyncConfig;
    }

    @Override
    public void postPurchaseSync(final Item item, final ContentOffer offer) {
        // A null item or null offer makes the call a silent no-op, and no task is queued.
        if (shouldSkipYVLSync() || item == null || offer == null) {
            return;
        }

        // The network call and the content-resolver writes both run in doInBackground, off the
        // caller's thread.
        mAsyncTaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                DLog.log("YVL post-purchase Sync");

                Item itemToSync = item;
                if (ContentType.isEpisode(itemToSync.getContentType())) {
                    // Episode purchases are synced at the season level, so fetch the season item.
                    // If that fails, skip this sync; local YVL is just less up-to-date until the next sync.
                    try {
                        // Looked up by the episode's season ASIN; from here on itemToSync is the
                        // season, so its related ASINs and fields feed the update and insert
                        // below.
                        GetASINDetailsParamBuilder paramBuilder = GetASINDetailsParamBuilder.buildForAsin(itemToSync.getSeasonAsin());
                        itemToSync = mGetAsinDetailsServiceClient.getASINDetails(paramBuilder);
                    } catch (final AVODRemoteException | HttpException e) {
                        DLog.exception(e, "Error fetching season item for post-purchase sync");
                        return null;
                    }
                }
                Cursor cursor = null;
                boolean shouldCloseCursor = false;

                try {
                    // First attempt to update the order date of an existing entry. If that fails, add the item to the DB
                    final StringBuilder titleOfferAsins = new StringBuilder();
                    // The related ASINs serve both as the arguments of the IN clause and as the
                    // keys checked against the download manager.
                    final Set<String> relatedAsins = itemToSync.getRelatedAsins();
                    int count = 0;
                    boolean downloadAlreadyExists = false;
                    // Emits one "?" per ASIN with commas between them; three ASINs give "?,?,?",
                    // so the clause becomes "asin in (?,?,?)".
                    for (final String asin : relatedAsins) {
                        ++count;
                        titleOfferAsins.append("?");
                        if (count < relatedAsins.size()) {
                            titleOfferAsins.append(",");
                        }
                        // Once one related ASIN has download info, the flag short-circuits and the
                        // download manager is not queried for the rest.
                        if (!downloadAlreadyExists &&  mDownloadManager.getDownloadInfo(asin) != null) {
                            downloadAlreadyExists = true;
                        }
                    }
                    final StringBuilder whereClause = new StringBuilder().append("asin").append(" in (").append(titleOfferAsins.toString()).append(")");
                    // The arguments bind by position; since every placeholder sits in the same IN
                    // list, only their count has to match the loop.
                    final String[] whereArgs = relatedAsins.toArray(new String[relatedAsins.size()]);

                    final ContentValues cv = new ContentValues();
                    // The order date is reset to the current time in milliseconds on every
                    // post-purchase sync, whether the row is updated or inserted.
                    cv.put("order_date", System.currentTimeMillis());
                    // When any related ASIN already has a download, the stored offer type is left
                    // as it is, and only the order date is updated.
                    if (!downloadAlreadyExists) {
                        cv.put("offertype", getLegacyStringOfferType(offer));
                    }
                    final int rowsUpdated = mAppContext.getContentResolver().update(DBHelper.CONTENT_URI, cv, whereClause.toString(), whereArgs);
                    // The item counts as present only when exactly one row matched; zero or
                    // several matches fall through to the insert.
                    final boolean itemExistsInYvl = rowsUpdated == 1;
                    if (!itemExistsInYvl) {
                        // A season row is keyed by the season item's own ASIN; any other content
                        // type is keyed by the ASIN of the purchased offer.
                        cv.put("asin", ContentType.isSeason(itemToSync.getContentType()) ? itemToSync.getAsin() : offer.getAsin());
                        cv.put("season_asin", itemToSync.getSeasonAsin());
                        cv.put("seasontitle", itemToSync.getSeasonTitle());
                        cv.put("season_number", itemToSync.getSeasonNumber());
                        cv.put("series_asin", itemToSync.getSeriesAsin());
                        cv.put("seriestitle", itemToSync.getSeriesTitle());
                        cv.put("title", itemToSync.getTitle());
                        cv.put("contenttype", itemToSync.getContentType().toString());
                        cv.put("episode_number", itemToSync.getEpisodeNumber());
                        cv.put("runtime", itemToSync.getRuntime());
                        cv.put("image_url", itemToSync.getImageUrl());
                        cv.put("hero_image_url", itemToSync.getHeroImageUrl());
                        cv.put("watched_position", itemToSync.getWatchedPosition());
                        cv.put("status", "Cloud");
                        cv.put("is_adult_content", itemToSync.isAdultContent());
                        mAppContext.getContentResolver().insert(DBHelper.CONTENT_URI, cv);
                        // Images are requested only for newly inserted rows, not for rows that
                        // were just updated.
                        mYVLImageDownloader.downloadImagesAsync(ImmutableList.of(itemToSync));
                    }
                } catch(final SQLException e) {
                    // The database error is logged and dropped; nothing here retries, and the
                    // purchase flow is not told.
                    DLog.error("Unable to update local YVL after purchase");
                } finally {
                    if (shouldCloseCursor) {
                        cursor.close();
                    }
                }
                return null;
            }
        }, new Void[0]);
    }

    @Override
    public void forceSync() {
        if (shouldSkipYVLSync()) {
            return;
        }

        mAsyncTaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                // The ability check runs on the background thread, and forceSync skips the TTL
                // test that passiveSync applies.
                final YVLUtils.CanSyncStatus syncStatus = mYVLUtils.checkIfAbleToSync();
                if (syncStatus == YVLUtils.CanSyncStatus.CAN_SYNC) {
                    DLog.log("YVL Sync forced");
                    mAppContext.startService(new Intent(mAppContext, YVLSyncService.class));
                } else {
                    DLog.log("YVL synchronization manager aborted: ", syncStatus);
                }
                return null;
            }
        }, new Void[0]);
    }

    @Override
    public void passiveSync() {
        if (shouldSkipYVLSync()) {
            return;
        }

        // With no context given, the outside-YVL TTLs apply.
        passiveSync(SyncRequestContext.NOT_IN_YVL);
    }

    private boolean shouldSkipYVLSync() {
        return false;
    }

    @Override
    public void passiveSync(final SyncRequestContext syncRequestContext) {
        if (shouldSkipYVLSync()) {
            return;
        }

        mAsyncTaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                final YVLUtils.CanSyncStatus syncStatus = mYVLUtils.checkIfAbleToSync();
                if (syncStatus == YVLUtils.CanSyncStatus.CAN_SYNC) {
                    final long ttlMillis = getYVLSyncTTL(syncRequestContext);
                    // A TTL of -1 means there is no data connection, so no passive sync starts
                    // whatever the last sync time is.
                    final boolean syncTimeIsValid = ttlMillis > -1L;

                    final long lastSyncMillis = mYVLUtils.getLastSyncTime();
                    // -1 from getLastSyncTime marks a library that has never been synced, which
                    // forces a sync whenever the TTL is valid.
                    final boolean ymlNeverSynced = lastSyncMillis == -1L;

                    // Example: last sync at 1,000,000 ms with a TTL of 600,000 gives an expiry of
                    // 1,600,000; at 2,200,000 the sync is expired and the log reports 10 minutes.
                    final long syncExpirationTime = lastSyncMillis + ttlMillis;
                    final long currentTimeMillis = System.currentTimeMillis();
                    final boolean syncIsExpired = currentTimeMillis > syncExpirationTime;

                    // Both a valid TTL and either a missing or an expired last sync are needed to
                    // start the service.
                    final boolean syncYVL = syncTimeIsValid && (ymlNeverSynced || syncIsExpired);
                    if (syncYVL) {
                        DLog.logf("YVL Sync passive attempt started sync service (%s)",
                                ymlNeverSynced ? "YVL was never synced previously" : "max age exceeded by " +
                                        TimeUnit.MILLISECONDS.toMinutes(currentTimeMillis - syncExpirationTime) + " minutes");
                        mAppContext.startService(new Intent(mAppContext, YVLSyncService.class));
                    } else {
                        DLog.log("YVL Sync passive attempt did not start sync service (last sync not old enough) or sync time not valid.");
                    }
                } else {
                    DLog.log("YVL synchronization manager aborted sync status:", syncStatus);
                }
                return null;
            }
        }, new Void[0]);
    }

    /*
     * Private helpers.
     */

    private long getYVLSyncTTL(final SyncRequestContext syncRequestContext) {
        // Only IN_YVL selects the inside TTLs; NOT_IN_YVL and any other value, null included, use
        // the outside ones.
        if (syncRequestContext == SyncRequestContext.IN_YVL) {
            return getYVLSyncInsideYVLTTL();
        } else {
            return getYVLSyncOutsideYVLTTL();
        }
    }

    /**
     * A rental maps to SEASON_RENTAL for season content and RENTAL otherwise; a non-rental maps to
     * SEASON_PURCHASE for a season and PURCHASE otherwise.
     */
    private String getLegacyStringOfferType(@Nonnull final ContentOffer offer) {
        Preconditions.checkNotNull(offer, "ContentOffer cannot be null");
        final ContentType contentType = offer.getContentType();
        final ContentOffer.Type offerType = offer.getOfferType();
        String legacyType = "PURCHASE";
        if (offerType.isRental()) {
            legacyType = ContentType.isSeason(contentType) ? "SEASON_RENTAL" : "RENTAL";
        } else if (ContentType.isSeason(contentType)) {
            legacyType = "SEASON_PURCHASE";
        }
        return legacyType;
    }

    private long getYVLSyncInsideYVLTTL() {
        final long insideTTLToUse;

        // WAN is tested first, so when both checks would pass the WAN TTL wins; with neither
        // connection the result is -1.
        if (mDataConnection.hasWANConnection()) {
            insideTTLToUse = mYVLSyncConfig.getYVLSyncInYVLTTLMillisWAN();
        } else if (mDataConnection.hasDataConnection()) {
            insideTTLToUse = mYVLSyncConfig.getYVLSyncInYVLTTLMillis();
        } else {
            insideTTLToUse = -1;
        }
        return insideTTLToUse;
    }

    private long getYVLSyncOutsideYVLTTL() {
        final long outsideTTLToUse;

        if (mDataConnection.hasWANConnection()) {
            // Each connection type has two TTLs, chosen by whether a local library exists.
            outsideTTLToUse = mYVLUtils.hasLocalLibrary() ? mYVLSyncConfig.getYVLSyncTTLMillisWAN() : mYVLSyncConfig.getYVLSyncNoLibraryTTLMillisWAN();
        } else if (mDataConnection.hasDataConnection()) {
            outsideTTLToUse = mYVLUtils.hasLocalLibrary() ? mYVLSyncConfig.getYVLSyncTTLMillis() : mYVLSyncConfig.getYVLSyncNoLibraryTTLMillis();
        } else {
            outsideTTLToUse = -1;
        }
        return outsideTTLToUse;
    }
}
