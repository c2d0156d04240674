package com.amazon.avod.client.data;

import com.amazon.avod.client.data.DetailPageDataFetcher.CoreDetailPageData;
import com.amazon.avod.client.data.DetailPageDataFetcher.CoreDetailPageDataImpl;
import com.amazon.avod.client.data.DetailPageEpisodeListFetcher.DetailPageChildItem;
import com.amazon.avod.client.data.DetailPageEpisodeListFetcher.DetailPageChildItemImpl;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadInfoOrdering;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Fetches the item a detail page shows. A detail page shows a movie or a season: an episode ASIN
 * is shown as its season, with the episode selected.
 */
public class DetailPageItemFetcher {

    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final ClientDownloadManager mClientDownloadManager;

    /**
     * @param getAsinDetailsServiceClient the ASIN details service client
     * @param clientDownloadManager the client download manager, for items downloaded to the device
     */
    DetailPageItemFetcher(@Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                          @Nonnull final ClientDownloadManager clientDownloadManager) {
        mGetAsinDetailsServiceClient = Preconditions.checkNotNull(getAsinDetailsServiceClient, "getAsinDetailsServiceClient");
        mClientDownloadManager = Preconditions.checkNotNull(clientDownloadManager, "clientDownloadManager");
    }

    /**
     * Returns a Callable that fetches the detail page item from the network. It yields null when
     * the request fails.
     * @param asin the ASIN of a movie, season or episode
     */
    public Callable<DetailPageItem> getTaskToFetchDetailPageItemFromNetwork(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin, "asin");
        return new Callable<DetailPageItem>() {
            @Override
            public DetailPageItem call() throws Exception {
                final Item item = fetchItem(asin);
                if (item == null) {
                    return null;
                }
                if (ContentType.isEpisode(item.getContentType()) && item.getSeasonAsin() != null) {
                    final Item season = fetchItem(item.getSeasonAsin());
                    return season == null ? null : new DetailPageItemImpl(season, ContentType.SEASON, asin);
                }
                return new DetailPageItemImpl(item, item.getContentType(), null);
            }
        };
    }

    /**
     * Returns a Callable that builds the detail page item from the videos downloaded to the
     * device. It yields null when nothing of that ASIN is downloaded.
     * @param asin the ASIN of a movie, season or episode
     */
    public Callable<DetailPageItem> getTaskToFetchDetailPageItemFromLocalDatabase(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin, "asin");
        return new Callable<DetailPageItem>() {
            @Override
            public DetailPageItem call() throws Exception {
                final ClientDownloadInfo download = mClientDownloadManager.getDownloadInfo(asin);
                if (download != null) {
                    final LibraryItem libraryItem = download.getLibraryItem();
                    if (ContentType.isEpisode(libraryItem.getContentType())) {
                        return new DetailPageItemImpl(new OfflineSeasonItem(libraryItem), ContentType.SEASON, asin);
                    }
                    final Item item = new Item(libraryItem);
                    return new DetailPageItemImpl(item, item.getContentType(), null);
                }

                // Not a downloaded title: a season is on the device when any of its episodes is.
                final ImmutableSet<ClientDownloadInfo> episodes = mClientDownloadManager.getDownloadedEpisodesForSeason(asin);
                if (episodes.isEmpty()) {
                    return null;
                }
                final List<ClientDownloadInfo> ordered = ClientDownloadInfoOrdering.newSequentialOrdering().sortedCopy(episodes);
                return new DetailPageItemImpl(new OfflineSeasonItem(ordered.get(0).getLibraryItem()), ContentType.SEASON, null);
            }
        };
    }

    /**
     * Returns a Callable that fetches, in one request, the detail page item together with its
     * episodes and the other seasons of its series. It yields null when the request fails or the
     * answer does not hold the item, so that the caller falls back to separate requests.
     * @param asin the ASIN of a movie, season or episode
     */
    public Callable<CoreDetailPageData> getTaskToFetchItemWithChildrenAndSiblingsFromNetwork(@Nonnull final String asin) {
        Preconditions.checkNotNull(asin, "asin");
        return new Callable<CoreDetailPageData>() {
            @Override
            public CoreDetailPageData call() throws Exception {
                final GetASINDetailsParamBuilder params = GetASINDetailsParamBuilder.buildForAsin(asin)
                        .setFullSeasonDetailRequired(true);
                final ItemContainer<Item> items;
                try {
                    items = mGetAsinDetailsServiceClient.getMultipleASINDetails(params);
                } catch (final AVODRemoteException | HttpException e) {
                    DLog.errorf("Failed to retrieve full season details for %s: %s", asin, e);
                    return null;
                }
                return items == null ? null : toCoreDetailPageData(asin, items);
            }
        };
    }

    @Nullable
    private static CoreDetailPageData toCoreDetailPageData(@Nonnull final String asin, @Nonnull final Iterable<Item> items) {
        final Item requested = findByAsin(items, asin);
        if (requested == null) {
            return null;
        }
        Item primary = requested;
        String selectedChildAsin = null;
        if (ContentType.isEpisode(requested.getContentType())) {
            primary = requested.getSeasonAsin() == null ? null : findByAsin(items, requested.getSeasonAsin());
            selectedChildAsin = asin;
        }
        if (primary == null
                || !(ContentType.isSeason(primary.getContentType()) || ContentType.isMovie(primary.getContentType()))) {
            return null;
        }

        final ImmutableList.Builder<DetailPageChildItem> children = ImmutableList.builder();
        final ImmutableList.Builder<Item> seasons = ImmutableList.builder();
        for (final Item item : items) {
            if (ContentType.isEpisode(item.getContentType()) && primary.getAsin().equals(item.getSeasonAsin())) {
                children.add(new DetailPageChildItemImpl(item));
            } else if (ContentType.isSeason(item.getContentType()) && primary.getSeriesAsin() != null
                    && primary.getSeriesAsin().equals(item.getSeriesAsin())) {
                seasons.add(item);
            }
        }

        ImmutableList<DetailPageItem> siblings = null;
        if (ContentType.isSeason(primary.getContentType())) {
            final ImmutableList.Builder<DetailPageItem> siblingBuilder = ImmutableList.builder();
            for (final Item season : SEASON_NUMBER_ORDERING.sortedCopy(seasons.build())) {
                siblingBuilder.add(new DetailPageItemImpl(season, ContentType.SEASON, null));
            }
            siblings = siblingBuilder.build();
        }
        final DetailPageItem primaryItem = new DetailPageItemImpl(primary, primary.getContentType(), selectedChildAsin);
        return new CoreDetailPageDataImpl(primaryItem, children.build(), siblings);
    }

    @Nullable
    private static Item findByAsin(@Nonnull final Iterable<Item> items, @Nonnull final String asin) {
        // The item's own ASIN wins over an offer ASIN that merely applies to an item.
        for (final Item item : items) {
            if (asin.equals(item.getAsin())) {
                return item;
            }
        }
        for (final Item item : items) {
            if (item.equalsAsin(asin)) {
                return item;
            }
        }
        return null;
    }

    private static final Ordering<Item> SEASON_NUMBER_ORDERING = new Ordering<Item>() {
        @Override
        public int compare(final Item left, final Item right) {
            return Ints.compare(left.getSeasonNumber(), right.getSeasonNumber());
        }
    };

    /**
     * Only AVODRemoteException and HttpException are logged and turned into a null result.
     */
    @Nullable
    private Item fetchItem(@Nonnull final String asin) {
        try {
            return mGetAsinDetailsServiceClient.getASINDetails(GetASINDetailsParamBuilder.buildForAsin(asin));
        } catch (final AVODRemoteException e) {
            DLog.errorf("Failed to retrieve item %s: %s", asin, e);
        } catch (final HttpException e) {
            DLog.errorf("Failed to retrieve item %s: %s", asin, e);
        }
        return null;
    }

    /**
     * The item a detail page shows.
     */
    public interface DetailPageItem {
        /**
         * @return the ASIN of the item shown.
         */
        @Nonnull
        String getAsin();

        /**
         * @return the underlying {@link Item}
         */
        @Nonnull
        Item getItem();

        /**
         * @return the content type the page shows the item as: a movie or a season.
         */
        @Nonnull
        ContentType getLaunchContentType();

        /**
         * @return the ASIN of the episode the page was opened for, or null.
         */
        @Nullable
        String getSelectedChildAsin();

        /**
         * @return whether the item is adult content.
         */
        boolean isAdultContent();
    }

    static class DetailPageItemImpl implements DetailPageItem {
        private final Item mItem;
        private final ContentType mLaunchContentType;
        private final String mSelectedChildAsin;

        DetailPageItemImpl(@Nonnull final Item item, @Nonnull final ContentType launchContentType,
                           @Nullable final String selectedChildAsin) {
            mItem = Preconditions.checkNotNull(item, "item");
            mLaunchContentType = Preconditions.checkNotNull(launchContentType, "launchContentType");
            mSelectedChildAsin = selectedChildAsin;
        }

        @Nonnull
        @Override
        public String getAsin() {
            return mItem.getAsin();
        }

        @Nonnull
        @Override
        public Item getItem() {
            return mItem;
        }

        @Nonnull
        @Override
        public ContentType getLaunchContentType() {
            return mLaunchContentType;
        }

        @Nullable
        @Override
        public String getSelectedChildAsin() {
            return mSelectedChildAsin;
        }

        @Override
        public boolean isAdultContent() {
            return mItem.isAdultContent();
        }

        @Override
        public String toString() {
            return String.format("DetailPageItem[asin=%s, type=%s, selectedChild=%s]", getAsin(), mLaunchContentType, mSelectedChildAsin);
        }
    }

    /**
     * A season built from one of its downloaded episodes, for the offline detail page.
     */
    private static class OfflineSeasonItem extends Item {
        private final LibraryItem mEpisode;

        OfflineSeasonItem(@Nonnull final LibraryItem episode) {
            super(episode);
            mEpisode = episode;
        }

        @Override
        public String getAsin() {
            return mEpisode.getSeasonAsin();
        }

        @Override
        public ContentType getContentType() {
            return ContentType.SEASON;
        }

        @Override
        public String getTitle() {
            return mEpisode.getSeriesTitle();
        }

        @Override
        public int getEpisodeNumber() {
            return 0;
        }

        @Override
        public boolean equalsAsin(final String asin) {
            return asin != null && asin.equals(getAsin());
        }
    }
}
