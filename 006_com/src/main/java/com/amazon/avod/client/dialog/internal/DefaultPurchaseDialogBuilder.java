/*
 * Builds a purchase dialog from a layout supplied by a PurchaseDialogResourceProvider, showing a
 * button for each content offer plus optional accept and close buttons. Setters store texts,
 * actions and cancelability, and addListItems sorts offer options into one subscription option and
 * sets of rental and purchase options. create inflates the layout and finds each offer's button by
 * the id the provider maps that offer to, then fills it in and makes it visible. It also picks an
 * offer message from the kinds of offers present, and wires the accept and close buttons only when
 * their actions were set. Every offer button click goes through Clickstream and passes the created
 * dialog to the option's action.
 */
package com.amazon.avod.client.dialog.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.ContentOfferDialogOption;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.PurchaseDialogBuilder;
import com.amazon.avod.client.dialog.PurchaseDialogResourceProvider;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.PurchasableOffer;
import com.amazon.avod.core.purchase.RentableOffer;
import com.amazon.avod.core.purchase.SubscribableOffer;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the Purchase Dialog.
 */
public class DefaultPurchaseDialogBuilder implements PurchaseDialogBuilder {
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final PurchaseDialogResourceProvider mPurchaseDialogResourceProvider;
    private final Activity mActivity;

    /**
     * Any of these text and action fields may stay null. create then skips the related part or
     * uses a provider default string.
     */
    private String mTitleText;
    private String mMessageText;
    private String mAcceptText;
    private DialogClickAction mAcceptAction;
    private String mCancelText;
    private DialogClickAction mCancelAction;
    private ContentOfferDialogOption mSubscribableOption;
    /**
     * Replaced as a whole on each addListItems call, unlike mSubscribableOption, which keeps its
     * first value.
     */
    private ImmutableSet<ContentOfferDialogOption> mRentableOptions;
    private ImmutableSet<ContentOfferDialogOption> mPurchasableOptions;
    /**
     * Defaults to true, so back press and outside touch cancel the dialog unless
     * setCancelable(false) is called.
     */
    private boolean mCancelable = true;

