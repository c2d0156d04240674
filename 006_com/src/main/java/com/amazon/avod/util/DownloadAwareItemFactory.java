/*
 * Builds Items from JSON and marks, among each item's title offers, the first offer whose type
 * matches the offer type recorded for an existing download of that offer's ASIN. One process-wide
 * instance is created lazily in a holder class. initialize may be called only once, with the
 * download manager, and fromJSON blocks every caller on a one-shot latch until that call has
 * happened.
 */
package com.amazon.avod.util;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.threading.SafeThreadTerminationException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Creates Items from JSON and marks the offer matching an existing download as the
 * item's content download offer. Blocks until {@link #initialize(ClientDownloadManager)} has been called.
 */
public class DownloadAwareItemFactory implements ItemFactory {
    /**
     * One-shot gate: the count is 1 until initialize and 0 afterwards, which releases every
     * waiting and later fromJSON call.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private ClientDownloadManager mDownloadManager;

    @VisibleForTesting
    DownloadAwareItemFactory() { }

    public static DownloadAwareItemFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param downloadManager The download manager used to look up existing downloads.
     */
    public void initialize(final ClientDownloadManager downloadManager) {
        // A second initialize call fails here with IllegalStateException because the latch has
        // already reached zero.
        Preconditions.checkState(mLatch.getCount() > 0, "Object already initialized");

        mDownloadManager = Preconditions.checkNotNull(downloadManager);

        // allow future callers of fromJSON to proceed
        mLatch.countDown();
    }

    @Override
    public Item fromJSON(final JSONObject title) {
        // wait until the object has been initialized
        try {
            mLatch.await();
        } catch (final InterruptedException ie) {
            // An interruption while waiting is rethrown as the project's thread-termination
            // exception instead of proceeding with a null download manager.
            throw new SafeThreadTerminationException(ie);
        }

        final Item result = new Item(title);

        final TitleOffers itemOffers = result.getTitleOffers();

        for (final TitleOffer offer : itemOffers) {
            ClientDownloadInfo currDownloadInfo;
            if (offer.isOwned()) {
                // Owned offers are looked up by the ASIN in their ownership record, and other
                // offers by the offer's own ASIN.
                currDownloadInfo = mDownloadManager.getDownloadInfo(offer.getItemOwnership().getAsin());
            } else {
                currDownloadInfo = mDownloadManager.getDownloadInfo(offer.getAsin());
            }

            if (currDownloadInfo == null) {
                continue;
            }

            final LibraryItem libraryItem = currDownloadInfo.getLibraryItem();
            if (offer.getOfferType().equals(libraryItem.getOfferType())) {
                itemOffers.setContentDownloadOffer(offer);
                // Only the first matching offer is marked, and the offers after it are not
                // examined.
                break;
            }
        }

        return result;
    }

    private static class SingletonHolder {
        private static DownloadAwareItemFactory INSTANCE = new DownloadAwareItemFactory();
    }
}
