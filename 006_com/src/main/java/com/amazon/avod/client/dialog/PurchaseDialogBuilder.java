package com.amazon.avod.client.dialog;

import android.app.AlertDialog;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * The builder interface for {@link AlertDialog} used during Instant Access
 * Flow.
 */
public interface PurchaseDialogBuilder {

    /**
     * Sets Dialog Title for the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setTitle(@Nonnull String title);

    /**
     * Sets Dialog Message for the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setMessage(@Nonnull String message);

    /**
     * Adds Dialog Options to the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder addListItems(@Nonnull ImmutableList<ContentOfferDialogOption> items);

    /**
     * Sets action to be taken when 'Accept'ing the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setAcceptAction(@Nonnull DialogClickAction action);

    /**
     * Sets action to be taken when 'Close'ing the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setCloseAction(@Nonnull DialogClickAction action);

    /**
     * Sets text for the 'Accept' button for the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setAcceptButtonText(@Nonnull String acceptButtonText);

    /**
     * Sets text for the 'Close' button for the {@link AlertDialog}.
     */
    @Nonnull
    PurchaseDialogBuilder setCloseButtonText(@Nonnull String closeButtonText);

    /**
     * Creates the {@link AlertDialog} with all the information provided to this
     * builder.
     */
    @Nonnull
    AlertDialog create();

    /**
     * Sets whether the {@link AlertDialog} is cancelable.
     */
    @Nonnull
    PurchaseDialogBuilder setCancelable(boolean cancelable);
}
