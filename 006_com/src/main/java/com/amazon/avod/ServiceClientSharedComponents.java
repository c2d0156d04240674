/*
 * Holds the process-wide HTTP plumbing used to call services. The private constructor builds the
 * request builder factory, client config, client facade, wifi lock plugin and state tracker
 * factory once. initialize later fills in the context, metrics, marketplace, device, session and
 * bearer token state. Callers must call setAuthenticationType before initialize, and other threads
 * can block in waitForInitialization until initialize reaches its end. Before that point the
 * null-checking getters throw, and the plain getters for device properties, session manager and
 * token cache return null.
 */
package com.amazon.avod;

import android.content.Context;

import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.http.HttpClientFactory;
import com.amazon.avod.http.HttpClientsFacade;
import com.amazon.avod.http.HttpClientsFacadeImpl;
import com.amazon.avod.http.RequestBuilderFactory;
import com.amazon.avod.http.ServiceCallPolicyWifiLockPlugin;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.http.internal.BearerTokenCache;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.metrics.MetricsCollector;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.service.HTTPStateTrackerFactory;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.service.HttpCallerBuilderImpl;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Singleton for the service client and other shared components
 */
public class ServiceClientSharedComponents {
    public static final boolean USE_BOLT_HTTP = true;
    /**
     * Set through setAuthenticationType, required to be non-null by initialize, and then passed on
     * to the request builder factory.
     */
    private AuthenticationType mAuthenticationType = null;
    /**
     * This field and the others below it stay null until initialize assigns them.
     */
    private Context mContext = null;
    private MetricsCollector mMetricsCollector = null;
    private String mClientVersion = null;

    private MarketplaceManager mMarketplaceManager = null;

    private DeviceProperties mDeviceProperties = null;

    private SessionManager mSessionManager = null;
    private BearerTokenCache mTokenCache = null;

    /**
     * initialize starts and completes this latch, and waitForInitialization and isInitialized read
     * it.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private final RequestBuilderFactory mRequestBuilderFactory;
    private final HttpClientConfig mHttpClientConfig;

    private final ServiceCallPolicyWifiLockPlugin mWifiLockPlugin;

    // HTTP
    private final HttpClientsFacade mHttpClientsFacade;
    private final HTTPStateTrackerFactory mHTTPStateTrackerFactory;

    /**
     * Returns the single instance, which is created on first access through the holder class; Java
     * class initialization makes that creation happen once even with concurrent callers.
     */
    public static ServiceClientSharedComponents getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ServiceClientSharedComponents() {
        // Initialize: HTTP related
        mRequestBuilderFactory = new RequestBuilderFactory();
        mHttpClientConfig = HttpClientConfig.getInstance();
        mWifiLockPlugin = new ServiceCallPolicyWifiLockPlugin();
        mHttpClientsFacade = new HttpClientsFacadeImpl(new HttpClientFactory(mHttpClientConfig));
        mHTTPStateTrackerFactory = new HTTPStateTrackerFactory();
        // The config is handed the facade that was itself built from this config, so both refer to
        // the same client set.
        mHttpClientConfig.setHttpClientsFacade(mHttpClientsFacade);
    }

    public void setAuthenticationType(final AuthenticationType authenticationType) {
        mAuthenticationType = authenticationType;
    }

    /**
     * Initialize ServiceClientSharedComponents.
     */
    public void initialize(@Nonnull final Context context,
            @Nonnull final MetricsCollector metricsCollector,
            @Nonnull final MarketplaceManager marketplaceManager,
            @Nonnull final DeviceProperties deviceProperties,
            @Nonnull final AccountManager accountManager,
            @Nonnull final SessionManager sessionManager) {
        // The authentication type is checked before the argument null checks, so a missing
        // setAuthenticationType fails with IllegalStateException, while a null argument fails with
        // NullPointerException.
        Preconditions.checkState(mAuthenticationType != null,
                "ServiceClientSharedComponents cannot be initialized until authentication type is set");
        Preconditions.checkNotNull(deviceProperties, "deviceProperties cannot be null");
        Preconditions.checkNotNull(context, "Context cannot be null");
        Preconditions.checkNotNull(metricsCollector, "MetricsCollector cannot be null");
        Preconditions.checkNotNull(marketplaceManager, "marketplaceProvider cannot be null");
        Preconditions.checkNotNull(accountManager, "accountManager cannot be null");
        Preconditions.checkNotNull(sessionManager, "sessionManager cannot be null");

        // The latch is started before any field is assigned and completed only after every
        // component below has been initialized; if a step throws, neither complete nor endTrace is
        // reached.
        mInitializationLatch.start();
        // Times the whole initialization as a critical trace, which is ended after the latch
        // completes.
        final TraceKey traceKey = Profiler
                .beginTrace(Profiler.TraceLevel.CRITICAL, "ServiceClientSharedComponents:init");
        mContext = context;
        mMetricsCollector = metricsCollector;
        mMarketplaceManager = marketplaceManager;
        mDeviceProperties = deviceProperties;
        mSessionManager = sessionManager;
        // The client version is read once here and is what getClientVersion later returns.
        mClientVersion = deviceProperties.getATVClientVersion();
        mTokenCache = new BearerTokenCache(context, accountManager);

        // The request builder factory receives the token cache that was just created, so the cache
        // must be built before this call.
        mRequestBuilderFactory.initialize(context, deviceProperties, mAuthenticationType,
                accountManager, sessionManager, mTokenCache);
        mWifiLockPlugin.initialize(context);
        mHttpClientConfig.initialize(mMarketplaceManager);
        ServiceClient.getInstance().initialize(context);
        mInitializationLatch.complete();
        Profiler.endTrace(traceKey);
    }

