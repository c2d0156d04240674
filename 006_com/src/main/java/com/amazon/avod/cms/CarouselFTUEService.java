package com.amazon.avod.cms;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

/**
 * Service that synchronizes CMS YVL items and store items when running FTUE (first time use experience)
 * or Backup/Restore, and that can also run a store item sync on its own.
 * The sync type is accepted in the Intent passed to it.
 */
public class CarouselFTUEService extends AsyncDependencyInjectingService {
    private static final String SERVICE_NAME = "CarouselFTUEService";
    private static final String SYNC_TYPE_EXTRA = "SyncType";

    enum SyncType {
        STORE_ITEM_SYNC,
        FULL_SYNC,
        UNKNOWN
    }

    /**
     * Package-visible rather than private so that the inject adapter can assign it.
     */
    @Inject CMSManager mCMSManager;

    public CarouselFTUEService() {
        super(SERVICE_NAME);
    }

    static void startSync(final Context context, final SyncType syncType) {
        final Intent intent = new Intent(context, CarouselFTUEService.class);
        // The enum is passed as a Serializable extra under the same key that
        // onHandleIntentAfterInject reads back.
        intent.putExtra(SYNC_TYPE_EXTRA, syncType);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        // A missing extra gives null. Both null and UNKNOWN fall through both branches and do
        // nothing.
        final SyncType syncType = (SyncType) intent.getSerializableExtra(SYNC_TYPE_EXTRA);
        if (syncType == SyncType.STORE_ITEM_SYNC) {
            mCMSManager.syncCMSStoreItem(CMSStoreItem.CreateReason.CMS_SYNC);
        } else if (syncType == SyncType.FULL_SYNC) {
            mCMSManager.runSyncInternal();
        }
    } 
}
