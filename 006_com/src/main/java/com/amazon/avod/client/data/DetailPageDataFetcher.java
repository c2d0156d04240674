package com.amazon.avod.client.data;

import android.util.Pair;

import com.amazon.avod.client.activity.config.DetailPageConfig;
import com.amazon.avod.client.data.DetailPageEpisodeListFetcher.DetailPageChildItem;
import com.amazon.avod.client.data.DetailPageItemFetcher.DetailPageItem;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.SeasonOwnershipModel;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fetches and collects the data pertinent to the DetailPage.
 * Utilities internal DetailPageItemFetcher and DetailPageEpisodeListFetcher
 * to retrieve the data for an item and optionally, its children.
 * Executes data fetching in parallel in order to be more efficient and consolidate
 * the retrieval of all the data together.
 */
public class DetailPageDataFetcher
{
    private final DetailPageItemFetcher mItemFetcher;
    private final DetailPageEpisodeListFetcher mEpisodeListFetcher;
    private final DetailPageConfig mDetailPageConfig;

    /**
     * @param getAsinDetailsServiceClient the ASIN details service client
     * @param browseServiceClient the browse service client, for getting episode list
     * @param detailPageConfig {@link DetailPageConfig} instance
     * @param clientDownloadManager the client download manager
     */
    public DetailPageDataFetcher(@Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final BrowseServiceClient browseServiceClient,
            @Nonnull final DetailPageConfig detailPageConfig,
            @Nonnull final ClientDownloadManager clientDownloadManager) {
        this(new DetailPageItemFetcher(getAsinDetailsServiceClient, clientDownloadManager),
                new DetailPageEpisodeListFetcher(browseServiceClient, clientDownloadManager),
                detailPageConfig);
    }

    @VisibleForTesting
    DetailPageDataFetcher(@Nonnull final DetailPageItemFetcher itemFetcher,
            @Nonnull final DetailPageEpisodeListFetcher episodeListFetcher,
            @Nonnull final DetailPageConfig detailPageConfig) {
        mItemFetcher = Preconditions.checkNotNull(itemFetcher);
        mEpisodeListFetcher = Preconditions.checkNotNull(episodeListFetcher);
        mDetailPageConfig = Preconditions.checkNotNull(detailPageConfig);
    }

    /**
     * Collects and returns core detail page data from the server.
     * DetailPageItem is guaranteed to be non-null.  The child items are also guaranteed
     * to be non-null.
     * @param asin the unique id of the detail page item
     * @param launchContentType the content type for the detail page
     * @return the constructed detail page data or null if a critical item is not valid.
     * @throws Exception
     */
    @Nullable
    public CoreDetailPageData fetchCoreDetailPageDataFromServer(@Nonnull final String asin,
            @Nullable final ContentType launchContentType) throws Exception {
        return fetchCoreDetailPageDataInternal(asin, launchContentType, Fetch.FROM_SERVER);
    }

    /**
     * Collects and returns core detail page data from the local database.
     * DetailPageItem is guaranteed to be non-null.  The child items are also guaranteed
     * to be non-null.
     * @param asin the unique id of the detail page item
     * @param launchContentType the content type for the detail page
     * @return the constructed detail page data or null if a critical item is not valid.
     * @throws Exception
     */
    @Nullable
    public CoreDetailPageData fetchCoreDetailPageDataFromLocalDatabase(@Nonnull final String asin,
            @Nullable final ContentType launchContentType) throws Exception {
        return fetchCoreDetailPageDataInternal(asin, launchContentType, Fetch.FROM_LOCAL_DATABASE);
    }

    /**
     * Only a server fetch with the single-call flag on tries the combined request first. If that
     * request returns null, the item and its children are fetched separately. Exceptions from
     * either path are not caught here and reach the caller.
     */
    private CoreDetailPageData fetchCoreDetailPageDataInternal(@Nonnull final String asin,
            @Nullable final ContentType launchContentType,
            @Nonnull final Fetch dataSource) throws Exception {
        Preconditions.checkNotNull(asin);
        Preconditions.checkNotNull(dataSource);

        CoreDetailPageData data = null;
        // The local database path never uses the combined request, so its result never carries
        // sibling items.
        if (dataSource == Fetch.FROM_SERVER && mDetailPageConfig.isSeasonDetailPageSingleServiceCallEnabled()) {
            data = fetchItemWithChildrenAndSiblings(asin);
        }

        // Fall back to fetching the item and its children separately
        if (data == null)  {
            data = getItemAndChildrenInParallel(asin, launchContentType, dataSource);
        }

        return data;
    }

