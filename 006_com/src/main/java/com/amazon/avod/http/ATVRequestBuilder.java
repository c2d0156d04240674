/*
 * Builds bolthttp Request objects for ATV service calls. A caller gets a builder from newBuilder,
 * which takes device properties, the bearer token cache, HTTP config, session manager and context
 * from the shared components, then sets method, path, parameters, headers, body and parser through
 * chained setters and calls build. build composes the URL from a base URL, fixed device query
 * parameters and the caller's parameters, then adds locale, session and caller headers. It also
 * attaches request-level and network-level retry and timeout strategies read from the config, and
 * a response handler that passes a 200 response's headers and bytes to the parser. Builder state
 * is per instance and the static listeners, log formatter and retry set are shared by every
 * builder.
 */
package com.amazon.avod.http;

import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.core.MissingAuthTokenException;
import com.amazon.avod.core.MissingResponseBodyException;
import com.amazon.avod.http.internal.BearerTokenCache;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.service.ATVHttpInterceptor;
import com.amazon.avod.service.ResponseRetryPolicy;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IETFUtils;
import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.HttpResponse;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.policy.impl.ExponentialBackoffPolicy;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.amazon.bolthttp.policy.impl.SimpleTimeoutPolicy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.okhttp.internal.http.Headers;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The builder used to create an ATV {@link Request}.
 *
 */
public class ATVRequestBuilder<T> {

    /**
     * Key for the version URL parameter.
     */
    private static final String VERSION_PARAM = "version";

    /**
     * Logging output format for ATV requests.
     * The default logging format contains all sensitive information, including the request body which may contain
     * access tokens or PII info (like credit card data), and the URL which may also contain PII data (like email address).
     */
    private static final Request.LogOutputFormatter LOG_OUTPUT = new SanitizedLogOutput();

    /**
     * Event listener which captures event data for specified ATV request data points.
     */
    private static final EventListener EVENT_LISTENER = new MetricEventListener();

    /**
     * Exceptions that trigger network-level retries: the library's safe retryable network
     * exceptions plus MissingAuthTokenException, filled once by the static block below and shared
     * by all builders.
     */
    private static final Set<Class<? extends Exception>> NETWORK_RETRY_SET =
            new HashSet<Class<? extends Exception>>();

    static {
        NETWORK_RETRY_SET.addAll(Retryability.SAFE_RETRYABLE_NETWORK_EXCEPTIONS);
        // Added so that a request failing for lack of an auth token is retried at the network
        // layer like a transient connection failure.
        NETWORK_RETRY_SET.add(MissingAuthTokenException.class);
    }

    private final DeviceProperties mDeviceProperties;
    private final BearerTokenCache mBearerTokenCache;
    private final HttpClientConfig mHttpClientConfig;
    private final SessionManager mSessionManager;
    private final Context mContext;

    /**
     * Per-request state written by the setters; mParser has no default and must be set before
     * build, because the ResponseHandler constructor rejects null.
     */
    private Request.HttpMethod mHttpMethod;
    private String mUrlPath;
    private Map<String, String> mUrlParamMap;
    private String mUrlParamString;
    private Map<String, Optional<String>> mHeaders;
    private Parser<T> mParser;
    private Request.Body mRequestBody;
    /**
     * While absent, the base URL comes from HttpClientConfig and ATVHttpInterceptor gets an absent
     * customer id.
     */
    private Optional<Marketplace> mOverriddenMarketplace = Optional.absent();
    private Optional<String> mOverriddenCustomerId = Optional.absent();

    /**
     * Constructs a new instance of the ATVRequestBuilder, which is package private.  Users of
     * this class are expected to gather an ATVRequestBuilder instance via
     * {@link #newBuilder} so that shared components are leveraged across concurrent usages.
     */
    @VisibleForTesting
    ATVRequestBuilder(@Nonnull final DeviceProperties deviceProperties,
            @Nonnull final BearerTokenCache bearerTokenCache,
            @Nonnull final HttpClientConfig httpClientConfig,
            @Nonnull final SessionManager sessionManager,
            @Nonnull final Context context) {
        mDeviceProperties = deviceProperties;
        mBearerTokenCache = bearerTokenCache;
        mHttpClientConfig = httpClientConfig;
        mSessionManager = sessionManager;
        mContext = context;

        // With these defaults a GET with no extra parameters or headers can be built after setting
        // only the path and parser.
        mHttpMethod = Request.HttpMethod.GET; // HttpMethod defaults to GET
        mUrlParamMap = ImmutableMap.of();
        mHeaders = ImmutableMap.of();
    }