    public HttpClientsFacade getHttpClientsFacade() {
        return mHttpClientsFacade;
    }

    public HttpClientConfig getHttpClientConfig() {
        return mHttpClientConfig;
    }

    public DeviceProperties getDeviceProperties() {
        return mDeviceProperties;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public BearerTokenCache getTokenCache() {
        return mTokenCache;
    }

    /**
     * Creates a new builder for creating an {@code HttpServiceClient} bound to the cached
     * marketplace. Waits for initialization first.
     *
     * @return A ServiceClient builder bound to the cached marketplace
     * @throws InterruptedException
     */
    public HttpServiceClientBuilder newMarketplaceBoundHttpCallerBuilder()
            throws InterruptedException {
        // Blocks until initialize has finished, because the marketplace manager is null before
        // then; the marketplace is read from its cache at call time, not when the builder is used.
        waitForInitialization();
        final Marketplace curMplace = mMarketplaceManager.getMarketplaceFromCache();
        return HttpServiceClientBuilder.newBuilder().withMarketplace(curMplace);
    }

    /**
     * Creates a new builder for creating a marketplace bound {@code HttpServiceClient} for the
     * given marketplace.
     *
     * @return A ServiceClient builder bound to the given marketplace
     */
    public HttpServiceClientBuilder newMarketplaceBoundHttpCallerBuilder(
            final Marketplace overridingMarketplace) {
        // Does not wait for initialization, because it uses no state that initialize sets.
        return HttpServiceClientBuilder.newBuilder().withMarketplace(overridingMarketplace);
    }

    public <T> HttpCallerBuilder<T> newHttpCallerBuilder() {
        // Each call returns a new builder that shares this object's wifi lock plugin and state
        // tracker factory.
        return new HttpCallerBuilderImpl<T>(this, mWifiLockPlugin, mHTTPStateTrackerFactory,
                MetricsDebugger.getInstance());
    }

    public void waitForInitialization() throws InterruptedException {
        mInitializationLatch.waitOnInitialization();
    }

    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    /**
     * Delegates token cache invalidation to the request builder factory and resets no field here.
     */
    public void invalidate() {
        mRequestBuilderFactory.invalidateTokenCache();
    }

    /**
     * Throws NullPointerException with a hint to call initialize if it is used before initialize.
     */
    public Context getContext() {
        return Preconditions
                .checkNotNull(mContext,
                        "Context is null, did you call initialize of the ServiceClientSharedComponents?");
    }

    public MetricsCollector getMetricsCollector() {
        return Preconditions
                .checkNotNull(mMetricsCollector,
                        "Metrics Collector is null, did you call initialize of the ServiceClientSharedComponents?");
    }

    public String getClientVersion() {
        return Preconditions
                .checkNotNull(mClientVersion,
                        "ClientVersion is null, did you call initialize of the ServiceClientSharedComponents?");
    }

    /**
     * The factory is assigned in the constructor, so unlike the other checked getters this one
     * already returns a value before initialize.
     */
    public RequestBuilderFactory getRequestBuilderFactory() {
        return Preconditions
                .checkNotNull(mRequestBuilderFactory,
                        "RequestBuilderFactory is null, did you call initialize of the ServiceClientSharedComponents?");
    }

    /**
     * Prefer to use this through HttpCallerBuilder instead.
     */
    @Deprecated
    public ServiceCallPolicyWifiLockPlugin getWifiLockPlugin() {
        return mWifiLockPlugin;
    }

    /**
     * Prefer to use this through HttpCallerBuilder instead.
     */
    @Deprecated
    public HTTPStateTrackerFactory getStateTrackerFactory() {
        return mHTTPStateTrackerFactory;
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first referenced, which is the first getInstance call.
         */
        public static final ServiceClientSharedComponents INSTANCE = new ServiceClientSharedComponents();
    }

}
