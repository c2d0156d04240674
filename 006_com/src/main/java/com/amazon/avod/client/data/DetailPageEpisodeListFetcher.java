package com.amazon.avod.client.data;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadInfoOrdering;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Fetches and collects the episode list for a season.
 */
public class DetailPageEpisodeListFetcher {

    private final BrowseServiceClient mBrowseServiceClient;
    private final ClientDownloadManager mClientDownloadManager;

    /**
     * Constructs a DetailPageEpisodeListFetcher with a Browse Service client and the client download manager
     * @param browseServiceClient the browse service client
     * @param clientDownloadManager the client download manager
     */
    DetailPageEpisodeListFetcher(@Nonnull final BrowseServiceClient browseServiceClient,
                                 @Nonnull final ClientDownloadManager clientDownloadManager) {
        this.mBrowseServiceClient = Preconditions.checkNotNull(browseServiceClient, "browseServiceClient");
        this.mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager, "clientDownloadManager");
    }

    /**
     * Returns a Callable object that will fetch the DetailPageChildItems from the network
     * @param asin to fetch episodes from
     */
    public Callable<ImmutableList<DetailPageChildItem>> getTaskToFetchEpisodeListFromNetwork(final String asin) {
        return new GetEpisodeItemsFromNetwork(asin);
    }

    /**
     * Returns a Callable object that will fetch the DetailPageChildItems from the local database
     * @param asin to fetch episodes from
     */
    public Callable<ImmutableList<DetailPageChildItem>> getTaskToFetchEpisodeListFromLocalDatabase(final String asin) {
        return new GetEpisodeItemsFromLocalDatabase(asin);
    }

    /**
     * Represents an episode
     */
    public interface DetailPageChildItem {
        /**
         * @return the underlying {@link Item}
         */
        @Deprecated
        @Nonnull
        Item getItem();
    }

    /**
     * Each child wraps exactly one non-null Item; construction fails with a NullPointerException
     * otherwise.
     */
    static class DetailPageChildItemImpl implements DetailPageChildItem {
        private final Item mItem;

        public DetailPageChildItemImpl(final Item item) {
            Preconditions.checkNotNull(item, "Cannot create a detail page child item from a null Item");
            mItem = item;
        }

        @Nonnull
        @Override
        public Item getItem() {
            return mItem;
        }
    }

    /**
     * Wrapper around our {@link LibraryItem} that mimics an Item entity to encapsulate the purchase/playback
     * rights for offline playback. Any new methods that will need to be pulled from online playback need to be added here.
     */
    private static class OfflineEpisodeItem extends Item {

        private final boolean mIsBought;

        public OfflineEpisodeItem(@Nonnull final LibraryItem libraryItem) {
            super(libraryItem);

            //The only time an episode can be playable when in a downloaded state is when it is fully purchased or rented
            mIsBought = libraryItem.isRented() || libraryItem.isPurchased();
        }

        /**
         * Any episode found in the downloads index must be a rented or bought episode if the playback license can be fulfilled offline
         */
        @Override
        public boolean getIsBought()
        {
            return mIsBought;
        }
    }

    /**
     * The task to fetch the episode list from the local database.
     */
    private class GetEpisodeItemsFromLocalDatabase implements Callable<ImmutableList<DetailPageChildItem>> {

        private final String mSeasonAsin;

        public GetEpisodeItemsFromLocalDatabase(final String seasonAsin) {
            mSeasonAsin = seasonAsin;
        }

        @Override
        public ImmutableList<DetailPageChildItem> call() throws Exception {
            // This query builds its list from the download index rather than returning null. A
            // season with no downloaded episodes therefore yields an empty list.
            final Iterable<Item> itemList = fetchEpisodeItems(mSeasonAsin);

            final ImmutableList<DetailPageChildItem> list;
            if (itemList == null) {
                list = null;
            } else {

                final ImmutableList.Builder<DetailPageChildItem> childItemListBuilder = ImmutableList.builder();
                for (final Item item : itemList) {
                    childItemListBuilder.add(new DetailPageChildItemImpl(item));
                }
                list = childItemListBuilder.build();
            }
            return list;
        }

        protected ImmutableList<Item> fetchEpisodeItems(final String seasonAsin) {
            //Collect the downloaded episodes of this season in sequential order
            final ImmutableSet<ClientDownloadInfo> downloadedEpisodeList = mClientDownloadManager.getDownloadedEpisodesForSeason(seasonAsin);
            // The download set has no order of its own, so a sorted copy fixes the episode
            // sequence shown on the page.
            final Ordering<ClientDownloadInfo> sequentialOrdering = ClientDownloadInfoOrdering.newSequentialOrdering();
            final List<ClientDownloadInfo> orderedEpisodeDownloads = sequentialOrdering.sortedCopy(downloadedEpisodeList);
            final ImmutableList.Builder<Item> itemDataBuilder = ImmutableList.builder();
            for (final ClientDownloadInfo episode : orderedEpisodeDownloads) {
                itemDataBuilder.add(new OfflineEpisodeItem(episode.getLibraryItem()));
            }
            return itemDataBuilder.build();
        }
    }

    /**
     * The task to fetch the episode list from the network.
     */
    private class GetEpisodeItemsFromNetwork implements Callable<ImmutableList<DetailPageChildItem>> {

        private final String mSeasonAsin;

        public GetEpisodeItemsFromNetwork(final String seasonAsin) {
            // A null season ASIN fails when the task is created, before any request is sent.
            Preconditions.checkNotNull(seasonAsin, "Cannot fetch episodes without a season ASIN");
            mSeasonAsin = seasonAsin;
        }

        @Override
        public ImmutableList<DetailPageChildItem> call() throws Exception {
            final Iterable<Item> itemList = fetchEpisodeItems(mSeasonAsin);

            final ImmutableList<DetailPageChildItem> list;
            // A null list means the browse request failed. The caller treats this as a failed
            // fetch and does not substitute an empty list.
            if (itemList == null) {
                list = null;
            } else {

                final ImmutableList.Builder<DetailPageChildItem> childItemListBuilder = ImmutableList.builder();
                for (final Item item : itemList) {
                    childItemListBuilder.add(new DetailPageChildItemImpl(item));
                }
                list = childItemListBuilder.build();
            }
            return list;
        }

        /**
         * Only AVODRemoteException and HttpException are logged and turned into a null result. Any
         * other exception propagates out of call().
         */
        protected Iterable<Item> fetchEpisodeItems(final String seasonAsin) {
            ItemContainer<Item> itemList = null;
            try {
                itemList = mBrowseServiceClient.getEpisodeListBySeason(seasonAsin);
            } catch (AVODRemoteException e) {
                DLog.errorf("Failed to retrieve episode list: %s", e);
            } catch (HttpException e) {
                DLog.errorf("Failed to retrieve episode list: %s", e);
            }
            return itemList;
        }
    }
}