    /**
     * @return a new {@link ATVRequestBuilder} instance fully initialized using SharedComponents.
     */
    public static <T> ATVRequestBuilder<T> newBuilder() {
        return newBuilder(ServiceClientSharedComponents.getInstance());
    }

    /**
     * @return a new {@link ATVRequestBuilder} instance fully initialized using the give
     *         sharedComponents
     */
    @VisibleForTesting
    static <T> ATVRequestBuilder<T> newBuilder(final ServiceClientSharedComponents sharedComponents) {
        // Fails with IllegalStateException before any shared component is read, so an
        // uninitialized setup never yields a half-built builder.
        Preconditions.checkState(sharedComponents.isInitialized(), "SharedComponents not initialized");
        return new ATVRequestBuilder<T>(sharedComponents.getDeviceProperties(),
                sharedComponents.getTokenCache(),
                sharedComponents.getHttpClientConfig(),
                sharedComponents.getSessionManager(),
                sharedComponents.getContext());
    }

    public ATVRequestBuilder<T> setHttpMethod(@Nonnull final Request.HttpMethod httpMethod) {
        mHttpMethod = Preconditions.checkNotNull(httpMethod, "method == null");
        return this;
    }

    public ATVRequestBuilder<T> setUrlPath(@Nonnull final String urlPath) {
        mUrlPath = Preconditions.checkNotNull(urlPath, "urlPath == null");
        return this;
    }

    /**
     * Replaces any earlier map rather than merging; a "version" entry is not appended as an
     * ordinary parameter but supplies the single version value.
     */
    public ATVRequestBuilder<T> setUrlParamMap(@Nonnull final Map<String, String> urlParamMap) {
        mUrlParamMap = Preconditions.checkNotNull(urlParamMap, "urlParamMap == null");
        return this;
    }

    /**
     * Appended verbatim after "&" with no encoding, so it must already be URL-encoded; null or
     * empty adds nothing.
     */
    public ATVRequestBuilder<T> setUrlParamString(@Nullable final String urlParamString) {
        mUrlParamString = urlParamString;
        return this;
    }

    public ATVRequestBuilder<T> setBody(@Nullable final Request.Body requestBody) {
        mRequestBody = requestBody;
        return this;
    }

    /**
     * Caller headers are applied last, so a present value overrides and an absent value removes a
     * header, including Accept-Language or x-atv-session-id set just before.
     */
    public ATVRequestBuilder<T> setHeaders(@Nonnull final Map<String, Optional<String>> headers) {
        mHeaders = Preconditions.checkNotNull(headers, "headers == null");
        return this;
    }

    public ATVRequestBuilder<T> setResponseParser(@Nonnull final Parser<T> parser) {
        mParser = Preconditions.checkNotNull(parser, "parser == null");
        return this;
    }

    /**
     * Passing null clears a previous override, since fromNullable turns it into absent.
     */
    public ATVRequestBuilder<T> setOverriddenMarketplace(@Nullable final Marketplace marketplace) {
        mOverriddenMarketplace = Optional.fromNullable(marketplace);
        return this;
    }

    public ATVRequestBuilder<T> setOverriddenCustomerId(@Nullable final String customerId) {
        mOverriddenCustomerId = Optional.fromNullable(customerId);
        return this;
    }

    // Currently a no-op.
    public ATVRequestBuilder<T> setNetworkRetryability() {
        return this;
    }

    // Currently a no-op.
    public ATVRequestBuilder<T> setRequestRetryability() {
        return this;
    }

    /**
     * The URL is built first, so a malformed base or final URL throws MalformedURLException before
     * headers, strategies or the handler are created; a fresh interceptor is made on every call.
     */
    public Request<T> build() throws MalformedURLException {
        final Request.Builder<T> builder = Request.builder();
        builder.setMethod(mHttpMethod);
        builder.setUrl(buildUrl());
        builder.setBody(mRequestBody);
        attachHeaders(builder);
        configureStrategies(builder);
        builder.setResponseHandler(new ResponseHandler<T>(mParser));
        builder.setLogOutputFormatter(LOG_OUTPUT); // Use sanitized format for logging
        builder.addEventListener(EVENT_LISTENER);
        builder.addEventListener(LazyLoad.CONNECTIVITY_LISTENER);
        builder.setHttpInterceptor(new ATVHttpInterceptor(
                mBearerTokenCache,
                mOverriddenCustomerId));

        return builder.build();
    }

