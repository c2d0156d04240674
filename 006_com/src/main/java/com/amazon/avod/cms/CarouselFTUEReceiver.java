/*
 * Maps incoming broadcasts to a sync type and starts CarouselFTUEService with it. Free-for-all and
 * restore broadcasts ask for a full sync, a do_ftue broadcast whose data is exactly the stores URI
 * asks for a store item sync, and anything else is logged and dropped.
 */
package com.amazon.avod.cms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.util.DLog;

/**
 * Receives FTUE broadcast for "Free for All", restore/backup, and store item.
 * It is used as a way to initiate the "sync" of a user's free, owned and/or rented content to
 * the Carousel.
 */
public class CarouselFTUEReceiver extends BroadcastReceiver {
    private static final String ACTION_FREE_FOR_ALL = "com.amazon.kindle.tablet.ftue_free_for_all";
    private static final String ACTION_RESTORE_CONTENT = "com.amazon.backup.intent.RESTORE_CONTENT";
    private static final String ACTION_DO_FTUE = "com.amazon.kindle.tablet.do_ftue";
    /**
     * Compared with the intent's whole data string, so any other data on a do_ftue broadcast is
     * not treated as a store item request.
     */
    private static final String STORE_DATA_URI = "amazon-ftue://com.amazon.kindle.tablet.ftue/stores";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final CarouselFTUEService.SyncType syncType = resolveSyncTypeFromFtueIntent(intent);

        // UNKNOWN never starts the service, so unrecognised broadcasts cause no work.
        if (syncType != CarouselFTUEService.SyncType.UNKNOWN) {
            CarouselFTUEService.startSync(context, syncType);
        }
    }

    private static CarouselFTUEService.SyncType resolveSyncTypeFromFtueIntent(final Intent intent) {
        final String intentAction = intent.getAction();
        final boolean isFreeForAllFtue = ACTION_FREE_FOR_ALL.equals(intentAction);
        // Both the action and the exact data string must match; a do_ftue broadcast with other
        // data falls through to UNKNOWN.
        final boolean isStoreItemFtue = ACTION_DO_FTUE.equals(intentAction) && STORE_DATA_URI.equals(intent.getDataString());
        final boolean isRestoreEvent = ACTION_RESTORE_CONTENT.equals(intentAction);
        final CarouselFTUEService.SyncType type;

        if ((isFreeForAllFtue || isRestoreEvent)) {
            DLog.logf("Will initiate a full sync (YVL->CMS and store item) for %s broadcast", ((isFreeForAllFtue) ? "FTUE free-for-all" : "Backup and Restore"));
            type = CarouselFTUEService.SyncType.FULL_SYNC;
        } else if (isStoreItemFtue) {
            DLog.log("Will initiate a store item sync for FTUE/stores broadcast");
            type = CarouselFTUEService.SyncType.STORE_ITEM_SYNC;
        } else {
            DLog.warn("Attempted to resolve unrecognized intent to SyncType");
            type = CarouselFTUEService.SyncType.UNKNOWN;
        }

        return type;
    }    
}
