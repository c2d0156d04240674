package com.amazon.avod.config;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.http.HttpClientsFacade;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.http.client.HttpClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Settings of the app's HTTP clients: the partner service URL the service calls go to, and the
 * retry, back-off and timeout values.
 *
 * <p>The partner service URL is the one the server configuration named (kept across restarts),
 * or else the one of the user's marketplace. While the server configuration is being fetched
 * anew after {@link #holdPSUrlRequestsUntilConfigUpdate()}, reads of the URL wait for it.
 */
public class HttpClientConfig extends ServerConfigBase {
    private static final long SERVER_URL_WAIT_SECONDS = 30;

    private static class SingletonHolder {
        private static final HttpClientConfig INSTANCE = new HttpClientConfig();
    }

    public static HttpClientConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final ConfigurationValue<String> mServerUrl =
            newStringConfigValue("partnerServiceUrl", null, ConfigType.INTERNAL);
    private final ConfigurationValue<Integer> mMaxRequestRetryAttempts =
            newIntConfigValue("httpMaxRequestRetryAttempts", 3);
    private final ConfigurationValue<Long> mMaxRequestRetryDurationMillis =
            newLongConfigValue("httpMaxRequestRetryDurationMillis", TimeUnit.SECONDS.toMillis(30));
    private final ConfigurationValue<Long> mBaseRequestRetryIntervalBackoffMillis =
            newLongConfigValue("httpBaseRequestRetryIntervalBackoffMillis", 500L);
    private final ConfigurationValue<Long> mRequestRetryJitterBackoffMillis =
            newLongConfigValue("httpRequestRetryJitterBackoffMillis", 250L);
    private final ConfigurationValue<Long> mConnectivityTimeoutMillis =
            newLongConfigValue("httpConnectivityTimeoutMillis", TimeUnit.SECONDS.toMillis(10));
    private final ConfigurationValue<Long> mConnectionTimeoutMillis =
            newLongConfigValue("httpConnectionTimeoutMillis", TimeUnit.SECONDS.toMillis(20));
    private final ConfigurationValue<Long> mSocketTimeoutMillis =
            newLongConfigValue("httpSocketTimeoutMillis", TimeUnit.SECONDS.toMillis(30));

    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private CountDownLatch mServerUrlLatch = new CountDownLatch(0);
    @GuardedBy("mLock")
    private String mLastUsedServerUrl;
    private volatile MarketplaceManager mMarketplaceManager;
    private volatile HttpClientsFacade mHttpClientsFacade;
    /**
     * Set on the thread that fetches the server configuration: its own read of the URL is the call
     * that the others wait for, so it doesn't wait.
     */
    private final ThreadLocal<Boolean> mFetchingServerConfig = new ThreadLocal<Boolean>();

    HttpClientConfig() {
    }

    /**
     * @param marketplaceManager gives the user's marketplace, whose URL is used until the server
     *        names one
     */
    public void initialize(@Nonnull final MarketplaceManager marketplaceManager) {
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "marketplaceManager");
    }

    /**
     * @param httpClientsFacade the clients whose idle connections are dropped when the partner
     *        service URL changes
     */
    public void setHttpClientsFacade(@Nonnull final HttpClientsFacade httpClientsFacade) {
        mHttpClientsFacade = Preconditions.checkNotNull(httpClientsFacade, "httpClientsFacade");
    }

    /**
     * Makes reads of the partner service URL wait until {@link #releaseServerConfigLatch()}.
     */
    public void holdPSUrlRequestsUntilConfigUpdate() {
        synchronized (mLock) {
            if (mServerUrlLatch.getCount() == 0) {
                mServerUrlLatch = new CountDownLatch(1);
            }
        }
    }

    /**
     * Lets reads of the partner service URL go on.
     */
    public void releaseServerConfigLatch() {
        synchronized (mLock) {
            mServerUrlLatch.countDown();
        }
    }

    /**
     * @param serverUrl the partner service URL the server configuration names (null or empty
     *        to use the marketplace's)
     */
    public void setServerUrl(@Nullable final String serverUrl) {
        mServerUrl.updateValue(Strings.emptyToNull(serverUrl));
    }

    /**
     * @param fetching true while the calling thread fetches the server configuration
     */
    public void setFetchingServerConfig(final boolean fetching) {
        mFetchingServerConfig.set(fetching ? Boolean.TRUE : null);
    }

    /**
     * Drops the idle connections of the HTTP clients if the partner service URL has changed, so
     * that the next calls connect to the new host.
     */
    public void onServerConfigUpdate() {
        final String serverUrl = getConfiguredUrl();
        final boolean changed;
        synchronized (mLock) {
            changed = mLastUsedServerUrl != null && !Objects.equal(mLastUsedServerUrl, serverUrl);
            mLastUsedServerUrl = serverUrl;
        }
        final HttpClientsFacade facade = mHttpClientsFacade;
        if (changed && facade != null) {
            DLog.logf("Partner service URL changed to %s; dropping idle connections", serverUrl);
            closeIdleConnections(facade.getRetryingHttpClient());
            closeIdleConnections(facade.getNoRetryHttpClient());
        }
    }

    private static void closeIdleConnections(@Nullable final HttpClient client) {
        if (client != null && client.getConnectionManager() != null) {
            client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * @return the partner service URL, waiting first if the server configuration is being fetched
     *         by another thread
     */
    @Nullable
    public String getPartnerServiceUrl() {
        final CountDownLatch latch;
        synchronized (mLock) {
            latch = mFetchingServerConfig.get() != null ? new CountDownLatch(0) : mServerUrlLatch;
        }
        try {
            if (!latch.await(SERVER_URL_WAIT_SECONDS, TimeUnit.SECONDS)) {
                DLog.warn("Timed out waiting for the server configuration; using the last known URL");
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        final String url = getConfiguredUrl();
        synchronized (mLock) {
            mLastUsedServerUrl = url;
        }
        return url;
    }

    @Nullable
    private String getConfiguredUrl() {
        final String serverUrl = mServerUrl.getValue();
        if (!Strings.isNullOrEmpty(serverUrl)) {
            return serverUrl;
        }
        final MarketplaceManager marketplaceManager = mMarketplaceManager;
        if (marketplaceManager == null) {
            return null;
        }
        final Marketplace marketplace = marketplaceManager.getMarketplaceFromCache();
        return marketplace == null ? null : marketplace.getPartnerServiceURL();
    }

    public int getMaxRequestRetryAttempts() {
        return mMaxRequestRetryAttempts.getValue();
    }

    public long getMaxRequestRetryDuration() {
        return mMaxRequestRetryDurationMillis.getValue();
    }

    public long getBaseRequestRetryIntervalBackoff() {
        return mBaseRequestRetryIntervalBackoffMillis.getValue();
    }

    public long getRequestRetryJitterBackoff() {
        return mRequestRetryJitterBackoffMillis.getValue();
    }

    public long getConnectivityTimeout() {
        return mConnectivityTimeoutMillis.getValue();
    }

    public long getConnectionTimeout() {
        return mConnectionTimeoutMillis.getValue();
    }

    public long getSocketTimeout() {
        return mSocketTimeoutMillis.getValue();
    }
}
