package com.amazon.avod.http.service;

import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builder object to hold parameters provided when sending an HTTP request via an
 * HttpServiceClient.
 */
public class HttpServiceClientRequestBuilder {

    /**
     * Repeated withHeader calls for the same name keep only the last value. Copied in build, so
     * later changes to the builder do not reach requests already built.
     */
    private Map<String, Optional<String>> mHeaders;
    private String mStringEntity;
    /**
     * Stays null until withRequestParameters is called, and build passes that null through.
     */
    private ImmutableMap<String, String> mRequestParameters;
    private String mAdditionalQueryArgs;
    private String mCacheIndependentArgs;
    private Optional<String> mCustomerIdOverride;

    private HttpServiceClientRequestBuilder() {
        mHeaders = Maps.newHashMap();
        mCustomerIdOverride = Optional.absent();
    }

    /**
     * Creates a new builder of <code>HttpServiceClientRequest</code> instances.
     *
     * @return a new builder for this type.
     */
    public static HttpServiceClientRequestBuilder newBuilder() {
        return new HttpServiceClientRequestBuilder();
    }

    /**
     * Sets the request parameters for the URL.
     * @param requestParameters a map of query parameters, keyed by parameter name.
     * @return HttpServiceClientRequestBuilder instance
     */
    public HttpServiceClientRequestBuilder withRequestParameters(final Map<String, String> requestParameters) {
        try {
            // copyOf throws NullPointerException on a null key or value.
            mRequestParameters = ImmutableMap.copyOf(requestParameters);
        } catch (final NullPointerException e) {
            // ImmutableMap rejects null values, so drop them and retry
            DLog.warn("Received null parameters in http request");
            // Removes entries from the caller's own map, which must therefore support removal.
            // Only null values are removed, so a null key still makes the second copyOf throw.
            final Map<String, String> cleanedRequestParameters = removeNullValues(requestParameters);
            mRequestParameters = ImmutableMap.copyOf(cleanedRequestParameters);
        }

        return this;
    }

    /**
     * Sets a comma separated metadata String to accompany the request.
     * This metadata will not affect the outcome of the request, but serve as metadata of the type of request.
     *
     * @return HttpServiceClientRequestBuilder instance
     */
    public HttpServiceClientRequestBuilder withCacheIndependentArgs(final String cacheIndependentArgs) {
        mCacheIndependentArgs = cacheIndependentArgs;
        return this;
    }

    /**
     * Sets an additional argument string to be appended on the query string of the request URL.
     * @param additionalQueryArgs query string to be appended to the request URL, after a ?
     * @return HttpServiceClientRequestBuilder instance
     */
    public HttpServiceClientRequestBuilder withAdditionalQueryArgs(final String additionalQueryArgs) {
        mAdditionalQueryArgs = additionalQueryArgs;
        return this;
    }

    /**
     * @deprecated Use withHeader(String name, String value) instead.
     *
     * Sets a map of headers to be set on the HTTP request.
     * @param headers key-value pairs for Header-name/value pairs.
     * @return HttpServiceClientRequestBuilder instance
     */
    @Deprecated
    public HttpServiceClientRequestBuilder withHeaders(final Map<String, String> headers) {
        // Each entry goes through withHeader. A null value becomes an absent header, a null key
        // throws, and entries merge with headers already set.
        for (final Map.Entry<String, String> mapEntry : headers.entrySet()) {
            withHeader(mapEntry.getKey(), mapEntry.getValue());
        }
        return this;
    }

    /**
     * Sets a header to be set on the HTTP request.
     * @param name The name of the header to be set
     * @param value The value of the header to be set
     * @return HttpServiceClientRequestBuilder
     */
    public HttpServiceClientRequestBuilder withHeader(@Nonnull final String name, @Nullable final String value) {

        Preconditions.checkNotNull(name);

        // Wrapped because ImmutableMap.copyOf in build rejects null values. Absent stands for a
        // header given with a null value.
        mHeaders.put(name, Optional.fromNullable(value));
        return this;
    }

    /**
     * Sets the request entity represented as a string.
     * @param stringEntity unparsed request entity to be sent in the HTTP request body.
     * @return HttpServiceClientRequestBuilder instance
     */
    public HttpServiceClientRequestBuilder withStringEntity(final String stringEntity) {
        mStringEntity = stringEntity;
        return this;
    }

    /**
     * Sets the request specific customerIdOverride value.
     * If present, this will override the customer id associated with the directed id used to authenticate the request.
     *
     * @param customerIdOverride what to override the customer id value with, or null if this should not be overriden
     * @return HttpServiceClientRequestBuilder instance
     */
    public HttpServiceClientRequestBuilder withCustomerIdOverride(@Nullable final String customerIdOverride) {
        mCustomerIdOverride = Optional.fromNullable(customerIdOverride);
        return this;
    }

    /**
     * Builds the HttpServiceClientRequest object to be transmitted from the builder.
     * @return an immutable HttpServiceClientRequest instance specifying parameters provided
     * by the builder.
     */
    public HttpServiceClientRequest build() {
        // Copying the headers keeps the built request immutable even if the builder is reused.
        // Request parameters are already immutable and are shared as-is.
        return new HttpServiceClientRequest(mRequestParameters, mAdditionalQueryArgs, mCacheIndependentArgs,
                ImmutableMap.copyOf(mHeaders), mStringEntity, mCustomerIdOverride);
    }

    /**
     * Mutates the given map in place and returns that same instance.
     */
    private Map<String, String> removeNullValues(final Map<String, String> parameters) {
        final Iterator<Map.Entry<String, String>> parametersIterator = parameters.entrySet().iterator();
        while(parametersIterator.hasNext()) {
            final Map.Entry<String, String> entry = parametersIterator.next();
            if (entry.getValue() == null) {
                parametersIterator.remove();
            }
        }
        return parameters;
    }
}
