package com.amazon.avod.http;

import android.content.Context;

import com.amazon.avod.http.internal.BearerTokenCache;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.session.SessionManager;
import com.amazon.identity.auth.device.api.AuthenticatedHttpGet;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Factory for RequestBuilders.
 */
public class RequestBuilderFactory {

    /**
     * The trailing space separates the scheme from the token, e.g. "Bearer abc".
     */
    private static final String TOKEN_TYPE = "Bearer ";
    private BearerTokenCache mTokenCache;

    //state to be filled when initializing
    private volatile boolean mIsInitialized = false;
    /**
     * These fields are written only by initialize, before mIsInitialized is set. The volatile
     * write publishes them, so a thread that reads true also sees these values.
     */
    private Context mAppContext;
    private DeviceProperties mDeviceProperties;
    private AccountManager mAccountManager;
    private SessionManager mSessionManager;
    private AuthenticationType mAuthenticationType;

    /**
     * Initializes the RequestBuilderFactory with the dependencies required for building the configurable
     * RequestBuilders created by this class.
     *
     * @param context          The application context.
     * @param deviceProperties The properties used to identify the device.
     * @param authMethod       The authentication method to use.
     * @param accountManager   The account manager used to manage in-process user state.
     * @param sessionManager   The session manager that holds the user's session ID.
     * @param tokenCache       The bearer token cache.
     */
    public void initialize(@Nonnull final Context context,
            @Nonnull final DeviceProperties deviceProperties,
            @Nonnull final AuthenticationType authMethod,
            @Nonnull final AccountManager accountManager,
            @Nonnull final SessionManager sessionManager,
            @Nonnull final BearerTokenCache tokenCache) {

        Profiler.beginTrace("RequestBuilderFactory:initialize", 2);

        // A second call throws IllegalStateException. The flag is set only after every argument
        // passes its null check, so a call that failed can be retried.
        Preconditions.checkState(!mIsInitialized, "RequestBuilderFactory should only be initialized once.");
        mAppContext = Preconditions.checkNotNull(context);
        mDeviceProperties = Preconditions.checkNotNull(deviceProperties);
        mAuthenticationType = Preconditions.checkNotNull(authMethod);
        mAccountManager = Preconditions.checkNotNull(accountManager);
        mSessionManager = Preconditions.checkNotNull(sessionManager);
        mTokenCache = Preconditions.checkNotNull(tokenCache);

        mIsInitialized = true;

        Profiler.endTrace("RequestBuilderFactory:initialize", 2);
    }

    /**
     * Returns a request builder that signs its requests.
     *
     * @param clientVersion The version of the client
     * @param baseUrl       The ServiceClient specifies the base endpoint.
     * @param urlPath       The ServiceClient specifies their endpoint path (e.g. "/path/to/service").
     * @param requestType   Whether this is a request with a POST or GET method
     * @return The request builder.
     */
    public RequestBuilder newRequestBuilder(@Nonnull final String clientVersion,
        @Nonnull final String baseUrl,
        @Nonnull final String urlPath,
        final HttpCallerBuilder.HttpRequestType requestType)
    {
        // Throws IllegalStateException until initialize has completed.
        Preconditions.checkState(mIsInitialized, "RequestBuilderFactory must be initialized prior to use.");

        // Device IDs and the session ID are read once here. A builder keeps the session it was
        // created with, so a new session needs a new builder. Signing happens per request in the
        // overrides below.
        RequestBuilder builder = new RequestBuilderBase(mAppContext,
                mDeviceProperties.getDeviceId(),
                mDeviceProperties.getDeviceTypeId(),
                mSessionManager.getSessionId(),
                baseUrl,
                urlPath,
                clientVersion,
                requestType) {
            /**
             * Return a signed HTTP POST based method.  Based on the authentication type.
             */
            @Override
            protected HttpPost newHttpPost(final String url, final Optional<String> customerIdOverride) {
                Profiler.beginTrace("RequestBuilderFactory:CreateSignedPost", 2);

                final HttpPost post = newSignedPost(url, customerIdOverride);

                Profiler.endTrace("RequestBuilderFactory:CreateSignedPost", 2);
                return post;
            }

            /**
             * Return a signed HTTP GET based method.  Based on the authentication type.
             */
            @Override
            protected HttpGet newHttpGet(final String url, final Optional<String> customerIdOverride) {
                Profiler.beginTrace("RequestBuilderFactory:CreateSignedGet", 2);

                final HttpGet get = newSignedGet(url, customerIdOverride);
                Profiler.endTrace("RequestBuilderFactory:CreateSignedGet", 2);
                return get;
            }
        };

        return builder;
    }

