package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Intent;

import com.amazon.avod.identity.Identity;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.util.CategoryConfigProvider;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import javax.inject.Inject;

/**
 * This provides a global default behavior for running syncs of all types
 * in the application when a blended aggregate sync is requested.
 *
 * It references any Sync Service singleton helpers directly since the GlobalSyncService
 * is just the "default" sync call.
 */
public class GlobalSyncService extends AsyncDependencyInjectingService {

    private final SecondScreenManager mSecondScreenManager;
    private final CategoryConfigProvider mCategoryConfigProvider;

    /**
     * The only injected dependency. The other two come through the constructor, which is why the
     * two-argument form exists.
     */
    @Inject YVLSyncServiceManager mYVLSyncServiceManager;
    
    public GlobalSyncService() {
        // The no-arg form, used by the system and by the adapter, takes the shared singletons.
        this(SecondScreenManager.getInstance(), CategoryConfigProvider.getInstance());
    }

    public GlobalSyncService(final SecondScreenManager secondScreenManager, final CategoryConfigProvider categoryConfigProvider) {
        super(GlobalSyncService.class.getSimpleName());

        mSecondScreenManager = secondScreenManager;
        mCategoryConfigProvider = categoryConfigProvider;

        //This hybrid sync service does an expensive thing, so we'd like to retry it if it fails
        this.setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        // Every request fires all five refreshes in this order. None here waits on or checks
        // another's result.
        DLog.log("Received a sync request; forcing a YVL Sync, download license sync and broadcasting a BULK_UPDATE");

        //This will result in a BULK_UPDATE event
        mYVLSyncServiceManager.forceSync();
        mSecondScreenManager.forceRegistrySync();
        mCategoryConfigProvider.refreshFromFileOrServer();
        DownloadedLicenseSyncService.startService(this, true);
        // Identity is refreshed from the network, not from anything stored.
        Identity.getInstance().refreshIdentityAsync(Identity.RefreshSource.NETWORK);
    }
}