    /**
     * Runs on back press or outside touch. With no close action set it falls back to
     * DialogClickAction.DISMISS_ACTION, so a cancel always runs some action.
     */
    private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface dialog) {
            final DialogClickAction action = (mCancelAction != null) ? mCancelAction : DialogClickAction.DISMISS_ACTION;
            action.executeAction(dialog);
        }
    };

    /**
     * Instantiates an instance of the {@code DefaultPurchaseDialogBuilder}.
     * @param activity To provide the context. Cannot be {@code null}.
     */
    public DefaultPurchaseDialogBuilder(@Nonnull final Activity activity,
                                        @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                        @Nonnull final PurchaseDialogResourceProvider purchaseDialogResourceProvider) {

        // Preconditions.checkNotNull throws a NullPointerException with the given message, so a
        // null argument fails here rather than later in create.
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mMarketplaceAwarePriceFormatter = Preconditions.checkNotNull(marketplaceAwarePriceFormatter, "MarketplaceAwarePriceFormatter cannot be null");
        mPurchaseDialogResourceProvider = Preconditions.checkNotNull(purchaseDialogResourceProvider, "PurchaseDialogResourceProvider cannot be null");
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setTitle(@Nonnull final String titleText) {
        mTitleText = Preconditions.checkNotNull(titleText);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setMessage(@Nonnull final String messageText) {
        mMessageText = Preconditions.checkNotNull(messageText);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setAcceptButtonText(@Nonnull final String acceptText) {
        mAcceptText = Preconditions.checkNotNull(acceptText);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setCloseButtonText(@Nonnull final String cancelText) {
        mCancelText = Preconditions.checkNotNull(cancelText);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setAcceptAction(@Nonnull final DialogClickAction acceptAction) {
        mAcceptAction = Preconditions.checkNotNull(acceptAction);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setCloseAction(@Nonnull final DialogClickAction cancelAction) {
        mCancelAction = Preconditions.checkNotNull(cancelAction);
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder setCancelable(final boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    @Override
    @Nonnull
    public PurchaseDialogBuilder addListItems(@Nonnull final ImmutableList<ContentOfferDialogOption> options) {
        // Preconditions.checkArgument turns a null list into an IllegalArgumentException.
        Preconditions.checkArgument(options != null);

        final ImmutableSet.Builder<ContentOfferDialogOption> rentalOptionBuilder = ImmutableSet.builder();
        final ImmutableSet.Builder<ContentOfferDialogOption> purchaseOptionBuilder = ImmutableSet.builder();
        for (final ContentOfferDialogOption option : options) {
            final ContentOffer offer = option.getContentOffer();
            // The order of the instanceof checks decides the bucket for an offer of more than one
            // kind: subscription first, then rental, then purchase.
            if (offer instanceof SubscribableOffer) {
                // Only the first subscribable option across all calls is kept; later ones are
                // dropped without a log.
                if (mSubscribableOption == null) {
                    mSubscribableOption = option;
                }
            } else if (offer instanceof RentableOffer) {
                rentalOptionBuilder.add(option);
            } else if (offer instanceof PurchasableOffer) {
                purchaseOptionBuilder.add(option);
            } else {
                // An offer of no known kind gets no button, only a log line.
                DLog.logf("Unsupported ContentOffer of Type: %s", offer.getOfferType());
            }
        }
        // ImmutableSet keeps insertion order and drops equal duplicates. A second call with no
        // rentals leaves an empty set, clearing rentals added earlier.
        mRentableOptions = rentalOptionBuilder.build();
        mPurchasableOptions = purchaseOptionBuilder.build();

        return this;
    }

    @Override
    @Nonnull
    public AlertDialog create() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(mActivity);
        // Inflated with no parent. It becomes the dialog's view, and all later findViewById
        // lookups and visibility changes act on this single layout.
        final View layout = inflater.inflate(mPurchaseDialogResourceProvider.getLayoutId(), null);

        // The title goes into the provider's title layout rather than the platform title view.
        if (mTitleText != null) {
            final View titleAsDialogView = inflater.inflate(mPurchaseDialogResourceProvider.getTitleLayoutId(), null);
            builder.setCustomTitle(titleAsDialogView);
            final TextView tv = (TextView) titleAsDialogView.findViewById(mPurchaseDialogResourceProvider.getTitleTextViewId());
            tv.setText(mTitleText);
        }

        if (mMessageText != null) {
            builder.setMessage(mMessageText);
        }

        // The listener reads mCancelAction when the cancel happens, not when create runs.
        builder.setOnCancelListener(mOnCancelListener);
        builder.setCancelable(mCancelable);

        builder.setView(layout);

        // The dialog is created before any buttons are wired, because each click listener passes
        // this dialog to its action.
        final AlertDialog purchaseDialog = builder.create();

        // The subscription button and its heading are revealed together. The heading's string
        // resource gets the formatter's output for 0 as its format argument.
        if (hasSubscribableOption()) {
            final int buttonId = mPurchaseDialogResourceProvider.getButtonIdForOffer(mSubscribableOption.getContentOffer());
            final Button primeSignupButton = (Button) layout.findViewById(buttonId);
            primeSignupButton.setText(mSubscribableOption.getDisplayText());
            setButtonClickListener(primeSignupButton, purchaseDialog, mSubscribableOption);

            primeSignupButton.setVisibility(View.VISIBLE);

            final int titleViewResId = mPurchaseDialogResourceProvider.getPrimeSignupTitleId();
            final TextView primeSignupTitle = (TextView) layout.findViewById(titleViewResId);
            final String primeSignupTitleText = mActivity.getString(mPurchaseDialogResourceProvider.getPrimeSignupTitleTextId(),
                    mMarketplaceAwarePriceFormatter.formatPrice(0));

            primeSignupTitle.setText(primeSignupTitleText);
            primeSignupTitle.setVisibility(View.VISIBLE);

        }

        // Stays null when there are no rental options. Otherwise it holds the period text of the
        // last rental option in set order; with two rentals, for example, it is the second one's
        // text.
        String rentalPeriodText = null;
        if (hasRentableOptions()) {
            for (final ContentOfferDialogOption option : mRentableOptions) {
                rentalPeriodText = option.getRentalPeriodText();

                // When two options' offers map to the same button id they share that button, and
                // the later option's text and listener win.
                final int buttonId = mPurchaseDialogResourceProvider.getButtonIdForOffer(option.getContentOffer());
                final Button button = (Button) layout.findViewById(buttonId);
                setButtonClickListener(button, purchaseDialog, option);
                button.setText(option.getDisplayText());
                button.setVisibility(View.VISIBLE);
            }
        }

        if (hasPurchasableOptions()) {
            for (final ContentOfferDialogOption option : mPurchasableOptions) {
                final ContentOffer offer = option.getContentOffer();
                final int buttonId = mPurchaseDialogResourceProvider.getButtonIdForOffer(offer);
                final Button button = (Button) layout.findViewById(buttonId);
                setButtonClickListener(button, purchaseDialog, option);
                button.setText(option.getDisplayText());
                button.setVisibility(View.VISIBLE);

                final int buttonLabelId = mPurchaseDialogResourceProvider.getButtonLabelIdForOffer(offer);
                final TextView buttonLabel = (TextView) layout.findViewById(buttonLabelId);
                // The label is optional in the layout. A null lookup skips only the label; the
                // button is still shown.
                if (buttonLabel != null) {
                    buttonLabel.setText(option.getSummaryText());
                    buttonLabel.setVisibility(View.VISIBLE);
                }
            }
        }

        final int offerMessageTitleViewId = mPurchaseDialogResourceProvider.getOfferMessageTitleId();
        final TextView offerMessageTitle = (TextView) layout.findViewById(offerMessageTitleViewId);
        if (offerMessageTitle != null) {
            // Passes which of the three offer kinds are present. A result of -1 means no message
            // for that combination, and the heading stays as laid out.
            final int offerMessageTextId = mPurchaseDialogResourceProvider.getOfferMessageTextId(hasSubscribableOption(), hasRentableOptions(), hasPurchasableOptions());
            if (offerMessageTextId != -1) {
                // rentalPeriodText from the rental loop above fills the format slot of the chosen
                // string.
                offerMessageTitle.setText(String.format(mActivity.getString(offerMessageTextId), rentalPeriodText));
                offerMessageTitle.setVisibility(View.VISIBLE);
            }
        }

        // Accept and close share one helper, and each is configured only when its action was set.
        configureButton(purchaseDialog,
                        layout,
                        mPurchaseDialogResourceProvider.getAcceptButtonId(),
                        mAcceptAction,
                        mAcceptText,
                        mPurchaseDialogResourceProvider.getAcceptButtonTextId());
        configureButton(purchaseDialog,
                        layout,
                        mPurchaseDialogResourceProvider.getCloseButtonId(),
                        mCancelAction,
                        mCancelText,
                        mPurchaseDialogResourceProvider.getCloseButtonTextId());

        // Also set on the dialog itself, in addition to the custom title view filled above.
        if (mTitleText != null) {
            purchaseDialog.setTitle(mTitleText);
        }

        return purchaseDialog;
    }

    private void configureButton(@Nonnull final AlertDialog purchaseDialog,
                                 @Nonnull final View layout,
                                 final int buttonResourceId,
                                 @Nonnull final DialogClickAction action,
                                 @Nullable final String customText,
                                 final int defaultTextResourceId) {
        // With no action, or no view for the id in the layout, the button keeps its layout state
        // and its text and visibility are not touched.
        if (action != null) {
            final Button button = (Button) layout.findViewById(buttonResourceId);
            if (button != null) {
                button.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        action.executeAction(purchaseDialog);
                    }
                }));
                // Custom text is used when given; otherwise the provider's default string resource
                // is used.
                button.setText(customText == null ? mActivity.getString(defaultTextResourceId) : customText);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tags the button with the option's page action and ref marker, then installs a
     * Clickstream-wrapped listener that passes the created dialog to the option's action.
     */
    private void setButtonClickListener(final Button button, final AlertDialog dialog, final ContentOfferDialogOption option) {
        RefMarkerUtils.setPageAction(button, option.getPageAction());
        RefMarkerUtils.setRefMarker(button, option.getRefMarker());
        button.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                option.executeAction(dialog);
            }
        }));
    }

    private boolean hasSubscribableOption() {
        return mSubscribableOption != null;
    }

    private boolean hasRentableOptions() {
        // The field is null until addListItems is first called, so both null and empty count as
        // having no options.
        return mRentableOptions != null && !mRentableOptions.isEmpty();
    }

    private boolean hasPurchasableOptions() {
        return mPurchasableOptions != null && !mPurchasableOptions.isEmpty();
    }
}
