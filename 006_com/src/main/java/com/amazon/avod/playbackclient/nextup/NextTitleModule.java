package com.amazon.avod.playbackclient.nextup;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadInfoOrdering;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.NextTitleServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds the next video in the season, either from the next title service or from downloaded titles.
 */
@Singleton
public class NextTitleModule {

    private final ClientDownloadManager mClientDownloadManager;
    private final ItemFactory mItemFactory;
    private final DataConnection mDataConnection;
    
    /**
     * Single-entry cache: holds only the most recent ASIN and the next item found for it, so
     * asking about a different ASIN replaces it.
     */
    private String mLastRequestedAsin;
    private Item mLastReturnedItem;

    /**
     *  Constructs this object from the provided item factory, data connection and download manager.
     */
    @Inject
    public NextTitleModule(@Nonnull final ItemFactory itemFactory, @Nonnull final DataConnection dataConnection, @Nonnull final ClientDownloadManager clientDownloadManager) {
        mItemFactory = itemFactory;
        mClientDownloadManager = clientDownloadManager;
        mDataConnection = dataConnection;
    }

    /**
     * Retrieve the next title to play.
     * 
     * @param asin ASIN of the title to query.
     * @return {@link  Item} Item contains meta data about the next title to play or null
     * if an error occurred.
     */
    @Nullable
    public synchronized Item getNextTitle(@Nullable final String asin) {
        Item item = null;
        
        // A null ASIN never hits the cache. A hit is returned whether or not a data connection
        // exists now, so an offline result can be served after going online and the other way
        // round.
        if (asin != null && asin.equals(mLastRequestedAsin)) {
            //We've previously added the next title for this asin, so we return that with assuming that
            //the user hasn't enabled or disabled wifi since last request.
            DLog.dev(asin, " should be followed by ", mLastReturnedItem, " via cached call");
            item = mLastReturnedItem;
        } else {
            if (mDataConnection.hasDataConnection()) {
                final NextTitleServiceClient serviceClient = new NextTitleServiceClient(mItemFactory);
                try {
                    final Item nextItem = serviceClient.getNextTitle(asin);
                    // Only an available item is cached. A null or unavailable result returns null
                    // and leaves the previous cache entry as it was, so the next call for this
                    // ASIN asks the service again.
                    if (nextItem != null && nextItem.getIsContentAvailable()) {
                        mLastRequestedAsin = asin;
                        mLastReturnedItem = nextItem;
                        item = mLastReturnedItem;
                    } else {
                        DLog.dev("Nextup item was null or content was unavailable");
                        return item;
                    }
                } catch (Exception ex) {
                    // If anything is thrown, we need to be safe and handle it here
                    DLog.exception(ex, "UpNext service call failed.");
                    // Any failure from the service yields null without touching the cache.
                    return item;
                }
                DLog.dev(asin, " should be followed by ", mLastReturnedItem, " next via online call");
            } else {
                // The offline result is cached even when it is null, so later calls for the same
                // ASIN return null without rechecking downloads.
                mLastRequestedAsin = asin;
                mLastReturnedItem = getNextTitleDownloadsOnly(asin);
                item = mLastReturnedItem;
                DLog.dev(asin, " should be followed by ", mLastReturnedItem, " next via offline call");
            }
        }
        return item;
    }
    /**
     * Download only mode uses this method to generate the next title based on downloaded offline titles.
     * @param asin ASIN of the title to query.
     * @return The next episode or null if the next playable title is not available.
     */
    @Nullable
    private Item getNextTitleDownloadsOnly(@Nullable final String asin) {
        Item item = null;
        // If the current title is not downloaded, there is no offline next title.
        final ClientDownloadInfo currentEpisodeInfo = mClientDownloadManager.getDownloadInfo(asin);
        if (currentEpisodeInfo != null) {
            //Get downloaded episodes from current season
            ImmutableSet<ClientDownloadInfo> seasonEpisodes = mClientDownloadManager.getDownloadedEpisodesForSeason(currentEpisodeInfo.getLibraryItem().getSeasonAsin());
            //Order episodes in sequential order
            Ordering<ClientDownloadInfo> seasonOrdering = ClientDownloadInfoOrdering.newSequentialOrdering();
            List<ClientDownloadInfo> orderedSeason = seasonOrdering.sortedCopy(seasonEpisodes);
            //Find the next episode in the season
            int currentEpisodeIndex = orderedSeason.indexOf(currentEpisodeInfo);
            // -1 means the current episode is not among the season's downloads. The last index
            // means nothing downloaded follows it.
            if (currentEpisodeIndex != -1 && currentEpisodeIndex != orderedSeason.size() - 1) {
                ClientDownloadInfo nextEpisodeInfo = orderedSeason.get(currentEpisodeIndex + 1);
                //Verify the episode is sequential
                int nextEpisodeNumber = nextEpisodeInfo.getLibraryItem().getEpisodeNumber();
                // A gap in numbering blocks the result. For example, with current episode 3 and
                // next downloaded episode 5, null is returned because episode 4 is not there. An
                // equal or lower number passes.
                if (nextEpisodeNumber <= currentEpisodeInfo.getLibraryItem().getEpisodeNumber() + 1) {
                    item = new Item(nextEpisodeInfo.getLibraryItem());
                }
            }
        }
        return item;
    }
}
