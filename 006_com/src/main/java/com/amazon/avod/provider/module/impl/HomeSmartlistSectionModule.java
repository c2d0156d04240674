/*
 * Keeps smartlist cover-art lists in a pull-through memory cache keyed directly by
 * TaggedQueryRequest. On a miss, the cache loader calls requestDataFromCloud, which fetches items
 * for the request's URI and query through the service client and converts them into
 * CoverArtTitleModel objects. A smartlist refresh event clears the whole cache, so the next
 * getData for any request loads again.
 */
package com.amazon.avod.provider.module.impl;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.smartlist.SmartlistChangeManager;
import com.amazon.avod.util.AVODServiceClient;
import com.amazon.avod.util.GeneralUtils;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

public class HomeSmartlistSectionModule implements PermanentDataModule.CoverArtCacheDataModule,
        SmartlistChangeManager.SmartlistRefreshEventListener {
    private final AVODServiceClient mServiceClient;
    /**
     * Assigned only in the constructor, even though it is not final.
     */
    private CachedDataModule<TaggedQueryRequest, List<CoverArtTitleModel>> mCachedDataModule;

    /**
     * Constructor of this module that will initialize an internal memory cache for the metadata.
     *
     * @param serviceClient Service client that will make the call to the server.
     * @param memoryCacheConfig Cache memory configuration.
     */
    public HomeSmartlistSectionModule(@Nonnull final AVODServiceClient serviceClient,
                                      @Nonnull final SmartlistMemoryCacheConfig memoryCacheConfig) {

        mServiceClient = serviceClient;

        // The anonymous subclass routes cache misses to requestDataFromCloud; exceptions it throws
        // reach getData callers wrapped in CacheException.
        mCachedDataModule = new CachedDataModule<TaggedQueryRequest, List<CoverArtTitleModel>>(memoryCacheConfig) {
            @Override
            protected List<CoverArtTitleModel> requestData(@Nonnull final TaggedQueryRequest request)
                    throws Exception {
                return requestDataFromCloud(request);
            }
        };
    }

    @Nonnull
    @Override
    public List<CoverArtTitleModel> getData(@Nonnull final TaggedQueryRequest taggedQueryRequest)
        throws CacheException {
        // Returns the cached list when present; otherwise the list is loaded and stored first.
        // Hits depend on the equals and hashCode of TaggedQueryRequest.
        return mCachedDataModule.getData(taggedQueryRequest);
    }

    @Nonnull
    private List<CoverArtTitleModel> requestDataFromCloud(@Nonnull final TaggedQueryRequest request)
        throws AVODRemoteException, HttpException {

        final String uri = request.getUri();
        final String query = request.getQuery();

        // Both URI and query come from the request, so two requests differing in either one fetch
        // separately.
        ItemContainer<Item> itemContainer = mServiceClient.getItemsFromUriAndQuery(uri, query);

        // Format these items into a list of CoverArtTitleModels before storing them on cache
        return GeneralUtils.convertItemsToCoverArtTitleModels(itemContainer);
    }

    @Override
    public List<CoverArtTitleModel> peekWithForcedEviction(@Nonnull final TaggedQueryRequest partnerServiceServiceRequest) {
        // Never triggers a load: cleanUp first evicts expired entries, then the map lookup returns
        // null if nothing is cached.
        return mCachedDataModule.peekWithForcedEviction(partnerServiceServiceRequest);
    }

    public void invalidateAll() {
        mCachedDataModule.invalidateAll();
    }

    @Override
    public void onRefreshEvent() {
        // Drops every entry rather than only the affected lists, so all sections reload on their
        // next request.
        invalidateAll();
    }
}
