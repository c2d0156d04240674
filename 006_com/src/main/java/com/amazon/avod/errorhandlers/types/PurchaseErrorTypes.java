package com.amazon.avod.errorhandlers.types;

import static com.amazon.avod.errorhandlers.ErrorType.CANNOT_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.CAN_RETRY;
import static com.amazon.avod.errorhandlers.ErrorType.ErrorDisplayType.DIALOG;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.ErrorType;
import com.amazon.avod.errorhandlers.PostErrorMessageAction;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 *  If a group does not have a error defined here, the handler will ignore it silently.
 *  Refer the use of ErrorTypeGroups in the ErrorCodeHandlerBuilder class for more details
 *  on managing Error handling and adding custom reactions for failures.
 *
 *  Add a Telemetry ref tag for the new error in its ErrorType definition, so that it's easily tracked
 *  via client side metrics logging. Each ref tag is required to be unique, try to keep it informative,
 *  so that its easily understood.
 */
public class PurchaseErrorTypes implements ErrorCodeHandlerBuilder.ErrorCodeTypeGroup {

    @Override
    public List<ErrorType> getErrorTypes(final Activity activity) {
        // Captured by the actions below. Each URL is read when the button is pressed, not when
        // this list is built.
        final MarketplaceConfig marketplaceConfig = MarketplaceConfig.getInstance();

        final List<ErrorType> purchaseErrorTypes = Lists.newLinkedList();

        final int errorTitleResId = R.string.purchase_failed_title;
        final int errorButtonTextResId = R.string.error_ok;

        // One label and one action are shared by the four payment-setting entries below.
        final int invalidPaymentResId = R.string.setup_one_click_settings_now;

        // Anonymous actions hold the Activity for as long as the returned list is kept.
        final PostErrorMessageAction invalidPaymentAction = new PostErrorMessageAction() {
            @Override
            public void doAction() {
                final String url = marketplaceConfig.getOneClickPurchaseSettingUrl();
                ActivityUtils.launchURIHandlerActivity(activity, url);
            }
        };

        final PostErrorMessageAction preferencesAction = new PostErrorMessageAction() {
            @Override
            public void doAction() {
                ActivityUtils.launchURIHandlerActivity(activity, marketplaceConfig.getMarketplaceSpecificPreferencesUrl());
            }
        };

        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.DUPLICATE_ORDER, "err_shop_dup_order",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.purchase_failed_dup_order, errorButtonTextResId));

        // The only purchase entry that offers a retry.
        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.OPTIMISTIC_SEASON_UNSUPPORTED, "err_shop_opt_czen",
                DIALOG, CAN_RETRY, errorTitleResId, R.string.purchase_failed_optimistic, errorButtonTextResId));

        // setSecondaryButton returns the same instance, so the chained result is what the list
        // stores.
        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.INVALID_ACCOUNT_SETTINGS, "err_shop_bad_acct_set",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.invalid_account_settings, errorButtonTextResId)
            .setSecondaryButton(invalidPaymentResId, invalidPaymentAction));

        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.INVALID_GEO_CREDIT_CARD, "err_shop_bad_geo_cc",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.invalid_geo_credit_card, errorButtonTextResId)
            .setSecondaryButton(invalidPaymentResId, invalidPaymentAction));

        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.NO_DEFAULT_BILLING_ADDRESS, "err_shop_no_def_addr",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.no_default_billing_address, errorButtonTextResId)
            .setSecondaryButton(invalidPaymentResId, invalidPaymentAction));

        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.NO_DEFAULT_CC, "err_shop_no_def_cc",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.no_default_cc, errorButtonTextResId)
            .setSecondaryButton(invalidPaymentResId, invalidPaymentAction));

        // Uses the R.string.toc label, paired with the preferences action rather than the payment
        // one.
        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.NO_PREFS_SET, "err_shop_no_prefs_set",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.no_preferences_set, errorButtonTextResId)
            .setSecondaryButton(R.string.toc, preferencesAction));

        // The key "INVALID_GEO_IP" is also registered in DefaultNetworkErrorTypes from
        // ServiceErrorCode, with the same message and a different ref tag.
        purchaseErrorTypes.add(new ErrorType(PurchaseErrorCode.INVALID_GEO_IP, "err_shop_geo_ip",
                DIALOG, CANNOT_RETRY, errorTitleResId, R.string.invalid_geo_ip_purchase, errorButtonTextResId));

        // CREDIT_CARD_DECLINED, RESOLUTION_FAILED and UNKNOWN_ERROR have no entry in this list.
        return purchaseErrorTypes;
    }

    /**
     * Error codes returned by the purchase service and the Java layer.
     */
    public enum PurchaseErrorCode {

        /**
         * This error code lets the client know that during optimistic fulfillment, the caller
         * tried to purchase a TV season whose contents cannot be predicted with precicion
         * during optimistic fulfillment.
         */
        OPTIMISTIC_SEASON_UNSUPPORTED("CDP.Purchase.OptimisticFulfillment.OptimisticSeasonUnsupported"),

        /**
         * Duplicate order.  The item is already owned and cannot be purchased again.
         */
        DUPLICATE_ORDER("CDP.Purchase.DuplicateOrder"),
        /**
         * Account settings are invalid.  A payment method may be missing, invalid, or was declined,
         * or a billing address may be missing or invalid, etc.
         */
        INVALID_ACCOUNT_SETTINGS("CDP.Purchase.InvalidAccountSettings"),

        /**
         * The geo-location of the credit card being used for payment is not compatible with the
         * location of the customer.
         */
        INVALID_GEO_CREDIT_CARD("CDP.Purchase.InvalidAccountSettings.InvalidGeoCreditCard"),

        /**
         * No default credit card is set.
         */
        NO_DEFAULT_CC("CDP.Purchase.InvalidAccountSettings.NoDefaultCC"),

        /**
         * No default billing address is set.
         */
        NO_DEFAULT_BILLING_ADDRESS("CDP.Purchase.InvalidAccountSettings.NoDefaultBillingAddress"),

        /**
         * The geo-location of the Identity Point of Service is not compatible with the content
         * restrictions on this item.
         */
        INVALID_GEO_IP("CDP.Authorization.InvalidGeoIP"),

        // Java layer error codes

        /**
         * The cc was declined.
         */
        CREDIT_CARD_DECLINED("com.amazon.avod.purchase.errors.CREDIT_CARD_DECLINED"),

        /**
         * The user has not provided us with movie ratings preferences. And so they cannot purchase
         * anything
         */
        NO_PREFS_SET("com.amazon.avod.purchase.errors.NO_PREFS_SET"),

        /**
         * AVOD Marketplace Config could not resolve a marketplace id from the current marketplace
         * id
         */
        RESOLUTION_FAILED("com.amazon.avod.purchase.errors.RESOLUTION_FAILED"),

        /**
         * This error occurs when the response from purchase is successful, but the purchaseResult is unknown to us.
         * This should not happen.
         */
        UNKNOWN_ERROR("com.amazon.avod.purchase.errors.UNKNOWN_ERROR");


        /**
         * Filled once during class initialization and never changed afterwards. Every error string
         * is distinct, so no constant overwrites another.
         */
        private final static Map<String, PurchaseErrorCode> mLookup = Maps.newHashMap();
        static {
            // EnumSet.allOf iterates in declaration order; if two strings ever matched, the later
            // constant would win.
            for (PurchaseErrorCode errorCode : EnumSet.allOf(PurchaseErrorCode.class)) {
                mLookup.put(errorCode.getErrorString(), errorCode);
            }
        }

        @Nonnull
        public static PurchaseErrorCode get(@Nonnull final String errorString) {
            Preconditions.checkNotNull(errorString, "errorString cannot be null");

            // Never returns null, and matching is exact and case-sensitive. For example,
            // "CDP.Purchase.DuplicateOrder" gives DUPLICATE_ORDER, while
            // "cdp.purchase.duplicateorder" or "CDP.Purchase" gives UNKNOWN_ERROR.
            return !mLookup.containsKey(errorString) ? UNKNOWN_ERROR : mLookup.get(errorString);
        }

        private final String mErrorString;

        PurchaseErrorCode(final String errorString) {
            this.mErrorString = errorString;
        }

        /**
         * @return The string representation of the RPCStatus used by the KingKongException, mapped
         *         BACK to this enum.
         */
        public String getErrorString() {
            // This is the key used by get(). The ErrorType entries above are keyed by name(), so a
            // raw service string matches them only after get() turns it into a constant.
            return mErrorString;
        }
    }
}
