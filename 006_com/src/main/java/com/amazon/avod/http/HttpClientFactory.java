package com.amazon.avod.http;

import com.amazon.avod.config.HttpClientConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the app's HTTP clients: pooled connections shared between threads, the configured
 * timeouts, and a retry handler with the given retry count.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

    /**
     * Retries of the retrying client after the first execution.
     */
    static final int DEFAULT_RETRY_COUNT = 3;

    private static final int MAX_CONNECTIONS = 20;

    private final HttpClientConfig mHttpClientConfig;

    public HttpClientFactory(@Nonnull final HttpClientConfig httpClientConfig) {
        mHttpClientConfig = Preconditions.checkNotNull(httpClientConfig, "httpClientConfig");
    }

    /**
     * @param retryCount retries after an I/O failure; 0 for none.
     * @return a new client.
     */
    @Nonnull
    public HttpClient newHttpClient(final int retryCount) {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, (int) mHttpClientConfig.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, (int) mHttpClientConfig.getSocketTimeout());
        HttpProtocolParams.setUseExpectContinue(params, false);

        final PoolingClientConnectionManager connectionManager =
                new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
        connectionManager.setMaxTotal(MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);

        final ProfiledHttpClient client = new ProfiledHttpClient(connectionManager, params);
        client.setHttpRequestRetryHandler(new AggressiveHttpRetryHandler(retryCount));
        return client;
    }
}
