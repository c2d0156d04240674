package com.amazon.avod.http;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.http.client.HttpClient;

/**
 * Creates each shared client from the factory on first use and keeps it.
 */
@ThreadSafe
public class HttpClientsFacadeImpl implements HttpClientsFacade {

    private final HttpClientFactory mHttpClientFactory;
    private HttpClient mRetryingHttpClient;
    private HttpClient mNoRetryHttpClient;

    public HttpClientsFacadeImpl(@Nonnull final HttpClientFactory httpClientFactory) {
        mHttpClientFactory = Preconditions.checkNotNull(httpClientFactory, "httpClientFactory");
    }

    @Override
    public synchronized HttpClient getRetryingHttpClient() {
        if (mRetryingHttpClient == null) {
            mRetryingHttpClient = mHttpClientFactory.newHttpClient(HttpClientFactory.DEFAULT_RETRY_COUNT);
        }
        return mRetryingHttpClient;
    }

    @Override
    public synchronized HttpClient getNoRetryHttpClient() {
        if (mNoRetryHttpClient == null) {
            mNoRetryHttpClient = mHttpClientFactory.newHttpClient(0);
        }
        return mNoRetryHttpClient;
    }
}
