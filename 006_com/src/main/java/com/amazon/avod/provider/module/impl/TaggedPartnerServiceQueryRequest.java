package com.amazon.avod.provider.module.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link TaggedQueryRequest} for a partner service: a service path and a query. Two requests
 * with the same path and query are equal, so they share a cache entry.
 */
public class TaggedPartnerServiceQueryRequest implements TaggedQueryRequest {

    private final String mUri;
    private final String mQuery;

    /**
     * @param uri   the service path; null for the default browse service.
     * @param query the query string.
     */
    public TaggedPartnerServiceQueryRequest(@Nullable final String uri, @Nonnull final String query) {
        mUri = uri;
        mQuery = query;
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    /**
     * The query alone without a path, else the path followed by the query, e.g. "/list?" and
     * "q=1" give "/list?q=1".
     */
    @Override
    public String getRequestId() {
        return mUri == null ? mQuery : mUri + mQuery;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaggedPartnerServiceQueryRequest)) {
            return false;
        }
        final TaggedPartnerServiceQueryRequest that = (TaggedPartnerServiceQueryRequest) o;
        return Objects.equal(mUri, that.mUri) && Objects.equal(mQuery, that.mQuery);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUri, mQuery);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("uri", mUri).add("query", mQuery).toString();
    }
}
