/*
 * Purchase chain stage that shows a confirm dialog when the context asks for confirmation and lets
 * the user's choice drive the chain; otherwise it calls next immediately. The dialog message is
 * assembled on the calling thread from a localized prompt, a blank line and the purchase option
 * text from TitleUtils. The dialog is then built and shown on the UI thread. Its accept and close
 * buttons use the nested action helpers, which call next or cancel on the transition and then
 * dismiss the dialog.
 */
package com.amazon.avod.actionchain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.TitleUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Asks the user to confirm the purchase when the purchase context requires a confirmation.
 */
public class PurchaseConfirmationStage extends Stage<PurchaseChainContext> {

    private final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;
    private final TitleUtils mTitleUtils;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;

    public PurchaseConfirmationStage(@Nonnull final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
            @Nonnull final TitleUtils titleUtils) {
        mPurchaseDialogBuilderFactory = Preconditions.checkNotNull(purchaseDialogBuilderFactory, "PurchaseDialogBuilderFactory cannot be null");
        mTitleUtils = Preconditions.checkNotNull(titleUtils, "TitleUtils cannot be null");
        // Created here rather than passed in: one formatter per stage instance, handed to every
        // dialog builder this stage creates.
        mMarketplaceAwarePriceFormatter = new MarketplaceAwarePriceFormatter();
    }

    @Override
    public void enterStage(final PurchaseChainContext stageData, final StageTransition transition) {
        if (stageData.alwaysAskForConfirmation()) {
            checkConfirmationConditions(stageData, transition);
        } else {
            transition.next("don't need to bring up a confirmation");
        }
    }

    /**
     * Does not itself call next or cancel; the chain only advances when one of the dialog actions
     * fires.
     */
    private void checkConfirmationConditions(final PurchaseChainContext stageData, final StageTransition transition) {
        final Activity activity = stageData.getActivity();
        final Resources res = activity.getResources();

        // With prompt P and option text O, the message becomes P, two newlines, then O.
        final StringBuilder messageText = new StringBuilder();
        messageText.append(res.getString(R.string.confirm_purchase_text));
        messageText.append("\n\n");
        messageText.append(getConfirmPurchaseText(stageData));


        final DialogClickAction acceptAction = PurchaseConfirmationActions.createAcceptAction(transition);
        final DialogClickAction closeAction = PurchaseConfirmationActions.createCancelAction(transition);
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // Resources and the message are captured on the calling thread; only building and
                // showing the dialog run on the UI thread.
                mPurchaseDialogBuilderFactory.newBuilder(activity, mMarketplaceAwarePriceFormatter)
                .setTitle(res.getString(R.string.confirm_purchase))
                .setMessage(messageText.toString())
                .setAcceptAction(acceptAction)
                .setCloseAction(closeAction)
                .setCloseButtonText(res.getString(R.string.cancel))
                .create()
                .show();
            }
        });
    }

    private String getConfirmPurchaseText(final PurchaseChainContext stageData) {
        return mTitleUtils.getPurchaseOptionDisplayText(stageData.getContentOffer(),
                                                        stageData.getEpisodeNumber(),
                                                        true);
    }

    @Override
    public String toString() {
        return "PurchaseConfirmation";
    }


    /**
     * Builds dialog actions whose status strings are fixed constants, so confirm and cancel always
     * report the same message to the transition.
     */
    private static class PurchaseConfirmationActions {
        private static final String CANCEL_MESSAGE = "user cancelled purchase";
        private static final String CONFIRMATION_MESSAGE = "user confirmed purchase";

        public static DialogClickAction createAcceptAction(@Nonnull final StageTransition transition) {
            Preconditions.checkNotNull(transition, "Transition cannot be null");

            return new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    // The order is next, then dismiss; if next throws, dismiss is not reached and
                    // the dialog stays open.
                    transition.next(CONFIRMATION_MESSAGE);
                    dialog.dismiss();
                }
            };
        }

        public static DialogClickAction createCancelAction(@Nonnull final StageTransition transition) {
            Preconditions.checkNotNull(transition, "Transition cannot be null");

            return new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    // Mirrors the accept action but calls cancel, ending the chain with the fixed
                    // cancel message before dismissing.
                    transition.cancel(CANCEL_MESSAGE);
                    dialog.dismiss();
                }
            };
        }
    }
}
