package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fluent builder of a ready-made {@link HttpServiceClient} for one service endpoint, for callers
 * that need no client class of their own. It collects the same settings as
 * {@link HttpCallerBuilder} and wraps the built caller in a service client. The response type is
 * fixed by the parser and taken from the target of {@link #build()}.
 */
public final class HttpServiceClientBuilder {

    private String mName;
    private ATVServiceResponseParser<?> mParser;
    private boolean mAggressivePolicy = false;
    private boolean mNoRetryPolicy = false;
    private boolean mNoRetryClient = false;
    private String mUri;
    private HttpCallerBuilder.HttpRequestType mRequestType;
    private Marketplace mMarketplace;

    private HttpServiceClientBuilder() {
    }

    /**
     * @return a new builder; the marketplace is the configured one unless set.
     */
    public static HttpServiceClientBuilder newBuilder() {
        return new HttpServiceClientBuilder();
    }

    public HttpServiceClientBuilder withName(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name, "name");
        return this;
    }

    public HttpServiceClientBuilder withResponseParser(@Nonnull final ATVServiceResponseParser<?> parser) {
        mParser = Preconditions.checkNotNull(parser, "parser");
        return this;
    }

    /**
     * The last of withAggressivePolicy and withNoRetryPolicy called wins.
     */
    public HttpServiceClientBuilder withAggressivePolicy() {
        mAggressivePolicy = true;
        mNoRetryPolicy = false;
        return this;
    }

    public HttpServiceClientBuilder withNoRetryPolicy() {
        mNoRetryPolicy = true;
        mAggressivePolicy = false;
        return this;
    }

    public HttpServiceClientBuilder withNoRetryClient() {
        mNoRetryClient = true;
        return this;
    }

    public HttpServiceClientBuilder withRequestBuilder(@Nonnull final String uri,
            @Nonnull final HttpCallerBuilder.HttpRequestType requestType) {
        mUri = Preconditions.checkNotNull(uri, "uri");
        mRequestType = Preconditions.checkNotNull(requestType, "requestType");
        return this;
    }

    public HttpServiceClientBuilder withMarketplace(@Nullable final Marketplace marketplace) {
        mMarketplace = marketplace;
        return this;
    }

    /**
     * @param <T> the response type, which must be the one the parser produces.
     * @return the service client.
     * @throws IllegalStateException if name, parser or request builder was not set.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpServiceClient<T> build() {
        Preconditions.checkState(mParser != null, "withResponseParser() never called");
        final String name = Preconditions.checkNotNull(mName, "withName() never called");
        final HttpCallerBuilder<T> callerBuilder = ServiceClientSharedComponents.getInstance().<T>newHttpCallerBuilder()
                .withName(name)
                .withResponseParser((ATVServiceResponseParser<T>) mParser)
                .withMarketplace(mMarketplace);
        if (mAggressivePolicy) {
            callerBuilder.withAggressivePolicy();
        } else if (mNoRetryPolicy) {
            callerBuilder.withNoRetryPolicy();
        }
        if (mNoRetryClient) {
            callerBuilder.withNoRetryClient();
        }
        Preconditions.checkState(mUri != null, "withRequestBuilder() never called");
        callerBuilder.withRequestBuilder(mUri, mRequestType);
        final HttpCaller<T> caller = callerBuilder.build();
        return new AbstractServiceClient<T>(caller) {
            @Override
            public String toString() {
                return "HttpServiceClient:" + name;
            }
        };
    }
}
