package com.amazon.avod.client.views.dynamic.home;

import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * Represents a query parameters request for a partner service.
 */
public class PartnerServiceQueryRequest {
    private final String mUri;
    private final String mQuery;
    
    /**
     * @param serviceUri The uri of the partner service.
     * @param queryParams The query parameters need to be sent to the service
     */
    public PartnerServiceQueryRequest(@Nonnull final String serviceUri, @Nonnull final String queryParams) {
        // Nothing is checked here beyond the @Nonnull annotations, so null values are stored as
        // given.
        mUri = serviceUri;
        mQuery = queryParams;
    }

    /**
     * @return The uri of the partner service.
     */
    public String getUri() {
        return mUri;
    }

    /**
     * @return The query parameters of the partner service.
     */
    public String getQueryParams() {
        return mQuery;
    }
   
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal requests hash alike and can
        // serve as map keys.
        return Objects.hashCode(getUri(), getQueryParams());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(final Object thatObject) {
        if (this == thatObject) {
            return true;
        }

        // Also rejects null, because instanceof is false for null.
        if (!(thatObject instanceof PartnerServiceQueryRequest)) {
            return false;
        }

        final PartnerServiceQueryRequest that = (PartnerServiceQueryRequest)thatObject;
        // Objects.equal tolerates null fields, so two requests built with null values still
        // compare equal.
        return Objects.equal(that.getUri(), this.getUri())
                && Objects.equal(that.getQueryParams(), this.getQueryParams());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("[PS Uri: %s, Params: %s]", getUri(), getQueryParams());
    }
}
