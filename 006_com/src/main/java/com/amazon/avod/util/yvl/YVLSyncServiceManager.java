package com.amazon.avod.util.yvl;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.purchase.ContentOffer;

/**
 * Keeps the local copy of the user's video library (YVL) in step with the cloud.
 */
public interface YVLSyncServiceManager {
    /**
     * Where a passive sync was asked for; the time a synced library stays fresh depends on it.
     */
    enum SyncRequestContext {
        /** Asked for while the library screen is shown. */
        IN_YVL,
        /** Asked for anywhere else. */
        NOT_IN_YVL;
    }

    /**
     * Records a purchase in the local library at once, without waiting for the next sync.
     *
     * @param item the item bought
     * @param offer the offer it was bought with
     */
    void postPurchaseSync(Item item, ContentOffer offer);

    /**
     * Syncs now, whatever the age of the last sync.
     */
    void forceSync();

    /**
     * Syncs if the last sync is older than the library's time to live outside the library screen.
     */
    void passiveSync();

    /**
     * Syncs if the last sync is older than the library's time to live in the given context.
     *
     * @param syncRequestContext where the sync was asked for
     */
    void passiveSync(SyncRequestContext syncRequestContext);
}
