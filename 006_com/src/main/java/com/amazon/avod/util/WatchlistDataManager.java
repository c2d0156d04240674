package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.WatchlistResponse;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.amazon.avod.util.watchlist.WatchlistItemListKey;
import com.amazon.avod.util.watchlist.WatchlistRequest;
import com.google.common.base.Preconditions;

import org.apache.http.HttpException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Fetches pages of the user's watchlist from the service and keeps the first page of each
 * filter and order for a while, or until the watchlist changes (com.amazon.avod.watchlist.CHANGED).
 */
public class WatchlistDataManager extends DataManager {
    private final Context mContext;
    private final GetWatchlistDetailsServiceClient mServiceClient;

    private final Object mCountLock = new Object();
    /** Titles in the whole watchlist as of the last fetch that could tell; 0 until then. */
    @GuardedBy("mCountLock")
    private int mLastValidItemCount = 0;

    public WatchlistDataManager(@Nonnull final Context context, @Nonnull final DataConnection dataConnection,
            @Nonnull final Config config, @Nonnull final GetWatchlistDetailsServiceClient serviceClient) {
        super(Preconditions.checkNotNull(dataConnection, "dataConnection"));
        mContext = Preconditions.checkNotNull(context, "context");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        setCacheTTL(config.getWatchlistCacheTTL());
        setCacheSize(config.getWatchlistCacheSize());
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                synchronized (mRecentItemsCache) {
                    clearCache();
                }
            }
        }, new IntentFilter("com.amazon.avod.watchlist.CHANGED"));
    }

    /**
     * @param request the page wanted
     * @return the page, from the cache when it holds a fresh copy of it, else from the service
     * @throws AVODRemoteException if the service answers with an error
     * @throws HttpException if the service can't be reached
     */
    @Nonnull
    public PaginatedListContainer<CoverArtTitleModel> fetchDataFromCacheOrServer(@Nonnull final WatchlistRequest request)
            throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(request, "request");
        final WatchlistItemListKey key = new WatchlistItemListKey(request.getFilterBy(), request.getOrderBy());
        final boolean isCacheable = request.getQueryParams() == null && request.getStartIndex() == 0
                && request.getPageSize() <= getCacheSize();

        if (isCacheable) {
            final DataManagerItemList cached = getRecentItems(key);
            if (cached != null && cached.getItems() != null) {
                return cached.getItems();
            }
        }

        if (mRequiresDataConnection && !mDataConnection.hasDataConnection()) {
            throw new HttpException("No data connection to fetch the watchlist");
        }

        final WatchlistResponse response = mServiceClient.getWatchlist(request);
        PaginatedListContainer<CoverArtTitleModel> page =
                GeneralUtils.convertItemsToCoverArtTitleModelContainer(response.getItemContainer());
        if (page == null) {
            page = PaginatedListContainer.emptyContainer();
        }

        updateItemCount(request, page);

        if (isCacheable) {
            FetchData fetchData;
            synchronized (mRecentItemsCache) {
                fetchData = mRecentItemsCache.get(key);
                if (fetchData == null) {
                    fetchData = new FetchData(key);
                    mRecentItemsCache.put(key, fetchData);
                }
            }
            synchronized (fetchData.mLock) {
                fetchData.mLastFetchedData = new DataManagerItemList(key, page);
                fetchData.touch();
            }
        }
        return page;
    }

    private void updateItemCount(@Nonnull final WatchlistRequest request,
            @Nonnull final PaginatedListContainer<CoverArtTitleModel> page) {
        synchronized (mCountLock) {
            if (request.getFilterBy() == null && request.getQueryParams() == null) {
                // An unfiltered page tells the size of the whole list.
                mLastValidItemCount = Math.max(page.getApproxSize(), page.getList().size());
            } else {
                // A filtered page only tells that the list holds at least that many titles.
                mLastValidItemCount = Math.max(mLastValidItemCount, page.getList().size());
            }
        }
    }

    /**
     * @return how many titles the whole watchlist held at the last fetch that could tell
     */
    public int getLastValidItemCount() {
        synchronized (mCountLock) {
            return mLastValidItemCount;
        }
    }

    /**
     * @return true if no fetch has found a title in the watchlist yet
     */
    public boolean isEmpty() {
        return getLastValidItemCount() <= 0;
    }

    @Override
    public String toString() {
        return String.format("WatchlistDataManager[%s, items=%d]", mContext.getPackageName(), getLastValidItemCount());
    }
}
