/*
 * Deletes downloaded rentals whose rental period has ended and records when the next such check is
 * due. An intent does work only when there is a data connection and the next-sync time stored in
 * user-scoped shared preferences has passed. It then fetches each rented download's title details,
 * removes the download when the returned expiry is zero or less, and tracks the earliest future
 * expiry. That time, capped at one day from the run's start, is written back, or the key is
 * cleared when no downloads remain.
 */
package com.amazon.avod.syncservice;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;
import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemOwnership;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * On regular frequency, iterates through rental downloads and fetches its ownership. Removes it if it's expired
 */
public class ExpiredRentalDownloadsSyncService extends AsyncDependencyInjectingService {
    private static final String SERVICE_NAME = "AIV." + ExpiredRentalDownloadsSyncService.class.getSimpleName();
    /**
     * Holds an absolute wall-clock time in milliseconds. A missing key reads as the current time,
     * so the first run, or a run after the key is cleared, always syncs.
     */
    private static final String NEXT_SYNC_TIME_KEY = "RentalDLCheckNextSyncMillis";
    private static final ConfigType CONFIG_TYPE = ConfigType.USER;
    /**
     * Upper bound on the wait between checks: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DEFAULT_SYNC_INTERVAL_IN_MILLIS = TimeUnit.DAYS.toMillis(1L);

    private final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();
    private final ConfigRegistry mConfigRegistry = ConfigRegistry.getInstance();

    @Inject ClientDownloadManager mDownloadManager;
    @Inject GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

    public ExpiredRentalDownloadsSyncService() {
        super(SERVICE_NAME);
    }

    public static void startService(@Nonnull final Context context) {
        final Intent intent = new Intent(context, ExpiredRentalDownloadsSyncService.class);
        context.startService(intent);
    }

    /**
     * Both early returns leave the stored time untouched, so a skipped run keeps the earlier
     * deadline in place.
     */
    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        //Very simple network check to see if the sync couldn't possibly run
        if (!mNetworkConnectionManager.hasDataConnection()) {
            DLog.dev("The device currently doesn't have full access to network.");
            return;
        }

        if (!shouldSyncRentalDownloads()) {
            DLog.dev("Skipping Sync rental Downloads");
            return;
        }

        // Starts at now plus one day and only ever moves earlier. For example, a rental with
        // 3,600,000 ms left, fetched at time T, lowers it to T + 3,600,000.
        long nextCheckInMillis = defaultRentalExpiryTime();

        final Collection<ClientDownloadInfo> downloadInfos = mDownloadManager.getAllDownloadInfos();
        for (final ClientDownloadInfo downloadInfo : downloadInfos) {
            if (isRentalDownload(downloadInfo)) {
                final String asin = downloadInfo.getAsin();
                // Makes one network request per rented download on this worker thread; null means
                // the request failed or returned nothing.
                final Item primaryItem = fetchPrimaryItem(asin);

                if(primaryItem != null) {
                    //current timestamp at which rental information is obtained for the asin
                    final long currentTimeStamp = System.currentTimeMillis();
                    final long rentalExpiryTime = getRentalExpiryTime(primaryItem, asin);

                    // Zero or below covers both an elapsed rental and a matching rental offer with
                    // no ownership record, which getRentalExpiryTime reports as -1. Such downloads
                    // are deleted and left out of the next-check calculation.
                    if (rentalExpiryTime <= 0) {
                        mDownloadManager.removeDownload(asin);
                        continue;
                    } else if (rentalExpiryTime < Long.MAX_VALUE && rentalExpiryTime + currentTimeStamp < nextCheckInMillis) {
                        nextCheckInMillis = rentalExpiryTime + currentTimeStamp;
                    }
                } else {
                    // A title whose details can't be fetched is kept and does not affect the next
                    // check time.
                    DLog.errorf("Ownership info cannot be found for : %s", downloadInfo.getLibraryItem().getTitle());
                }
            }
        }

        onSyncComplete(nextCheckInMillis);
    }

    private boolean shouldSyncRentalDownloads() {
        final long nextSyncTime = getNextSyncTime(CONFIG_TYPE);
        // Due when the stored time is now or earlier.
        return nextSyncTime <= System.currentTimeMillis();
    }

    private boolean isRentalDownload(final ClientDownloadInfo downloadInfo) {
        return downloadInfo.getLibraryItem().isRented();
    }

    private long defaultRentalExpiryTime() {
        return System.currentTimeMillis() + DEFAULT_SYNC_INTERVAL_IN_MILLIS;
    }

    private long getRentalExpiryTime(final Item item, final String asin) {
        // Stays Long.MAX_VALUE, meaning no known expiry, unless the content download offer is a
        // rental for this exact ASIN.
        long rentalExpiryTimeOfAsinInMillis = Long.MAX_VALUE;
        final TitleOffer titleOffer = item.getTitleOffers().getContentDownloadOffer();
        if(titleOffer != null && titleOffer.isRental() && asin.equals(titleOffer.getAsin())) {
            final ItemOwnership itemOwnership = titleOffer.getItemOwnership();
            // The ownership value is treated as a duration from now, not an absolute time; the
            // caller adds it to the current timestamp.
            rentalExpiryTimeOfAsinInMillis = (itemOwnership == null) ?  -1 : itemOwnership.getRentalExpiryFromNowValue();
        }
        return rentalExpiryTimeOfAsinInMillis;
    }

    @Nullable
    private Item fetchPrimaryItem(@Nonnull final String asin) {
        Item resultItem = null;

        final GetASINDetailsParamBuilder paramBuilder = GetASINDetailsParamBuilder.buildForAsin(asin)
                .setIncludeCustomerReviews(false)
                .setIncludeImdbURL(false);

        try {
            resultItem = mGetAsinDetailsServiceClient.getASINDetails(paramBuilder);
        } catch (final AVODRemoteException |HttpException ex) {
            // Remote and HTTP failures are logged and become a null result; any other exception
            // propagates.
            DLog.errorf("Failed to retrieve item : %s", ex);
        }

        return resultItem;
    }

    private void onSyncComplete(final long nextCheckInMillis) {
        DLog.warn("Completed RentalDownloadsSyncService");

        updateNextSyncTime(nextCheckInMillis, CONFIG_TYPE);
    }

    private long getNextSyncTime(final ConfigType configType) {
        final SharedPreferences sharedPreferences = mConfigRegistry.getConfigEditor(configType).getSharedPreferences();
        // Defaults to the current time so that an absent value counts as already due.
        return sharedPreferences.getLong(NEXT_SYNC_TIME_KEY, System.currentTimeMillis());
    }

    private void updateNextSyncTime(final Long nextCheckInMillis, final ConfigType configType) {
        final SharedPreferences.Editor editor = mConfigRegistry.getConfigEditor(configType).getSharedPreferences().edit();
        editor.putLong(NEXT_SYNC_TIME_KEY, nextCheckInMillis);
        // Checked after the loop's removals. When nothing is downloaded the key is removed, so the
        // next start syncs right away instead of waiting for the stored time.
        if (mDownloadManager.getAllDownloadInfos().size() == 0) {
            editor.remove(NEXT_SYNC_TIME_KEY);
        }
        editor.apply();
    }
}
