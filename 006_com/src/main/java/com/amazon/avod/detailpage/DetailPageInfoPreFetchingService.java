/*
 * Background service that turns an incoming intent into a DetailPageLaunchRequest and asks the
 * shared DetailPageContentFetcher to warm its caches and start the cover art download. The fetcher
 * itself drops the prefetch if it has not been initialized yet.
 */
package com.amazon.avod.detailpage;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Intent;

import com.google.common.annotations.VisibleForTesting;

/**
 * Using {@link DetailPageContentFetcher#prefetchContentFromServer(DetailPageLaunchRequest)} method
 * to asynchronously fetch data.
 */
public class DetailPageInfoPreFetchingService extends AsyncDependencyInjectingService {

    private static final String SERVICE_NAME = "AIV.DetailPageInfoPreFetchingService";
    private final DetailPageContentFetcher mDetailPageContentFetcher;

    public DetailPageInfoPreFetchingService() {
        this(DetailPageContentFetcher.getInstance());
    }

    /**
     * Test constructor that takes the fetcher directly; the no-argument constructor passes the
     * singleton.
     */
    @VisibleForTesting
    DetailPageInfoPreFetchingService(final DetailPageContentFetcher detailPageContentFetcher) {
        super(SERVICE_NAME);
        mDetailPageContentFetcher = detailPageContentFetcher;
    }

    @Override
    protected void onHandleIntentAfterInject(final Intent intent) {
        final DetailPageLaunchRequest request = DetailPageLaunchRequest.fromIntent(intent);
        // An intent without an ASIN yields no request, so there is nothing to prefetch.
        if (request == null) {
            return;
        }
        mDetailPageContentFetcher.prefetchContentFromServer(request);
    }
}
