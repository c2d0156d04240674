package com.amazon.avod.client.data;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.http.HttpException;

/**
 * Repository for all the series data (specifically the list of launchable seasons).
 * This class is responsible for fetching both online season data from the browse service and
 * the downloaded seasons known to the Client Download Manager.
 */
@ThreadSafe
public class SeriesDataManager {

    /**
     * Immutable interface for launchable season data.
     */
    public interface LaunchableSeason {
        /**
         * @return the season number for this season. Note that season number
         *     may not exactly match the array position, e.g. a season list may have zero
         *     season number.
         */
        int getSeasonNumber();
        /**
         * @return the season ASIN of this season.
         */
        String getSeasonAsin();
        /**
         * @return true if this season is for Prime.
         */
        boolean isPrime();
    }

    /**
     * Provides info on a series.
     */
    public interface SeriesData {
        /**
         * @return the list of launchable seasons in this series.
         */
        ImmutableList<LaunchableSeason> getLaunchableSeasons();
        /**
         * @return true if this series data was from a local source.
         */
        boolean isFromLocalSource();
    }

    /**
     * Value holder for one season. The ASIN is not checked for null; offline data fills it from a
     * LibraryItem and online data from an Item's ASIN.
     */
    @Immutable
    private static class LaunchableSeasonImpl implements LaunchableSeason {
        private final String mSeasonAsin;
        private final int mSeasonNumber;
        private final boolean mIsPrime;

        public LaunchableSeasonImpl(final String seasonAsin,
                                    final int seasonNumber, final boolean isPrime) {
            mSeasonAsin = seasonAsin;
            mSeasonNumber = seasonNumber;
            mIsPrime = isPrime;
        }

        @Override
        public int getSeasonNumber() {
            return mSeasonNumber;
        }

        @Override
        public String getSeasonAsin() {
            return mSeasonAsin;
        }

        @Override
        public boolean isPrime() {
            return mIsPrime;
        }
    }

    @Immutable
    private static final class SeriesDataImpl implements SeriesData {
        private final boolean mIsFromLocalSource;
        private final ImmutableList<LaunchableSeason> mSeasonList;

        /**
         * Null elements are rejected too, because ImmutableList.Builder throws on a null add.
         */
        public SeriesDataImpl(final ImmutableList<LaunchableSeason> seasonList,
                              boolean isFromLocalSource) {
            // A null list fails fast here rather than when the seasons are first read.
            Preconditions.checkNotNull(seasonList);

            mIsFromLocalSource = isFromLocalSource;
            final ImmutableList.Builder<LaunchableSeason> seasonListBuilder = ImmutableList.builder();
            for (LaunchableSeason season : seasonList) {
                seasonListBuilder.add(season);
            }
            mSeasonList = seasonListBuilder.build();
        }

        @Override
        public ImmutableList<LaunchableSeason> getLaunchableSeasons() {
            return mSeasonList;
        }

        @Override
        public boolean isFromLocalSource() {
            return mIsFromLocalSource;
        }
    }

    private final ClientDownloadManager mClientDownloadManager;
    private final BrowseServiceClient mBrowseServiceClient;
    private final DataConnection mDataConnection;
    /**
     * Keyed by series ASIN. A concurrent map rejects null keys and values, so callers must not
     * store or look up a null ASIN.
     */
    final Map<String, SeriesData> mSeriesDataCache = Maps.newConcurrentMap();

    public SeriesDataManager(final ClientDownloadManager clientDownloadManager,
            final BrowseServiceClient browseServiceClient, final DataConnection dataConnection) {
        mClientDownloadManager = clientDownloadManager;
        mBrowseServiceClient = browseServiceClient;
        mDataConnection = dataConnection;
    }

    /**
     * Fetches the series data for a given series ASIN.
     * @see SeriesDataManager
     * @param seriesASIN the series ASIN for which catalog data is requested
     * @return a series data entry for the catalog item.
     */
    public SeriesData fetchSeriesData(final String seriesASIN) {
        SeriesData seriesData;
        // Online data is tried first. A null result (remote or HTTP failure, or no list from the
        // server) falls back to downloaded episodes.
        if (mDataConnection.hasDataConnection()) {
            // On-line, try online data and fall back to offline downloads data in case
            // of failure.
            seriesData = fetchOnlineSeriesData(seriesASIN);
            if (seriesData == null) {
                seriesData = fetchOfflineSeriesData(seriesASIN);
            }
        } else {
            // Offline, use download data exclusively.
            seriesData = fetchOfflineSeriesData(seriesASIN);
        }

        // Only non-null results are cached. The offline fetch never returns null, so a cached
        // entry may be local-source data that stays until the next fetch, put or invalidateCache.
        if (seriesData != null) {
            mSeriesDataCache.put(seriesASIN, seriesData);
        }
        return seriesData;
    }

    /**
     * Observes the series data cache.  If this seriesAsin is not in the cache,
     * this will return null.
     * @param seriesAsin the ASIN of the series of interest.
     * @return the corresponding SeriesData instance or null if not cached.
     */
    public SeriesData getCachedSeriesDataOrNull(final String seriesAsin) {
        // This guard is needed because the concurrent map throws on a null key.
        return (seriesAsin != null ? mSeriesDataCache.get(seriesAsin) : null);
    }

    public void invalidateCache() {
        mSeriesDataCache.clear();
    }

