/*
 * Submits an order for one asin through the purchase service client and, when submission succeeds,
 * hands the asin to the resolver, which retries until the purchased title shows up as owned. The
 * outcome is packaged as a PurchaseResult. The order ID is read from the submit response before
 * the status is checked, so failed results can still carry it. A failed submit maps the response
 * status and exception to an error code, with a special case for accounts without preferences. A
 * failed resolution yields RESOLUTION_FAILED.
 */
package com.amazon.avod.purchase;

import com.amazon.avod.errorhandlers.ErrorCodeUtils;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.PurchaseMarkers;
import com.amazon.avod.service.PurchaseServiceClient;
import com.amazon.avod.util.AVODSynchronousServiceRequest;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/** Single responsibility class for orchestrating the purchase of a film */
public class Purchaser {

    // Hacky way to determine if the user has not set their preferences before
    private static final String NO_PREFS_SET = "CDP.Internal.Dependency.DependencyInvalidRequest";
    /**
     * Both NO_PREFS_SET as the error code and this substring in the exception message must match
     * before NO_PREFS_SET is returned; the code alone falls through to the generic lookup.
     */
    private static final String NO_PREFS_SET_BODY = "does not have any preferences";

    private final PurchaseResolver mPurchaseResolver;
    private final String mPurchasedAsin;
    private final PurchaseServiceClient mPurchaseServiceClient;
    private final String mAivPurchasePin;
    private final String mAivAssociateTag;

    public Purchaser(@Nonnull final PurchaseServiceClient purchaseServiceClient,
                     @Nonnull final PurchaseResolver purchaseResolver,
                     @Nonnull final String asin,
                     @Nullable final String aivPurchasePin,
                     @Nullable final String aivAssociateTag) {
        mPurchaseServiceClient = Preconditions.checkNotNull(purchaseServiceClient);
        mPurchaseResolver = Preconditions.checkNotNull(purchaseResolver);
        mPurchasedAsin = Preconditions.checkNotNull(asin);
        // The pin and associate tag may be null and are passed unchanged to the purchase service
        // client.
        mAivPurchasePin = aivPurchasePin;
        mAivAssociateTag = aivAssociateTag;
    }

    /**
     * Make purchase and build results object
     * @return Object representing the results of a purchase
     */
    public PurchaseResult purchase() {
        Profiler.trigger(PurchaseMarkers.START_PURCHASE);

        final AVODSynchronousServiceRequest.ServiceResponse<JSONObject> orderSubmitResponse =
                mPurchaseServiceClient.purchase(mPurchasedAsin, mAivAssociateTag, mAivPurchasePin);

        // Extracted before the status check so that both success and failure results keep any
        // order ID the service returned.
        final String orderId = getOrderId(orderSubmitResponse);

        PurchaseResult purchaseResult = null;
        if (orderSubmitResponse.status == ServiceResponseStatus.SUCCESS) {
            DLog.logf("Purchase order successfully submitted for Asin: %s", mPurchasedAsin);
            final PurchaseResolver.PurchaseResolverResponse response;
            try {
                // Blocks the calling thread, sleeping between retries, until the purchase resolves
                // or the configured timeout, a lost connection, an unknown content type or an
                // interrupt ends the loop.
                response = mPurchaseResolver.resolve(mPurchasedAsin);
            } catch (final PurchaseResolver.PurchaseResolverException ex) {
                DLog.exceptionf(ex, "failed to resolve purchase for asin: %s", mPurchasedAsin);
                Profiler.trigger(PurchaseMarkers.FAILED_RESOLUTION);
                // The order was submitted but ownership could not be confirmed, so this failed
                // result still carries the order ID.
                return PurchaseResult.createFailedResult(orderId, PurchaseErrorTypes.PurchaseErrorCode.RESOLUTION_FAILED);
            }

            DLog.logf("Purchase successfully resolved for Asin: %s", mPurchasedAsin);

            Profiler.trigger(PurchaseMarkers.SUCCESSFUL_PURCHASE);

            // resolve only returns when it has at least one item, and the content type comes from
            // the fetched primary item, so the non-null checks in the factory hold.
            purchaseResult = PurchaseResult.createSuccessfulResult(orderId, response.getContentType(), response.getResolvedItems());
        } else {
            final PurchaseErrorTypes.PurchaseErrorCode errorCode = getErrorCode(orderSubmitResponse.status, orderSubmitResponse.exception);
            Profiler.trigger(PurchaseMarkers.FAILED_SUBMIT);
            purchaseResult = PurchaseResult.createFailedResult(orderId, errorCode);
        }

        return purchaseResult;
    }

    private static String getOrderId(final AVODSynchronousServiceRequest.ServiceResponse<JSONObject> initialSubmitResponse) {
        Preconditions.checkNotNull(initialSubmitResponse, "initialSubmitResponse cannot be null");
        // optString with a null fallback yields null when "orderID" is absent; a response without
        // data also yields null.
        return (initialSubmitResponse.data == null) ? null : initialSubmitResponse.data.optString("orderID", null);
    }

    /**
     * Detects if exception is a no-preferences-set error that can occur on new accounts
     * @param status Purchase response status
     * @param exception (Possible) exception thrown
     * @return Appropriate error code
     */
    private static PurchaseErrorTypes.PurchaseErrorCode getErrorCode(final ServiceResponseStatus status, final Throwable exception) {
        final String errorCode = ErrorCodeUtils.getErrorCode(status, exception);
        if (NO_PREFS_SET.equals(errorCode)) {
            // Ugly hack to detect User Not Set Preferences error type
            String body = exception.getMessage();
            if (body != null && body.contains(NO_PREFS_SET_BODY)) {
                return PurchaseErrorTypes.PurchaseErrorCode.NO_PREFS_SET;
            }
        }
        // All other cases, including a matching code whose message lacks the substring, are mapped
        // by their string code.
        return PurchaseErrorTypes.PurchaseErrorCode.get(errorCode);
    }
}
