/*
 * Serves watchlist titles as cover art models for a home-screen section and keeps them in a memory
 * cache. Each query is wrapped in a WatchlistRequest built from the query string and handed to an
 * internal CachedDataModule. On a miss, that cache calls requestDataFromCloud, which asks the
 * watchlist service client and converts the returned items into cover art models. The cache limits
 * come from the injected OwnershipSensitiveMemoryCacheConfig. A broadcast receiver registered in
 * the constructor clears every cached entry when a watchlist change arrives, so later reads go
 * back to the service.
 */
package com.amazon.avod.provider.module.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.WatchlistResponse;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.watchlist.WatchlistRequest;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * HomeScreenSectionModule for watchlist section. Provides cover art models for the watchlist items.
 * A BroadcastReceiver is registered to listen for changes to watchlist state; when one is received,
 * all cached watchlist data is invalidated.
 */
@Singleton
public class HomeWatchlistSectionModule implements PermanentDataModule.CoverArtCacheDataModule {

    /**
     * Shared by the two query methods and the broadcast receiver; the receiver empties it and the
     * query methods refill it.
     */
    private final CachedDataModule<WatchlistRequest, List<CoverArtTitleModel>> mCachedDataModule;
    private final GetWatchlistDetailsServiceClient mGetWatchlistDetailsServiceClient;

    /**
     * Constructs a new {@link HomeWatchlistSectionModule} with default caching.
     *
     * @param appContext the {@link Context} of our application
     * @param memoryCacheConfig the {@link OwnershipSensitiveMemoryCacheConfig} to use while caching
     * @param getWatchlistDetailsServiceClient {@link GetWatchlistDetailsServiceClient}
     */
    @Inject
    public HomeWatchlistSectionModule(@Nonnull final Context appContext,
            @Nonnull final OwnershipSensitiveMemoryCacheConfig memoryCacheConfig,
            final GetWatchlistDetailsServiceClient getWatchlistDetailsServiceClient) {
        mGetWatchlistDetailsServiceClient = getWatchlistDetailsServiceClient;
        // The anonymous subclass supplies the miss path: requestData forwards to
        // requestDataFromCloud on the outer instance, so a subclass that overrides that method
        // changes what gets loaded.
        this.mCachedDataModule = new CachedDataModule<WatchlistRequest, List<CoverArtTitleModel>>(
                memoryCacheConfig) {
            @Override
            protected List<CoverArtTitleModel> requestData(final WatchlistRequest request)
                    throws AVODRemoteException, HttpException {
                return HomeWatchlistSectionModule.this.requestDataFromCloud(request);
            }
        };
        // onWatchlistChangedReceiver is declared further down but is already set here, because
        // field initializers run before the constructor body.
        appContext.registerReceiver(this.onWatchlistChangedReceiver,
                new IntentFilter("com.amazon.avod.watchlist.CHANGED"));
    }

    protected List<CoverArtTitleModel> requestDataFromCloud(@Nonnull final WatchlistRequest request)
            throws AVODRemoteException, HttpException {
        // Service failures propagate as AVODRemoteException or HttpException out through the
        // cache's load path.
        final WatchlistResponse response = mGetWatchlistDetailsServiceClient.getWatchlist(request);
        final ItemContainer<Item> itemContainer = response.getItemContainer();
        return GeneralUtils.convertItemsToCoverArtTitleModels(itemContainer);
    }

    @Override
    public List<CoverArtTitleModel> peekWithForcedEviction(@Nonnull final TaggedQueryRequest taggedQueryRequest) {
        // Only getQuery() from the tagged request goes into the cache key.
        final WatchlistRequest request = new WatchlistRequest(taggedQueryRequest.getQuery());
        return mCachedDataModule.peekWithForcedEviction(request);
    }

    @Override
    public List<CoverArtTitleModel> getData(@Nonnull final TaggedQueryRequest taggedQueryRequest)
            throws CacheException {
        final WatchlistRequest request = new WatchlistRequest(taggedQueryRequest.getQuery());
        // Returns the cached list when present and otherwise loads through requestData; load
        // failures surface as CacheException.
        return mCachedDataModule.getData(request);
    }

    private final BroadcastReceiver onWatchlistChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Everything is dropped rather than single entries, because the intent's contents are
            // not read here; every later getData reloads from the service.
            mCachedDataModule.invalidateAll();
        }
    };
}
