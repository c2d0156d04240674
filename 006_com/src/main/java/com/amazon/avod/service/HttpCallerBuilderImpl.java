package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.GeometricBackoffCalculator;
import com.amazon.avod.http.HTTPStateTracker;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.http.RequestBuilder;
import com.amazon.avod.http.ServiceCallPolicy;
import com.amazon.avod.http.ServiceCallPolicyBase;
import com.amazon.avod.http.ServiceCallPolicyWifiLockPlugin;
import com.amazon.avod.http.SimpleRetryCalculator;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.threading.SafeThreadTerminationException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Builds the callers of the service clients. With {@link ServiceClientSharedComponents#USE_BOLT_HTTP}
 * the calls go through the Bolt client ({@link BoltHttpCaller}), which brings its own retry
 * strategies; otherwise through the shared Apache clients under the chosen
 * {@link ServiceCallPolicy}. Either way each call is recorded for the network metrics debugger
 * under "HttpCaller-&lt;name&gt;".
 *
 * @param <T> the type of the parsed response
 */
public class HttpCallerBuilderImpl<T> implements HttpCallerBuilder<T> {

    private static final int STANDARD_RETRIES = 2;
    private static final double STANDARD_BACKOFF_FACTOR = 2.0;
    private static final int STANDARD_INITIAL_BACKOFF_MILLIS = 1000;

    private static final int AGGRESSIVE_RETRIES = 4;
    private static final double AGGRESSIVE_BACKOFF_FACTOR = 1.5;
    private static final int AGGRESSIVE_INITIAL_BACKOFF_MILLIS = 250;

    private final ServiceClientSharedComponents mSharedComponents;
    private final ServiceCallPolicyWifiLockPlugin mWifiLockPlugin;
    private final HTTPStateTrackerFactory mStateTrackerFactory;
    private final MetricsDebugger mMetricsDebugger;

    private String mName;
    private ATVServiceResponseParser<T> mParser;
    private ServiceCallPolicy mPolicy;
    private boolean mUseNoRetryClient = false;
    private String mUri;
    private HttpRequestType mRequestType;
    private Marketplace mMarketplace;

    public HttpCallerBuilderImpl(@Nonnull final ServiceClientSharedComponents sharedComponents,
            @Nonnull final ServiceCallPolicyWifiLockPlugin wifiLockPlugin,
            @Nonnull final HTTPStateTrackerFactory stateTrackerFactory,
            @Nonnull final MetricsDebugger metricsDebugger) {
        mSharedComponents = Preconditions.checkNotNull(sharedComponents, "sharedComponents");
        mWifiLockPlugin = Preconditions.checkNotNull(wifiLockPlugin, "wifiLockPlugin");
        mStateTrackerFactory = Preconditions.checkNotNull(stateTrackerFactory, "stateTrackerFactory");
        mMetricsDebugger = Preconditions.checkNotNull(metricsDebugger, "metricsDebugger");
        mPolicy = newPolicy(STANDARD_RETRIES, STANDARD_BACKOFF_FACTOR, STANDARD_INITIAL_BACKOFF_MILLIS);
    }

    private ServiceCallPolicy newPolicy(final int retries, final double backoffFactor, final int initialBackoffMillis) {
        return new ServiceCallPolicyBase(new SimpleRetryCalculator(retries),
                new GeometricBackoffCalculator(backoffFactor, initialBackoffMillis), mWifiLockPlugin);
    }

    @Override
    public HttpCallerBuilder<T> withName(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name, "name");
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> HttpCallerBuilder<U> withResponseParser(@Nonnull final ATVServiceResponseParser<U> parser) {
        // The parser fixes the response type, so from here on this builder builds callers of U.
        final HttpCallerBuilderImpl<U> builder = (HttpCallerBuilderImpl<U>) this;
        builder.mParser = Preconditions.checkNotNull(parser, "parser");
        return builder;
    }

    @Override
    public HttpCallerBuilder<T> withAggressivePolicy() {
        mPolicy = newPolicy(AGGRESSIVE_RETRIES, AGGRESSIVE_BACKOFF_FACTOR, AGGRESSIVE_INITIAL_BACKOFF_MILLIS);
        return this;
    }

    @Override
    public HttpCallerBuilder<T> withNoRetryPolicy() {
        mPolicy = newPolicy(0, 1.0, 0);
        return this;
    }

    @Override
    public HttpCallerBuilder<T> withNoRetryClient() {
        mUseNoRetryClient = true;
        return this;
    }

    @Override
    public HttpCallerBuilder<T> withRequestBuilder(@Nonnull final String uri, @Nonnull final HttpRequestType requestType) {
        mUri = Preconditions.checkNotNull(uri, "uri");
        mRequestType = Preconditions.checkNotNull(requestType, "requestType");
        return this;
    }

    @Override
    public HttpCallerBuilder<T> withMarketplace(@Nullable final Marketplace marketplace) {
        mMarketplace = marketplace;
        return this;
    }

    @Override
    public HttpCaller<T> build() {
        Preconditions.checkState(mName != null, "withName() never called");
        Preconditions.checkState(mParser != null, "withResponseParser() never called");
        Preconditions.checkState(mUri != null, "withRequestBuilder() never called");

        final HttpCaller<T> caller;
        if (ServiceClientSharedComponents.USE_BOLT_HTTP) {
            caller = new BoltHttpCaller<T>(mSharedComponents, mMarketplace, mUri, mRequestType, mParser);
        } else {
            caller = new PolicyHttpCaller<T>(mSharedComponents, mMarketplace, mUri, mRequestType, mParser, mPolicy,
                    mStateTrackerFactory.getStateTracker(mUri), mUseNoRetryClient, mMetricsDebugger, getMetricsName());
        }
        return new RecordingHttpCaller<T>(caller, mMetricsDebugger, getMetricsName());
    }

    private String getMetricsName() {
        return "HttpCaller-" + mName;
    }

    /**
     * Records the start and the outcome of each call for the network metrics debugger.
     */
    private static final class RecordingHttpCaller<T> implements HttpCaller<T> {
        private final HttpCaller<T> mDelegate;
        private final MetricsDebugger mMetricsDebugger;
        private final String mMetricsName;

        RecordingHttpCaller(final HttpCaller<T> delegate, final MetricsDebugger metricsDebugger, final String metricsName) {
            mDelegate = delegate;
            mMetricsDebugger = metricsDebugger;
            mMetricsName = metricsName;
        }

        @Override
        public ExecutionResponse<T> execute(final HttpServiceClientRequest request)
                throws AVODRemoteException, HttpException {
            mMetricsDebugger.record(mMetricsName, "CallService");
            mMetricsDebugger.record(mMetricsName, "AttemptCall");
            boolean succeeded = false;
            try {
                final ExecutionResponse<T> response = mDelegate.execute(request);
                succeeded = true;
                return response;
            } finally {
                mMetricsDebugger.record(mMetricsName, succeeded ? "CallSucceeded" : "CallFailed");
            }
        }

        @Override
        public ATVServiceResponseParser<T> getResponseParser() {
            return mDelegate.getResponseParser();
        }

        @Override
        public String toString() {
            return mMetricsName;
        }
    }

    /**
     * Sends calls through the shared Apache HTTP clients, repeating failed attempts as the
     * {@link ServiceCallPolicy} allows and honouring the back off the service asks for.
     */
    private static final class PolicyHttpCaller<T> implements HttpCaller<T> {
        private final ServiceClientSharedComponents mSharedComponents;
        private final Marketplace mMarketplace;
        private final String mUri;
        private final HttpRequestType mRequestType;
        private final ATVServiceResponseParser<T> mParser;
        private final ServiceCallPolicy mPolicy;
        private final HTTPStateTracker mStateTracker;
        private final boolean mUseNoRetryClient;
        private final MetricsDebugger mMetricsDebugger;
        private final String mMetricsName;

        PolicyHttpCaller(final ServiceClientSharedComponents sharedComponents, @Nullable final Marketplace marketplace,
                final String uri, final HttpRequestType requestType, final ATVServiceResponseParser<T> parser,
                final ServiceCallPolicy policy, final HTTPStateTracker stateTracker, final boolean useNoRetryClient,
                final MetricsDebugger metricsDebugger, final String metricsName) {
            mSharedComponents = sharedComponents;
            mMarketplace = marketplace;
            mUri = uri;
            mRequestType = requestType;
            mParser = parser;
            mPolicy = policy;
            mStateTracker = stateTracker;
            mUseNoRetryClient = useNoRetryClient;
            mMetricsDebugger = metricsDebugger;
            mMetricsName = metricsName;
        }

        @Override
        public ExecutionResponse<T> execute(final HttpServiceClientRequest request)
                throws AVODRemoteException, HttpException {
            try {
                mSharedComponents.waitForInitialization();
            } catch (final InterruptedException e) {
                throw new SafeThreadTerminationException("InterruptedException in service initialization", e);
            }
            final RequestBuilder requestBuilder = newRequestBuilder();
            final HttpClient httpClient = mUseNoRetryClient
                    ? mSharedComponents.getHttpClientsFacade().getNoRetryHttpClient()
                    : mSharedComponents.getHttpClientsFacade().getRetryingHttpClient();

            int attempts = 0;
            Exception lastException = null;
            HttpResponse lastResponse = null;
            mPolicy.runPluginsBeforeCall();
            try {
                while (true) {
                    if (attempts > 0) {
                        mPolicy.sleepUntilNextRetry(lastException, lastResponse, attempts);
                        mMetricsDebugger.record(mMetricsName, "AttemptCall");
                    }
                    attempts++;
                    lastResponse = null;
                    try {
                        final HttpRequestBase httpRequest = requestBuilder.createRequest(request);
                        lastResponse = httpClient.execute(httpRequest);
                        mStateTracker.reportRequest(lastResponse, attempts - 1);
                        final int statusCode = lastResponse.getStatusLine().getStatusCode();
                        final HttpEntity entity = lastResponse.getEntity();
                        final String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                        if (statusCode != 200) {
                            throw new HttpStatusCodeException(
                                    String.format("Invalid response: %s %s", statusCode,
                                            lastResponse.getStatusLine().getReasonPhrase()), statusCode);
                        }
                        if (body == null) {
                            throw new HttpException("No response body");
                        }
                        return new ExecutionResponse<T>(mParser.parseResponse(body), body);
                    } catch (final IOException | HttpException e) {
                        lastException = e;
                        DLog.warnf("%s: attempt %s failed: %s", mMetricsName, attempts, e);
                        if (!mPolicy.allowRetry(e, attempts, mStateTracker)) {
                            if (e instanceof HttpException) {
                                throw (HttpException) e;
                            }
                            throw new HttpException("Network Exception", e);
                        }
                    }
                }
            } catch (final InterruptedException e) {
                throw new SafeThreadTerminationException("Interrupted while waiting to retry", e);
            } finally {
                mPolicy.runPluginsAfterCall();
            }
        }

        private RequestBuilder newRequestBuilder() throws HttpException {
            final String baseUrl = mMarketplace != null
                    ? mMarketplace.getPartnerServiceURL()
                    : mSharedComponents.getHttpClientConfig().getPartnerServiceUrl();
            if (Strings.isNullOrEmpty(baseUrl)) {
                throw new HttpException("No service endpoint configured");
            }
            return mSharedComponents.getRequestBuilderFactory().newRequestBuilder(
                    mSharedComponents.getClientVersion(), baseUrl, mUri, mRequestType);
        }

        @Override
        public ATVServiceResponseParser<T> getResponseParser() {
            return mParser;
        }
    }
}