    private String buildUrl() throws MalformedURLException {
        // Build URL string
        final StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl()).append(mUrlPath);
        // The firmware value joins the SDK string and client version, for example SDK "19" and
        // version "5.0" give "fmw:19-app:5.0"; these device values are not URL-encoded.
        builder.append("?firmware=").append("fmw:" + Build.VERSION.SDK + "-app:" + mDeviceProperties.getATVClientVersion());
        builder.append("&deviceTypeID=").append(mDeviceProperties.getDeviceTypeId());
        builder.append("&deviceID=").append(mDeviceProperties.getDeviceId());
        builder.append("&format=json");
        // The version parameter is always emitted exactly once, taken from the map or defaulting
        // to "1".
        builder.append("&").append(VERSION_PARAM).append("=").append(getVersion());

        // Add query parameters from mUrlParamMap
        for (final Map.Entry<String, String> param : mUrlParamMap.entrySet()) {
            final String key = param.getKey();
            final String val = param.getValue();
            // Null keys or values can come from a caller-supplied mutable map; such pairs are
            // logged and skipped instead of producing a "null" parameter.
            if (key == null || val == null) {
                DLog.warnf("Dropping pair (key: %s, val: %s) due to null value(s)", key, val);
            } else if (!VERSION_PARAM.equals(key)) {
                try {
                    // URLEncoder uses form encoding, so a value "b c" becomes "b+c".
                    builder.append("&").append(URLEncoder.encode(key, "UTF-8"));
                    builder.append("=").append(URLEncoder.encode(val, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    DLog.exception(e);
                }
            }
        }

        // Add query parameters from mUrlParamString
        if (!Strings.isNullOrEmpty(mUrlParamString)) {
            builder.append("&").append(mUrlParamString);
        }

        final String url = builder.toString();

        // URLUtil.isNetworkUrl accepts only http or https URLs, so the composed string is
        // rechecked after every piece has been appended.
        if (!URLUtil.isNetworkUrl(url)) {
            throw new MalformedURLException("Url is malformed: " + url);
        }

        return url;
    }

    private String getBaseUrl() throws MalformedURLException {
        // A marketplace override takes precedence over the configured partner service URL.
        final String baseUrl = mOverriddenMarketplace.isPresent()
                ? mOverriddenMarketplace.get().getPartnerServiceURL()
                : mHttpClientConfig.getPartnerServiceUrl();
        // Null, empty or non-http(s) base URLs are rejected here, giving a clearer message than
        // the later whole-URL check.
        if (Strings.isNullOrEmpty(baseUrl) || !URLUtil.isNetworkUrl(baseUrl)) {
            throw new MalformedURLException("BaseUrl is malformed: " + baseUrl);
        }
        return baseUrl;
    }

    private String getVersion() {
        // Example: a map without "version" gives "1"; a map with version "3" gives "3".
        return !mUrlParamMap.containsKey(VERSION_PARAM) ? "1" : mUrlParamMap.get(VERSION_PARAM);
    }

    private void attachHeaders(final Request.Builder<T> builder) {
        // The locale is read from the context's current resource configuration at build time, so a
        // language change affects the next request built.
        final Locale locale = mContext.getResources().getConfiguration().locale;
        final String ietfLanguageTag = IETFUtils.toIETFLanguageTag(locale);
        if (!Strings.isNullOrEmpty(ietfLanguageTag)) {
            // Prefer content in the user's preferred language
            builder.setHeader("Accept-Language", ietfLanguageTag);
        }

        // Attach a session ID header on ATV requests if one is available.
        final String sessionId = mSessionManager.getSessionId();
        // Requests built before a session id exists simply carry no session header.
        if (sessionId != null) {
            builder.setHeader("x-atv-session-id", sessionId);
        }

        // Set provided map of headers.
        for (final Map.Entry<String, Optional<String>> headerEntry : mHeaders.entrySet()) {
            final Optional<String> headerVal = headerEntry.getValue();
            if (headerVal.isPresent()) {
                builder.setHeader(headerEntry.getKey(), headerVal.get());
            } else {
                builder.removeHeader(headerEntry.getKey());
            }
        }
    }

    /**
     * Policies are created anew on each build from the current config values; request-level
     * retries are bounded by attempt count and total duration and spaced by an exponential backoff
     * with a fixed 2.0 argument, while network-level retries use NETWORK_RETRY_SET with three
     * config timeouts.
     */
    private void configureStrategies(final Request.Builder<T> builder) {
        // Configure request retry strategy
        final ResponseRetryPolicy responseRetryPolicy = new ResponseRetryPolicy(
                mHttpClientConfig.getMaxRequestRetryAttempts(),
                mHttpClientConfig.getMaxRequestRetryDuration());

        final ExponentialBackoffPolicy exponentialBackoffPolicy = new ExponentialBackoffPolicy(
                mHttpClientConfig.getBaseRequestRetryIntervalBackoff(),
                2.0,
                mHttpClientConfig.getRequestRetryJitterBackoff());

        final RequestStrategy requestStrategy = RequestStrategy.builder()
                .setRetryPolicy(responseRetryPolicy)
                .setBackoffPolicy(exponentialBackoffPolicy)
                .build();
        builder.setRequestStrategy(requestStrategy);

        // Configure network-level retry and timeout strategy
        final SimpleRetryPolicy simpleRetryPolicy = new SimpleRetryPolicy(
                NETWORK_RETRY_SET);
        final SimpleTimeoutPolicy simpleTimeoutPolicy = new SimpleTimeoutPolicy(
                mHttpClientConfig.getConnectivityTimeout(),
                mHttpClientConfig.getConnectionTimeout(),
                mHttpClientConfig.getSocketTimeout());

        final NetworkStrategy networkStrategy = NetworkStrategy.builder()
                .setRetryPolicy(simpleRetryPolicy)
                .setTimeoutPolicy(simpleTimeoutPolicy)
                .build();
        builder.setNetworkStrategy(networkStrategy);
    }

    /**
     * Provides toString() output which excludes request body information and obfuscates sensitive
     * data from the URL.
     */
    private static class SanitizedLogOutput implements Request.LogOutputFormatter {
        @Override
        public String toString(final Request<?> request) {
            // Only a marker is logged for the body, never its contents, since bodies may hold
            // tokens or payment data.
            final String bodySuffix = request.getBody() != null ? " w/ body" : "";
            return String.format("%s[%s %s%s]",
                    request.toSimpleString(),
                    request.getMethod(),
                    DLog.sanitize_avod_message(request.getUrl().toString()), // Prevent logging of PII from URL
                    bodySuffix);
        }
    }

    /**
     * Turns a raw HttpResponse into T, rejecting responses the parser should never see.
     */
    private static class ResponseHandler<T> implements HttpResponse.Handler<T> {
        private final Parser<T> mParser;

        public ResponseHandler(@Nonnull final Parser<T> parser) {
            mParser = Preconditions.checkNotNull(parser, "parser == null");
        }

        @Override
        public T process(final HttpResponse response) throws Exception {
            final int statusCode = response.getResponseCode();
            // Any code other than exactly 200, including other 2xx codes such as 204, throws
            // HttpStatusCodeException carrying the status code.
            if (statusCode != 200) {
                throw new HttpStatusCodeException(
                        String.format("Invalid response: %s %s",
                                statusCode,
                                response.getResponseMessage()),
                        statusCode);
            }

            final byte[] body = response.getBody();

            // Only a null body is rejected; an empty byte array is still handed to the parser.
            if (body == null) {
                throw new MissingResponseBodyException("No response body");
            }

            // Any exception thrown by the parser propagates out of process unchanged.
            return mParser.parse(response.getHeaders(), body);
        }
    }

    /**
     * Lazily creates the connectivity event listener attached to ATV requests.
     */
    private static class LazyLoad {
        /**
         * Holder class: the JVM initializes LazyLoad on its first access in build, so the listener
         * is created at the first build rather than when ATVRequestBuilder loads, and one instance
         * is shared by all requests.
         */
        private static final EventListener CONNECTIVITY_LISTENER = new LimitedConnectivityEventListener();
    }

    /**
     * Parser for the body of a successful HTTP response.
     * Works in conjunction with {@link ResponseHandler} to parse a {@link HttpResponse}.
     */
    public interface Parser<T> {
        /**
         * Called only after a 200 status and a non-null body; implementations may throw to signal
         * a parse failure.
         */
        T parse(@Nonnull final Headers headers, @Nonnull final byte[] body) throws Exception;
    }

}
