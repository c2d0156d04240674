package com.amazon.avod.provider.module.impl;

import com.amazon.avod.client.views.dynamic.home.HomeMemoryCacheConfig;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Module that retrieve browse requests for the home screen belonging to an object that implements Section that
 * contains browse requests for a determined section in the Home Screen. The product of the retrieval is a list of
 * {@link CoverArtTitleModel}. This module keeps any retrieved list in an internal memory cache.
 */
@Singleton
public class HomeBrowseSectionModule implements PermanentDataModule.CoverArtCacheDataModule {

    /**
     * A Provider, so the browse client is only obtained when a cache miss needs it.
     */
    private final Provider<BrowseServiceClient> mBrowseServiceClientProvider;
    /**
     * As a singleton, this one cache is shared by every home section.
     */
    private final CachedDataModule<HomeBrowseSectionRequest, List<CoverArtTitleModel>> mCachedDataModule;

    /**
     * Constructor of this module that will initialize an internal memory cache for the metadata.
     * @param memoryCacheConfig Cache memory configuration.
     * @param browseServiceClientProvider Provider for the browse service client.
     */
    @Inject
    public HomeBrowseSectionModule(
            final HomeMemoryCacheConfig memoryCacheConfig,
            final Provider<BrowseServiceClient> browseServiceClientProvider) {
        mBrowseServiceClientProvider = browseServiceClientProvider;

        // Routes cache misses to requestDataFromCloud. Its checked exceptions reach callers as
        // CacheException through getData.
        mCachedDataModule = new CachedDataModule<HomeBrowseSectionRequest, List<CoverArtTitleModel>>(memoryCacheConfig) {
            @Override
            protected List<CoverArtTitleModel> requestData(@Nonnull final HomeBrowseSectionRequest request) throws Exception {
                return requestDataFromCloud(request);
            }
        };
    }

    /**
     * When the data is not in the memory cache we will make a call to the mobile cloud, format the response a list of
     * {@link CoverArtTitleModel} and store it in the memory cache.
     * @param request The browse request for the data that we need.
     * @return A list of data wrapped in a {@link CoverArtTitleModel}.
     */
    @Nonnull
    private List<CoverArtTitleModel> requestDataFromCloud(@Nonnull final HomeBrowseSectionRequest request) throws AVODRemoteException, HttpException {
        // The title is only used for logging; the query alone decides the cache entry.
        final String sectionTitle = request.getTitle();
        final String query = request.getQuery();

        DLog.logf("Getting data for %s.", sectionTitle);

        // Make the browse request
        final ItemContainer<Item> itemContainer = mBrowseServiceClientProvider.get().getBrowseItems(query);

        // Format these items into a list of CoverArtTitleModels before storing them on cache
        return GeneralUtils.convertItemsToCoverArtTitleModels(itemContainer);
    }

    @Override
    public List<CoverArtTitleModel> peekWithForcedEviction(@Nonnull final TaggedQueryRequest taggedQueryRequest) {
        // The request id goes into the title and the query into the key. Because equality uses
        // only the query, tagged requests with the same query share one entry whatever their id.
        final HomeBrowseSectionRequest homeBrowseSectionRequest = new HomeBrowseSectionRequest(taggedQueryRequest.getRequestId(), taggedQueryRequest.getQuery());
        return mCachedDataModule.peekWithForcedEviction(homeBrowseSectionRequest);
    }

    /**
     * Retrieves the data for the given {@link TaggedQueryRequest} by using the {@link CachedDataModule} class. If the
     * data is already stored in this module's cache this will get it directly, otherwise it is loaded from the cloud.
     * @param taggedQueryRequest Request for the data that we need.
     * @return A list of data wrapped in a {@link CoverArtTitleModel}.
     * @throws CacheException Upon failure to retrieve the data.
     */
    @Override
    public List<CoverArtTitleModel> getData(@Nonnull final TaggedQueryRequest taggedQueryRequest) throws CacheException {
        // Builds the key the same way as peekWithForcedEviction, so both methods address the same
        // entry.
        final HomeBrowseSectionRequest homeBrowseSectionRequest = new HomeBrowseSectionRequest(taggedQueryRequest.getRequestId(), taggedQueryRequest.getQuery());
        return mCachedDataModule.getData(homeBrowseSectionRequest);
    }

    /**
     * Retrieves all the information stored in the internal cache.
     * @return A Collection of the currently cached data.
     */
    public Collection<List<CoverArtTitleModel>> getCachedData() {
        return mCachedDataModule.getCachedData();
    }

    /**
     * Removes all the information stored in the internal cache.
     */
    public void invalidateAll() {
        // Clears every section at once. The next getData for each one goes back to the service.
        mCachedDataModule.invalidateAll();
    }
}
