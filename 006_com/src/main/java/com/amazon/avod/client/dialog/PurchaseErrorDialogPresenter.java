/*
 * Shows a purchase-error dialog for a PurchaseErrorCode. createDialogBuilderForErrorCode builds a
 * custom dialog for CREDIT_CARD_DECLINED and RESOLUTION_FAILED. Each custom dialog has a button
 * that opens the account-management page and a Close button that runs the caller's refresh action.
 * For every other code it returns null, and showDialog falls back to the generic dialog that
 * ErrorCodeHandlerBuilder loads from PurchaseErrorTypes by the code's name.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes.PurchaseErrorCode;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;

/**
 * Class responsible for showing the correct dialog for a given PurchaseErrorCode. If we don't have
 * a special message/action to append to the beginning of the handler's dialog, then there's no
 * reason to make a new one using our DialogBuilder here/i.e. you don't have to add every error
 * code's dialog - just the ones we care about!
 */
public class PurchaseErrorDialogPresenter {

    private final DialogBuilderFactory mDialogBuilderFactory;
    /**
     * Source of the account-management URL that the accept button opens; it comes from the shared
     * instance unless the second constructor supplies one.
     */
    private final MarketplaceConfig mMarketplaceConfig;

    @Inject
    public PurchaseErrorDialogPresenter(final DialogBuilderFactory dialogBuilderFactory) {
        this(dialogBuilderFactory, MarketplaceConfig.getInstance());
    }

    @VisibleForTesting 
    public PurchaseErrorDialogPresenter(final DialogBuilderFactory dialogBuilderFactory, 
            final MarketplaceConfig marketplaceConfig) {
        mDialogBuilderFactory = dialogBuilderFactory;
        mMarketplaceConfig = marketplaceConfig;
    }

    /**
     * Shows the correct dialog based on the PurchaseErrorCode
     * 
     * @param refreshAction The action to perform to refresh the PurchaseActivity state after
     *            handling an error.
     */
    public void showDialog(
            final PurchaseErrorCode errorCode,
            final Activity activity,
            final DialogClickAction refreshAction) {

        // errorCode must be non-null: for any unhandled code this builder is null, and the
        // fallback below then calls errorCode.name().
        DialogBuilder dialogBuilder = createDialogBuilderForErrorCode(errorCode,
                refreshAction,
                activity);
        if (dialogBuilder != null) {
            dialogBuilder.create().show();
        } else {
            // Fallback for codes without a custom dialog, for example any code other than the two
            // handled above; the handler is looked up in PurchaseErrorTypes by the enum constant's
            // name.
            ErrorCodeHandlerBuilder.create(activity).load(PurchaseErrorTypes.class)
                    .build(errorCode.name()).show();
        }
    }

    private DialogBuilder createDialogBuilderForErrorCode(PurchaseErrorCode errorCode,
            DialogClickAction refreshAction, final Activity activity) {
        final String titleText;
        final String messageText;
        final String acceptButtonRefMarker;
        final String cancelButtonRefMarker;

        // Enum constants are compared by identity. Each branch picks the four strings for its
        // dialog, and both branches use the same cancel ref marker.
        if (errorCode == PurchaseErrorCode.CREDIT_CARD_DECLINED) {
            titleText = activity.getString(R.string.dialog_purchase_failed_dup_order_title);
            messageText = activity.getString(R.string.purchase_failed_dup_order);
            acceptButtonRefMarker = activity.getString(R.string.ref_your_account_failed_dup_order);
            cancelButtonRefMarker = activity
                    .getString(R.string.ref_detail_close_on_failed_dup_error);
        } else if (errorCode == PurchaseErrorCode.RESOLUTION_FAILED) {
            titleText = activity.getString(R.string.dialog_purchase_pending_dup_order_title);
            messageText = activity.getString(R.string.purchase_pending_dup_order);
            acceptButtonRefMarker = activity.getString(R.string.ref_your_account_pending_dup_order);
            cancelButtonRefMarker = activity
                    .getString(R.string.ref_detail_close_on_failed_dup_error);
        } else {
            // Null tells showDialog to use the generic handler instead.
            return null;
        }

        final DialogBuilder dialogBuilder = mDialogBuilderFactory.newBuilder(activity);
        // Captures activity so that the click opens the account page from the same activity that
        // showed the dialog.
        final DialogClickAction acceptAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialogInterface) {
                ActivityUtils.launchURIHandlerActivity(activity,
                        mMarketplaceConfig.getManageAccountPageURL());
            }
        };
        // Cancel runs the caller's refreshAction rather than a local action, so closing the dialog
        // also refreshes the purchase state. The builder returned at the end of this chain is the
        // one showDialog creates and shows.
        return dialogBuilder.setTitle(titleText)
                .setMessage(messageText)
                .setAcceptButtonText(R.string.go_to_your_account)
                .setAcceptAction(acceptAction)
                .setAcceptRefMarker(acceptButtonRefMarker)
                .setCancelButtonText(R.string.close)
                .setCancelAction(refreshAction)
                .setCancelRefMarker(cancelButtonRefMarker)
                .setUserMustAcknowledge();
    }
}
