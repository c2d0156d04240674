package com.amazon.avod.http.service;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Immutable object that describes all parameters that can be sent by an HTTP client.
 */
public class HttpServiceClientRequest {

    /**
     * Null when the builder never had request parameters set.
     */
    private final ImmutableMap<String, String> mRequestParameters;
    private final String mAdditionalQueryArgs;
    private final String mCacheIndependentArgs;
    /**
     * Never null when built through the builder. A header present with an absent value differs
     * from a header not present at all.
     */
    private final ImmutableMap<String, Optional<String>> mHeaders;
    private final String mStringEntity;
    /**
     * Optional.absent() by default when built through the builder, never null there.
     */
    private final Optional<String> mCustomerIdOverride;

    /**
     * Query parameter name/value pairs for the final request URL.
     * @return query parameters map or null if none were provided.
     */
    public Map<String, String> getRequestParameters() {
        return mRequestParameters;
    }

    /**
     * Additional query argument string that may be appended to the final request URL.
     * @return query arguments string or null if no such arguments exist.
     */
    public String getAdditionalQueryArgs() {
        return mAdditionalQueryArgs;
    }

    /**
     * Additional query arguments that will not affect the outcome of the request, but serve as
     * metadata of the type of request.
     *
     * @return Comma separated argument string or null if not provided.
     */
    public String getCacheIndependentArgs() {
        return mCacheIndependentArgs;
    }

    /**
     * HTTP header name/value pairs for the HTTP request. An absent
     * value means the header was provided with a null value.
     * @return optional headers map.
     */
    @Nonnull
    public Map<String, Optional<String>> getHeaders() {
        return mHeaders;
    }

    /**
     * String entity provided in the HTTP request body.
     * @return unparsed string entity.
     */
    public String getStringEntity() {
        return mStringEntity;
    }

    /**
     * The Customer Id to use for this request.  If it's present, it will override the customer id associated
     * with the access token.
     *
     * @return Optional containing the requested override customer id if present
     */
    public Optional<String> getCustomerIdOverride() {
        return mCustomerIdOverride;
    }

    /**
     * Package private constructor. Objects may only be instantiated by helper builder.
     *
     * @param requestParameters URL query parameters
     * @param additionalQueryArgs Additional query arguments string.
     * @param cacheIndependentArgs cache independent request parameters argument
     * @param headers Map of headers to package into the request. To pass a null header, make its value Optional.absent()
     * @param stringEntity Of string entity in the request
     * @param requestSpecificCustomerIdOverride Optional containing the requested override customer id if present
     */
    HttpServiceClientRequest(final ImmutableMap<String, String> requestParameters,
            final String additionalQueryArgs, final String cacheIndependentArgs,
            final ImmutableMap<String, Optional<String>> headers, final String stringEntity,
            final Optional<String> requestSpecificCustomerIdOverride) {
        mRequestParameters = requestParameters;
        mAdditionalQueryArgs = additionalQueryArgs;
        mCacheIndependentArgs = cacheIndependentArgs;
        mHeaders = headers;
        mStringEntity = stringEntity;
        mCustomerIdOverride = requestSpecificCustomerIdOverride;
    }

    /**
     * Get hash code for this object based on the request parameters, additional query args,
     * headers and string entity.
     *
     * @return Integer representing a hash code representation of the current object.
     */
    @Override
    public int hashCode() {
        // Cache-independent args and the customer id override are left out here and in equals.
        // Requests differing only in those compare equal and share a request id. Keep both methods
        // over the same fields.
        return Objects.hashCode(mRequestParameters, mAdditionalQueryArgs, mHeaders, mStringEntity);
    }

    /**
     * Check if the object is equal to another HttpServiceClientRequest. An HttpServiceClientRequest is equal iff it
     * contains the same request parameters, headers, additional query args and string entity.
     *
     * @param object The Object to check against current object.
     * @return Boolean whether the objects are equal to one another.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof HttpServiceClientRequest)) {
            return false;
        }

        final HttpServiceClientRequest otherRequest = (HttpServiceClientRequest) object;

        // Headers compare by Optional value, so a header set to null (absent) is not equal to a
        // missing header.
        return Objects.equal(otherRequest.getRequestParameters(), this.getRequestParameters())
                && Objects.equal(otherRequest.getHeaders(), this.getHeaders())
                && Objects.equal(otherRequest.getAdditionalQueryArgs(), this.getAdditionalQueryArgs())
                && Objects.equal(otherRequest.getStringEntity(), this.getStringEntity());
    }

    /**
     * Derived from hashCode, so equal requests always share an id. Unequal requests can also
     * collide, so the id is not unique.
     */
    public String getRequestId() {
        return String.valueOf(hashCode());
    }
}
