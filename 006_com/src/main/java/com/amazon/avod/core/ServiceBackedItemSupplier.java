/*
 * Fetches Items for a set of ASINs in one call to the GetAsinDetails service client. It turns an
 * HTTP or remote failure into a logged empty set instead of an exception.
 */
package com.amazon.avod.core;

import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import org.apache.http.HttpException;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link ItemSupplier} that retrieves {@link Item}s through a {@link GetAsinDetailsServiceClient}.
 */
public class ServiceBackedItemSupplier implements ItemSupplier {
    private final GetAsinDetailsServiceClient mServiceClient;

    public ServiceBackedItemSupplier(@Nonnull final GetAsinDetailsServiceClient serviceClient) {
        // A null client is rejected at construction, so get() never has to check for one.
        mServiceClient = Preconditions.checkNotNull(serviceClient);
    }

    @Override
    @Nonnull
    public ImmutableSet<Item> get(@Nonnull final Iterable<String> asins) {
        try {
            // The copy removes duplicate ASINs before the request parameters are built.
            ImmutableSet<String> asinsCopy = ImmutableSet.copyOf(asins);
            GetASINDetailsParamBuilder paramBuilder = GetASINDetailsParamBuilder.buildForAsinList(asinsCopy);
            ItemContainer<Item> items = mServiceClient.getMultipleASINDetails(paramBuilder);
            return ImmutableSet.copyOf(items);
        } catch (final HttpException cause) {
            // Both failure types are logged and then fall through to the empty result.
            DLog.exceptionf(cause, "failed to retrieve Items: asins=%s", asins);
        } catch (final AVODRemoteException cause) {
            DLog.exceptionf(cause, "failed to retrieve Items: asins=%s", asins);
        }

        // Reached only after a caught failure, so callers cannot tell a failed request from a
        // request that matched no items.
        return ImmutableSet.of();
    }
}
