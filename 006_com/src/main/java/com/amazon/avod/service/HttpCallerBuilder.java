package com.amazon.avod.service;

import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.net.ATVServiceResponseParser;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fluent builder of an {@link HttpCaller} for one service endpoint. Name, response parser and
 * request builder must be set before {@link #build()}; the retry policy and client default to the
 * standard ones.
 *
 * @param <T> the type of the parsed response
 */
public interface HttpCallerBuilder<T> {

    /**
     * HTTP methods a service call can use.
     */
    enum HttpRequestType {
        GET,
        POST
    }

    /**
     * Names the caller in logs and in the network metrics.
     */
    HttpCallerBuilder<T> withName(@Nonnull String name);

    /**
     * Sets the parser of the service's answers, which fixes the response type of the caller.
     */
    <U> HttpCallerBuilder<U> withResponseParser(@Nonnull ATVServiceResponseParser<U> parser);

    /**
     * Repeats failed calls more often and sooner than the standard policy.
     */
    HttpCallerBuilder<T> withAggressivePolicy();

    /**
     * Never repeats a failed call.
     */
    HttpCallerBuilder<T> withNoRetryPolicy();

    /**
     * Uses the HTTP client that does not repeat requests after I/O failures.
     */
    HttpCallerBuilder<T> withNoRetryClient();

    /**
     * Sets the service path (e.g. "catalog/Browse") and the HTTP method.
     */
    HttpCallerBuilder<T> withRequestBuilder(@Nonnull String uri, @Nonnull HttpRequestType requestType);

    /**
     * Sends the calls to the given marketplace's endpoint instead of the configured one.
     */
    HttpCallerBuilder<T> withMarketplace(@Nullable Marketplace marketplace);

    /**
     * @return the caller.
     * @throws IllegalStateException if name, parser or request builder was not set.
     */
    HttpCaller<T> build();
}
