/*
 * Builds the content offers dialog through the inherited getDialogBuilder hook, with the same
 * chain as PurchaseDialogFactory except that no title is set.
 */
package com.amazon.avod.playbackclient.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.google.common.collect.ImmutableList;

/**
 * Variant of {@link PurchaseDialogFactory} whose content offers dialog is created without a title.
 */
public class EdPurchaseDialogFactory extends PurchaseDialogFactory {

    @Override
    public AlertDialog createContentOffersDialog(
            final Activity activity,
            final String dialogTitle,
            final String closeButtonText,
            final DialogClickAction cancelAction,
            final ImmutableList<ContentOfferDialogOption> titleOptionList) {
        // dialogTitle must stay in the signature to override the parent, but it is never passed to
        // the builder, so the dialog shows only the offer list and the close button.
        return getDialogBuilder(activity)
            .addListItems(titleOptionList)
            .setCloseButtonText(closeButtonText)
            .setCloseAction(cancelAction)
            .create();
    }
}