    /**
     * Return a signed HTTP GET based method.
     *
     * Return a {@link HttpGet} signed with an OAuth token if using OAuth. Otherwise, uses the
     * {@link AuthenticatedHttpGet}
     */
    private HttpGet newSignedGet(final String url, @Nonnull final Optional<String> customerId) {
        final HttpGet get;
        // Only OAuth uses customerId. The other authentication types sign for the cached logged-in
        // account and ignore the override.
        if (mAuthenticationType == AuthenticationType.OAuth) {
            get = new HttpGet(url);
            signRequestOAuth(get, customerId);
        } else {
            get = new AuthenticatedHttpGet(url, getAuthenticationMethod());
        }
        return get;
    }

    /**
     * Returns a signed HTTP POST based method. If using OAuth, creates a {@link HttpPost} and
     * signs it with the OAuth token of the given or current customer. Otherwise, uses an
     * {@link AuthenticatedHttpPost}.
     *
     * @param url        The URL string to sign.
     * @return The requested HTTP POST request
     */
    private HttpPost newSignedPost(final String url, @Nonnull final Optional<String> customerId) {

        final HttpPost post;
        if (mAuthenticationType == AuthenticationType.OAuth) {
            post = new HttpPost(url);
            signRequestOAuth(post, customerId);
        } else {
            post = new AuthenticatedHttpPost(url, getAuthenticationMethod());
        }
        return post;
    }

    /**
     * Adds the appropriate HTTP headers to effectively sign the HTTP request using OAuth.
     *
     * @param request    The request to be sent.
     */
    private void signRequestOAuth(@Nonnull final HttpRequestBase request,
            @Nonnull final Optional<String> customerId)
    {
        final String accessToken;
        if (customerId.isPresent()) {
            // If there's a customer ID present we'll use that customer's token.
            accessToken = mTokenCache.getBearerTokenForUser(customerId.get());
        } else {
            accessToken = mTokenCache.getBearerTokenForCurrentUser();
        }

        // With no token, the request goes out without an Authorization header instead of failing
        // here.
        if (accessToken != null) {
            request.addHeader("Authorization", TOKEN_TYPE + accessToken);
        }
    }

    /**
     * @return The AuthenticationMethod to use for requests, for the logged-in account and the
     * requested authentication type.
     */
    private AuthenticationMethod getAuthenticationMethod() {
        Profiler.beginTrace("RequestBuilderFactory:CreateAuthenticationMethod", 3);

        // A new factory is made per request, so the account currently logged in is used each time.
        String account = mAccountManager.getLoggedInAccountIDFromCache();
        final AuthenticationMethodFactory authenticationMethodFactory = new AuthenticationMethodFactory(mAppContext, account);

        final AuthenticationMethod authenticationMethod =
                authenticationMethodFactory.newAuthenticationMethod(mAuthenticationType);

        Profiler.endTrace("RequestBuilderFactory:CreateAuthenticationMethod", 3);

        return authenticationMethod;
    }

    /**
     * Invalidate the underlying token cache.
     */
    public void invalidateTokenCache() {
        // Before initialize there is no cache, so this does nothing.
        if (mIsInitialized) {
            mTokenCache.clearCache();
        }
    }
}