    /**
     * Returns null when the item or its child list could not be fetched. An item that is neither a
     * season nor a movie makes the data constructor throw IllegalArgumentException, which is not
     * caught here.
     */
    private CoreDetailPageDataImpl getItemAndChildrenInParallel(@Nonnull final String asin,
            @Nullable final ContentType launchContentType,
            @Nonnull final Fetch dataSource) throws Exception {
        CoreDetailPageDataImpl data = null;
        final Pair<DetailPageItem, ImmutableList<DetailPageChildItem>> itemAndChildren =
                fetchItemAndChildrenInParallel(asin, launchContentType, dataSource);

        final DetailPageItem item = itemAndChildren.first;
        if (item != null) {
            final ImmutableList<DetailPageChildItem> childItems;
            // The children were fetched for the requested ASIN. If the fetched item reports a
            // different ASIN, those children belong to something else and are fetched again under
            // the item's own ASIN, from the same source.
            if (shouldRequeryChildren(item, asin)) {
                childItems = fetchChildren(item.getAsin(), dataSource);
            } else {
                childItems = itemAndChildren.second;
            }
            // Null child lists come from a failed requery or a failed episode fetch, and they make
            // the whole result null. A failed item fetch (null item) does the same. A movie gets
            // an empty list, never null.
            if (childItems != null) {
                // Results built on this path have no sibling items.
                data = new CoreDetailPageDataImpl(item, childItems, null);
            }
        }
        return data;
    }

    /**
     * Movies get no child task and a one-thread pool. Other content types get one thread per task.
     * The content type comes from the launch request, not from the fetched item.
     */
    private Pair<DetailPageItem, ImmutableList<DetailPageChildItem>> fetchItemAndChildrenInParallel(
            @Nonnull final String asin,
            @Nullable final ContentType contentType,
            @Nonnull final Fetch dataSource) throws Exception {
        final Callable<DetailPageItem> fetchItemTask;
        final Callable<ImmutableList<DetailPageChildItem>> fetchChildItemsTask;
        final int threadPoolSize;

        final boolean isMovie = ContentType.isMovie(contentType);

        if (dataSource == Fetch.FROM_SERVER) {
            fetchItemTask = mItemFetcher.getTaskToFetchDetailPageItemFromNetwork(asin);
        } else if (dataSource == Fetch.FROM_LOCAL_DATABASE) {
            fetchItemTask = mItemFetcher.getTaskToFetchDetailPageItemFromLocalDatabase(asin);
        } else {
            throw new UnsupportedOperationException("Cannot fetch data from: " + dataSource);
        }

        if (!isMovie) {
            if (dataSource == Fetch.FROM_SERVER) {
                fetchChildItemsTask = mEpisodeListFetcher.getTaskToFetchEpisodeListFromNetwork(asin);
            } else if (dataSource == Fetch.FROM_LOCAL_DATABASE) {
                fetchChildItemsTask =
                        mEpisodeListFetcher.getTaskToFetchEpisodeListFromLocalDatabase(asin);
            } else {
                throw new UnsupportedOperationException("Cannot fetch data from: " + dataSource);
            }
            threadPoolSize = 2;
        } else {
            fetchChildItemsTask = null;
            threadPoolSize = 1;
        }

        final ExecutorService executor = NamedExecutors.newFixedThreadPool(threadPoolSize,
                this.getClass().getSimpleName() + "-%d");
        DetailPageItem item;
        final ImmutableList<DetailPageChildItem> childItems;
        try {
            final Future<DetailPageItem> itemFuture = executor.submit(fetchItemTask);
            // Future.get() wraps any exception thrown by the task in an ExecutionException, and
            // that exception propagates out of this method.
            item = itemFuture.get();
            if (fetchChildItemsTask == null) {
                // Movies have no episodes, so an empty list stands in for the children.
                childItems = ImmutableList.of();
            } else {
                final Future<ImmutableList<DetailPageChildItem>> childItemsFuture =
                        executor.submit(fetchChildItemsTask);
                childItems = childItemsFuture.get();
            }
        } finally {
            // Runs in finally so the pool's threads are released even when a fetch throws.
            // shutdownNow also interrupts any task still running.
            executor.shutdownNow();
        }
        return new Pair<>(item, childItems);
    }

