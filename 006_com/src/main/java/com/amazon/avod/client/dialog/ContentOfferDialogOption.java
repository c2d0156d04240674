package com.amazon.avod.client.dialog;

import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.util.actions.Action;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the client with the information it needs to render a purchase option on a dialog.
 */
public class ContentOfferDialogOption implements DialogOption {
    private final ContentOffer mContentOffer;
    private final String mDisplayText;
    private final String mSummaryText;
    private final String mRentalPeriodText;
    private final String mRefmarker;
    private final PageAction mPageAction;
    private final Action<DialogInterface> mAction;

    /**
     * Every argument except rentalPeriodText must be non-null, otherwise the constructor throws
     * NullPointerException.
     */
    public ContentOfferDialogOption(@Nonnull final ContentOffer contentOffer,
                                    @Nonnull final String displayText,
                                    @Nonnull final String summaryText,
                                    @Nullable final String rentalPeriodText,
                                    @Nonnull final String refmarker,
                                    @Nonnull final PageAction pageAction,
                                    @Nonnull final Action<DialogInterface> action) {
        mContentOffer = Preconditions.checkNotNull(contentOffer);
        mDisplayText = Preconditions.checkNotNull(displayText);
        mSummaryText = Preconditions.checkNotNull(summaryText);
        // Null for offers without a rental period.
        mRentalPeriodText = rentalPeriodText;
        mRefmarker = Preconditions.checkNotNull(refmarker);
        mPageAction = Preconditions.checkNotNull(pageAction);
        mAction = Preconditions.checkNotNull(action);
    }

    /**
     * @return the content offer that represents this dialog option.
     */
    @Nonnull
    public ContentOffer getContentOffer() {
        return mContentOffer;
    }

    /**
     * @return the formatted offer display text.
     */
    @Override
    @Nonnull
    public final CharSequence getDisplayText() {
        return mDisplayText;
    }

    /**
     * @return the formatted offer summary text.
     */
    @Nonnull
    public String getSummaryText() {
        return mSummaryText;
    }

    /**
     * @return a formatted, localized date-range String for rental-period duration offers,
     *     null otherwise
     */
    @Nullable
    public String getRentalPeriodText() {
        return mRentalPeriodText;
    }

    /**
     * @return the refmarker for clickstream purposes.
     */
    @Override
    @Nonnull
    public String getRefMarker() {
        return mRefmarker;
    }

    /**
     * @return the {@link PageAction} to utilize for clickstream purposes.
     */
    @Override
    @Nonnull
    public PageAction getPageAction() {
        return mPageAction;
    }

    @Override
    public void executeAction(final DialogInterface dialog) {
        // The dialog is dismissed before the action runs, so the action receives an already
        // dismissed dialog.
        dialog.dismiss();
        this.mAction.perform(dialog);
    }
}
