package com.amazon.avod.util.yvl;

import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.PagedResponse;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One page of the local video library, or the reason it could not be read.
 */
public class YVLPagedResponse extends PagedResponse<PaginatedListContainer<YVLCoverArtTitleModel>> {
    /**
     * Why a page could not be read.
     */
    public enum ErrorType {
        /** The local library has not been synced yet. */
        NOT_READY,
        /** The local database could not be queried. */
        LOCAL_QUERY_FAILED;
    }

    private final ContentType mContentType;
    private final OrderBy mOrderBy;
    private final int mPageSize;
    private final ErrorType mErrorType;

    /**
     * A page that was read.
     */
    public YVLPagedResponse(@Nonnull final ContentType contentType, @Nonnull final OrderBy orderBy,
            final int startIndex, final int pageSize,
            @Nonnull final PaginatedListContainer<YVLCoverArtTitleModel> results) {
        this(contentType, orderBy, startIndex, pageSize, Preconditions.checkNotNull(results, "results"), null);
    }

    /**
     * A page that could not be read.
     */
    public YVLPagedResponse(@Nonnull final ContentType contentType, @Nonnull final OrderBy orderBy,
            final int startIndex, final int pageSize, @Nonnull final ErrorType errorType) {
        this(contentType, orderBy, startIndex, pageSize, PaginatedListContainer.<YVLCoverArtTitleModel>emptyContainer(),
                Preconditions.checkNotNull(errorType, "errorType"));
    }

    private YVLPagedResponse(final ContentType contentType, final OrderBy orderBy, final int startIndex,
            final int pageSize, final PaginatedListContainer<YVLCoverArtTitleModel> results,
            @Nullable final ErrorType errorType) {
        super(startIndex, results);
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mOrderBy = Preconditions.checkNotNull(orderBy, "orderBy");
        mPageSize = pageSize;
        mErrorType = errorType;
    }

    /** @return true if the page could not be read */
    public boolean hasError() {
        return mErrorType != null;
    }

    /** @return why the page could not be read, or null if it was read */
    @Nullable
    public ErrorType getErrorType() {
        return mErrorType;
    }

    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    @Nonnull
    public OrderBy getOrderBy() {
        return mOrderBy;
    }

    public int getPageSize() {
        return mPageSize;
    }
}