    /**
     * Runs on the calling thread, not on a pool. A null return tells the caller to fall back to
     * separate fetches.
     */
    private CoreDetailPageData fetchItemWithChildrenAndSiblings(@Nonnull final String requestedAsin)
            throws Exception {
        final Callable<CoreDetailPageData> fetchItemWithChildrenAndSiblingsTask =
                mItemFetcher.getTaskToFetchItemWithChildrenAndSiblingsFromNetwork(requestedAsin);

        return fetchItemWithChildrenAndSiblingsTask.call();
    }

    private boolean shouldRequeryChildren(@Nonnull final DetailPageItem item,
            @Nonnull final String requestedAsin) {
        /*
         * If the fetched item's ASIN differs from the requested ASIN, the children fetched
         * for the requested ASIN do not belong to the item and must be requeried.
         */
        return (!requestedAsin.equals(item.getAsin()));
    }

    /**
     * Any exception from the child fetch is swallowed here and reported as a null list. The fetch
     * runs on the calling thread.
     */
    private ImmutableList<DetailPageChildItem> fetchChildren(@Nonnull final String asin,
            @Nonnull final Fetch dataSource) {
        final Callable<ImmutableList<DetailPageChildItem>> fetchChildItemsTask;

        if (dataSource == Fetch.FROM_SERVER) {
            fetchChildItemsTask = mEpisodeListFetcher.getTaskToFetchEpisodeListFromNetwork(asin);
        } else if (dataSource == Fetch.FROM_LOCAL_DATABASE) {
            fetchChildItemsTask = mEpisodeListFetcher.getTaskToFetchEpisodeListFromLocalDatabase(asin);
        } else {
            throw new UnsupportedOperationException("Cannot fetch data from: " + dataSource);
        }

        ImmutableList<DetailPageChildItem> childItems = null;

        try {
            childItems = fetchChildItemsTask.call();
        } catch (final Exception e) {
            // A null result signals the failure to the caller.
        }

        return childItems;
    }

    /**
     * Data from network or local database fetches, stored together to avoid retrieving
     * the same data again and again.
     */
    static class CoreDetailPageDataImpl implements CoreDetailPageData {
        private final DetailPageItem mPrimaryItem;
        private final ImmutableList<DetailPageItem> mSiblingItems;
        private final ImmutableList<DetailPageChildItem> mChildItems;
        private final ImmutableList<DetailPageChildItem> mFeaturettesItems;
        private final ImmutableList<Item> mRawChildItems;
        private final ImmutableList<Item> mRawFeaturettesItems;
        private final long mDataFetchedTimeMillis;
        private final OwnershipModel mOwnershipModel;