    /**
     * Puts the (already fetched) series season list for a series asin
     * into the mSeriesDataCache.
     * @param seriesAsin the ASIN of the series whose season list is being passed.
     * @param seasonList the list of the seasons of the series
     */
    public void put(final String seriesAsin, final ImmutableList<DetailPageItemFetcher.DetailPageItem> seasonList) {
        // The seasons keep the caller's order, unlike the online fetch, which sorts them. The
        // entry is marked as not from a local source.
        final ImmutableList.Builder<LaunchableSeason> seasonListBuilder = ImmutableList.builder();
        for (final DetailPageItemFetcher.DetailPageItem item : seasonList) {
            seasonListBuilder.add(DETAIL_PAGE_ITEM_TO_ONLINE_SEASON_DATA_TRANSFORM.apply(item));
        }
        SeriesData seriesData = new SeriesDataImpl(seasonListBuilder.build(), false);
        mSeriesDataCache.put(seriesAsin, seriesData);
    }

    /**
     * Returns null on AVODRemoteException, HttpException or a null container. fetchSeriesData
     * treats null as the signal to fall back to downloads.
     */
    private SeriesData fetchOnlineSeriesData(final String seriesASIN) {
        SeriesDataImpl rval = null;
        ItemContainer<Item> unsortedSeasonList;
        try {
            unsortedSeasonList = mBrowseServiceClient.getSeasonListBySeries(seriesASIN);
        } catch (AVODRemoteException e) {
            // Swallow.
            return rval;
        } catch (HttpException e) {
            // Swallow.
            return rval;
        }

        if (unsortedSeasonList == null) {
            DLog.error("Error retrieving the list of seasons for this series from server.");
        } else {
            final List<Item> sortedItems = Lists.newArrayList(unsortedSeasonList);
            // Sorts ascending by season number. Collections.sort is stable, so seasons with equal
            // numbers keep the server's order.
            Collections.sort(sortedItems, new NullSafeComparator<Item>() {
                @Override
                protected int compareNonNull(final Item object1, final Item object2) {
                    return Ints.compare(object1.getSeasonNumber(), object2.getSeasonNumber());
                }
            });
            final ImmutableList.Builder<LaunchableSeason> seasonListBuilder = ImmutableList.builder();

            for (final Item item : sortedItems) {
                seasonListBuilder.add(ITEM_TO_ONLINE_SEASON_DATA_TRANSFORM.apply(item));
            }
            rval = new SeriesDataImpl(seasonListBuilder.build(), false);
        }

        return rval;
    }

    /**
     * Builds one season per distinct season ASIN from downloaded episodes. The first episode seen
     * for a season supplies its number and prime flag. With no downloads this returns an empty
     * list, never null.
     */
    private SeriesData fetchOfflineSeriesData(final String seriesAsin) {
        final ImmutableSet<ClientDownloadInfo> downloadedEpisodesInSeries =
                mClientDownloadManager.getDownloadedEpisodesForSeries(seriesAsin);
        // Contains set of season ASINs that have already been processed at any given point time.
        final Set<String> processedSeasonAsins = Sets.newHashSet();
        final List<LaunchableSeason> launchableSeasons = Lists.newArrayList();
        for (ClientDownloadInfo downloadInfo : downloadedEpisodesInSeries) {
            final LibraryItem libraryItem = downloadInfo.getLibraryItem();
            final String seasonAsin = libraryItem.getSeasonAsin();
            // Add only if this season has not be accounted for.
            if (!processedSeasonAsins.contains(seasonAsin)) {
                final boolean shouldDisplayPrimeBadge = libraryItem.showPrimeEmblem();
                final int seasonNumber = libraryItem.getSeasonNumber();
                final LaunchableSeason launchableSeason = new LaunchableSeasonImpl(seasonAsin,
                        seasonNumber, shouldDisplayPrimeBadge);
                launchableSeasons.add(launchableSeason);
                // Take note of the season ASIN processed.
                processedSeasonAsins.add(seasonAsin);
            }
        }
        // Downloads arrive in set order, so the seasons are sorted here, e.g. seasons 3, 1, 2
        // become 1, 2, 3.
        Collections.sort(launchableSeasons, new NullSafeComparator<LaunchableSeason>() {
            @Override
            protected int compareNonNull(final LaunchableSeason object1,
                                         final LaunchableSeason object2) {
                return Ints.compare(object1.getSeasonNumber(), object2.getSeasonNumber());
            }
        });
        // Marked as from a local source so callers can tell it apart from browse-service data.
        return new SeriesDataImpl(ImmutableList.copyOf(launchableSeasons), true);
    }

    private static final Function<DetailPageItemFetcher.DetailPageItem, LaunchableSeason>
            DETAIL_PAGE_ITEM_TO_ONLINE_SEASON_DATA_TRANSFORM =
            new Function<DetailPageItemFetcher.DetailPageItem, LaunchableSeason>() {
        @Override
        public LaunchableSeason apply(final DetailPageItemFetcher.DetailPageItem item) {
            // Unwraps the detail page item so both paths use the same mapping.
            return ITEM_TO_ONLINE_SEASON_DATA_TRANSFORM.apply(item.getItem());
        }
    };

    private static final Function<Item, LaunchableSeason> ITEM_TO_ONLINE_SEASON_DATA_TRANSFORM =
            new Function<Item, LaunchableSeason>() {
        @Override
        public LaunchableSeason apply(final Item item) {
            // The item's own ASIN is used as the season ASIN.
            String seasonAsin = item.getAsin();
            int seasonNumber = item.getSeasonNumber();
            TitleOwnershipModel.OfferData offerData = new TitleOwnershipModel.OfferData(item);
            // The prime flag comes from the type of the subscription offer.
            boolean isPrime = offerData.mSubscription.getType().isPrime();
            return new LaunchableSeasonImpl(seasonAsin, seasonNumber, isPrime);
        }
    };
}
