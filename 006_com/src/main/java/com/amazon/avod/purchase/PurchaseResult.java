package com.amazon.avod.purchase;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the results of a purchase.
 */
public class PurchaseResult {
    /**
     * Exactly one of mErrorCode and mContentType is non-null. Failed results carry an error code;
     * successful ones carry a content type and items.
     */
    private final String mOrderId;
    private final PurchaseErrorTypes.PurchaseErrorCode mErrorCode;
    private final ContentType mContentType;
    private final ImmutableList<Item> mResolvedItems;

    /**
     * The order ID is kept on failure too, since resolution can fail after an order was submitted.
     */
    static PurchaseResult createFailedResult(@Nullable final String orderId, @Nonnull final PurchaseErrorTypes.PurchaseErrorCode errorCode) {
        return new PurchaseResult(orderId, errorCode);
    }

    static PurchaseResult createSuccessfulResult(@Nullable final String orderId,
                                                 @Nonnull final ContentType contentType,
                                                 @Nonnull final ImmutableList<Item> resolvedItems) {
        return new PurchaseResult(orderId, contentType, resolvedItems);
    }

    private PurchaseResult(@Nullable final String orderId, @Nonnull final PurchaseErrorTypes.PurchaseErrorCode errorCode) {
        mOrderId = orderId;
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode cannot be null");
        // Failed results always report an empty item list, never null.
        mResolvedItems = ImmutableList.of();
        mContentType = null;
    }

    private PurchaseResult(@Nullable final String orderId,
                           @Nonnull final ContentType contentType,
                           @Nonnull final ImmutableList<Item> resolvedItems) {
        mOrderId = orderId;
        mContentType = Preconditions.checkNotNull(contentType, "ContentType cannot be null");
        mResolvedItems = Preconditions.checkNotNull(resolvedItems, "resolvedItems cannot be null");
        mErrorCode = null;
    }

    /**
     * @return ID of the new order, or null if none was returned
     */
    @Nullable
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * @return Error code if something went wrong, null otherwise
     */
    @Nullable
    public PurchaseErrorTypes.PurchaseErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return The resolved purchase(s), or empty if not yet resolved or failed to resolve
     */
    @Nonnull
    public ImmutableList<Item> getResolvedItems() {
        return mResolvedItems;
    }

    /**
     * @return Type of the resolved purchase, or null if not yet resolved or failed to resolve
     */
    @Nullable
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Success depends only on the absence of an error code.
     */
    public boolean isPurchaseSuccessful() {
        return mErrorCode == null;
    }
}