        public CoreDetailPageDataImpl(final DetailPageItem primaryItem,
                final ImmutableList<DetailPageEpisodeListFetcher.DetailPageChildItem> childItems,
                @Nullable final ImmutableList<DetailPageItem> siblingItems) {
            this.mPrimaryItem            = Preconditions.checkNotNull(primaryItem);
            Preconditions.checkNotNull(childItems);
            // Null when the data came from separate item and child fetches.
            this.mSiblingItems = siblingItems;

            final ImmutableList.Builder<Item> rawChildItemsBuilder = ImmutableList.builder();
            final ImmutableList.Builder<Item> rawfeaturettesItemsBuilder = ImmutableList.builder();
            final ImmutableList.Builder<DetailPageEpisodeListFetcher.DetailPageChildItem> childItemsBuilder =
                    ImmutableList.builder();
            final ImmutableList.Builder<DetailPageEpisodeListFetcher.DetailPageChildItem> featurettesItemsBuilder =
                    ImmutableList.builder();

            // Children with episode number 0 are featurettes
            for (final DetailPageEpisodeListFetcher.DetailPageChildItem childItem : childItems) {
                final Item episodeItem = childItem.getItem();
                if (episodeItem.getEpisodeNumber() == 0) {
                    featurettesItemsBuilder.add(childItem);
                    rawfeaturettesItemsBuilder.add(episodeItem);
                } else {
                    rawChildItemsBuilder.add(episodeItem);
                    childItemsBuilder.add(childItem);
                }
            }
            this.mChildItems  = childItemsBuilder.build();
            this.mFeaturettesItems = featurettesItemsBuilder.build();

            this.mRawChildItems      = rawChildItemsBuilder.build();
            this.mRawFeaturettesItems = rawfeaturettesItemsBuilder.build();
            // Records when this object was built, not when the server or database answered.
            this.mDataFetchedTimeMillis = System.currentTimeMillis();

            final Item item = this.mPrimaryItem.getItem();
            final ContentType contentType = item.getContentType();
            if (ContentType.isSeason(contentType)) {
                // Season ownership is derived from the season and its numbered episodes only;
                // featurettes are left out.
                mOwnershipModel = SeasonOwnershipModel.fromSeasonAndEpisodes(item, mRawChildItems);
            } else if (ContentType.isMovie(contentType)) {
                mOwnershipModel = new TitleOwnershipModel(item);
            } else {
                // Any other content type is rejected, so a caller receives either a season or a
                // movie page.
                throw new IllegalArgumentException("Only season and movie detail pages supported");
            }
        }

        @Nonnull
        @Override
        public DetailPageItem getPrimaryItem() {
            return mPrimaryItem;
        }

        @Nonnull
        @Override
        public ImmutableList<DetailPageChildItem> getChildItems() {
            return mChildItems;
        }

        @Nonnull
        @Override
        public ImmutableList<Item> getRawChildItems() {
            return mRawChildItems;
        }

        @Nonnull
        @Override
        public ImmutableList<DetailPageChildItem> getFeaturettesItems() {
            return mFeaturettesItems;
        }

        @Nonnull
        @Override
        public ImmutableList<Item> getRawFeaturettesItems() {
            return mRawFeaturettesItems;
        }

        @Override
        public OwnershipModel getOwnershipInformation() {
            return mOwnershipModel;
        }

        @Nonnull
        @Override
        public ContentType getLaunchContentType() {
            return mPrimaryItem.getLaunchContentType();
        }

        @Nullable
        @Override
        public ImmutableList<DetailPageItem> getSiblingItems() {
            return mSiblingItems;
        }

        @Override
        public long getDataFetchedTimeMillis() {
            return mDataFetchedTimeMillis;
        }
    }

    /**
     * The else branches that throw UnsupportedOperationException are reached only if a constant is
     * added here without a matching branch.
     */
    private enum Fetch {
        FROM_SERVER,
        FROM_LOCAL_DATABASE
    }

    /**
     * Every list is non-null except the sibling items, which are null when the data did not come
     * from the combined request.
     */
    public interface CoreDetailPageData {
        @Nonnull
        DetailPageItem getPrimaryItem();
        @Nonnull
        ImmutableList<DetailPageChildItem> getChildItems();
        @Deprecated
        @Nonnull
        ImmutableList<Item> getRawChildItems();
        @Nonnull
        ImmutableList<DetailPageChildItem> getFeaturettesItems();
        @Nonnull
        ImmutableList<Item> getRawFeaturettesItems();
        OwnershipModel getOwnershipInformation();
        @Nonnull
        ContentType getLaunchContentType();
        /**
         * @return the sibling items of the primary item, or null if none were fetched.
         */
        @Nullable
        ImmutableList<DetailPageItem> getSiblingItems();
        long getDataFetchedTimeMillis();
    }
}
