/*
 * Creates purchase dialogs that list content offers. It takes a PurchaseDialogBuilder from an
 * injected PurchaseDialogBuilderFactory, sets the title, offer items, close text and close action,
 * and then creates the AlertDialog. The protected getDialogBuilder is the shared hook that
 * subclasses reuse, as EdPurchaseDialogFactory does to build the same dialog without a title.
 */
package com.amazon.avod.playbackclient.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.PurchaseDialogBuilder;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Creates purchase dialogs listing content offers.
 */
public class PurchaseDialogFactory {

    /**
     * Source of every builder this class hands out; it is non-null after construction.
     */
    private final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;

    /**
     * Creates a PurchaseDialogFactory with default dependencies.
     */
    public PurchaseDialogFactory() {
        this(PurchaseDialogBuilderFactory.getInstance());
    }

    /**
     * Fails fast on a null factory, so getDialogBuilder never has to check.
     */
    @VisibleForTesting
    PurchaseDialogFactory(@Nonnull final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory) {
        mPurchaseDialogBuilderFactory =
                Preconditions.checkNotNull(purchaseDialogBuilderFactory, "PurchaseDialogBuilderFactory cannot be null");
    }

    public AlertDialog createContentOffersDialog(
            final Activity activity,
            final String dialogTitle,
            final String closeButtonText,
            final DialogClickAction cancelAction,
            final ImmutableList<ContentOfferDialogOption> titleOptionList) {
        // Each call takes a fresh builder, so dialogs never share builder state. The offer list is
        // added in its given order between the title and the close button settings.
        return getDialogBuilder(activity)
                .setTitle(dialogTitle)
                .addListItems(titleOptionList)
                .setCloseButtonText(closeButtonText)
                .setCloseAction(cancelAction)
                .create();
    }

    /**
     * Subclasses build their own variants on top of this, so its result must be a new,
     * unconfigured builder for the given activity.
     */
    protected PurchaseDialogBuilder getDialogBuilder(final Activity activity) {
        return mPurchaseDialogBuilderFactory.newBuilder(activity);
    }
}
