/*
 * Fetches browse pages from the service and relies on CachedDataModule to cache them, with
 * BrowseParams as the request type. The superclass receives the memory cache config. requestData
 * overrides its fetch step: it gets a client from the provider, asks it for the items matching the
 * params and converts them into cover art models.
 */
package com.amazon.avod.util;

import com.amazon.avod.client.views.dynamic.BrowseMemoryCacheConfig;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.provider.module.impl.CachedDataModule;
import com.amazon.avod.service.BrowseServiceClient;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Makes network requests and caches results for browse data, using {@link CachedDataModule}.
 */
@Singleton
public class BrowseDataManager extends CachedDataModule<BrowseParams, PaginatedListContainer<CoverArtTitleModel>> {

    private final Provider<BrowseServiceClient> mBrowseServiceClientProvider;

    @Inject
    public BrowseDataManager(final BrowseMemoryCacheConfig memoryCacheConfig,
            final Provider<BrowseServiceClient> clientProvider) {
        super(memoryCacheConfig);
        mBrowseServiceClientProvider = clientProvider;
    }

    @Override
    protected PaginatedListContainer<CoverArtTitleModel> requestData(final BrowseParams request) throws AVODRemoteException, HttpException {
        // A client is taken from the provider on each request; AVODRemoteException and
        // HttpException from this call propagate unchanged.
        final ItemContainer<Item> response = mBrowseServiceClientProvider.get().getBrowseItems(request);
        return GeneralUtils.convertItemsToCoverArtTitleModelContainer(response);
    }

}
