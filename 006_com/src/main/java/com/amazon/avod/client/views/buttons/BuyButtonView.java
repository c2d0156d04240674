package com.amazon.avod.client.views.buttons;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * View for a single format/offerType price button.
 * This view behaves like a labeled button, but with a second page hidden behind it.
 * The "front" shows a price, signifying that the user can touch to buy.
 * The "back" shows a message confirming purchase, where another touch signifies permission to buy.
 * {@link BuyButtonViewToggleGroup} can be used to ensure that only one {@link BuyButtonView} out of a group
 * of them is flipped at any given point in time.
 */
public class BuyButtonView extends LinearLayout {
    /**
     * False shows the price button and true shows the confirmation button. Change it only through
     * resetPurchaseReady, so the visible button and the listener follow every change.
     */
    private boolean mPurchaseReady = false;
    /**
     * Null until setData is called. While it is null, both text getters return null instead of
     * building a label.
     */
    private ContentOffer mTitleOffer = null;
    @Nullable
    private OnPurchaseStateChanged mOnPurchaseStateChanged = null;

    private final ClickListenerFactory mClickListenerFactory;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final AccessibilityManager mAccessibilityManager;

    private final Button mPriceButton;
    private final Button mPurchaseButton;

    /**
     * Constructor taking the {@link AccessibilityManager} directly, so that it can be supplied by tests.
     */
    @VisibleForTesting
    public BuyButtonView(@Nonnull final Context context,
                  @Nonnull final ClickListenerFactory clickListenerFactory, @Nonnull final MarketplaceAwarePriceFormatter priceFormatter,
                  @Nonnull final AccessibilityManager accessibilityManager) {
        super(context);
        this.mClickListenerFactory = clickListenerFactory;
        this.mMarketplaceAwarePriceFormatter = priceFormatter;
        this.mAccessibilityManager = accessibilityManager;

        // Passing true attaches the inflated layout to this view, so the two buttons can be looked
        // up by id right after.
        LayoutInflater.from(context).inflate(R.layout.price_button, this, true);

        this.mPriceButton = (Button)findViewById(R.id.PriceButton);
        this.mPurchaseButton = (Button)findViewById(R.id.PurchaseButton);
    }

    /**
     * Public constructor immediately accessible by the framework.
     */
    public BuyButtonView(@Nonnull final Context context,
                         @Nonnull final ClickListenerFactory clickListenerFactory, @Nonnull final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
        // The accessibility manager comes from the context's system service, which lets the
        // framework create the view without supplying one.
        this(context, clickListenerFactory, marketplaceAwarePriceFormatter, (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE));
    }

    /**
     * Set the state of the view to either view the price of the item, or be able to confirm a purchase.
     */
    private void updateButtonState() {
        // Exactly one of the two buttons is visible at a time. Only the visible button's text is
        // refreshed, so offer or flag changes appear on the next state update.
        if (mPurchaseReady) {
            mPriceButton.setVisibility(View.GONE);
            mPurchaseButton.setVisibility(View.VISIBLE);
            mPurchaseButton.setText(getPurchaseConfirmationText());
        } else {
            mPriceButton.setVisibility(View.VISIBLE);
            mPurchaseButton.setVisibility(View.GONE);
            mPriceButton.setText(getPurchaseDescriptionText());
        }
    }

    /**
     * Get pre-formatted text to confirm the purchase.
     */
    private String getPurchaseConfirmationText() {
        // A null offer yields null text here, because getActionString reads the offer without
        // checking it.
        return mTitleOffer == null ? null : getActionString();
    }

    /**
     * Get pre-formatted text to describe the purchase offer.
     */
    private String getPurchaseDescriptionText() {
        Resources res = getResources();
        // Puts the action string and the formatted offer price into one format resource, in that
        // order.
        return mTitleOffer == null ? null : res.getString(R.string.buy_button_purchase_description_format, getActionString(), mMarketplaceAwarePriceFormatter.formatPrice(mTitleOffer.getPrice()));
    }

    /**
     * Needs a non-null offer. Starts from the rent or buy word, optionally wraps it with an
     * episode or season label, then fills it with an HD or SD word into one of four format
     * strings.
     */
    private String getActionString() {
        Resources res = getResources();
        ContentType contentType = this.mTitleOffer.getContentType();
        ContentOffer.Type offerType = this.mTitleOffer.getOfferType();
        ContentOffer.Format offerFormat = this.mTitleOffer.getOfferFormat();
        String action = offerType.isRental() ? res.getString(R.string.rent) : res.getString(R.string.buy);
        // The content type label is added only when enabled and only for episodes or seasons.
        // Movies never get it.
        if (this.mShowContentType && (ContentType.isEpisode(contentType) || ContentType.isSeason(contentType))) {
            int formatId = offerType.isRental() ? R.string.buy_button_rent_format_with_content_type : R.string.buy_button_buy_format_with_content_type;
            if (ContentType.isEpisode(contentType)) {
                // Uses the last number given to setEpisodeNumber. If it was never set, the field's
                // default of 0 is used.
                String contentTypeActionString = res.getString(R.string.buy_button_content_type_episode, this.mEpisodeNumber);
                action = res.getString(formatId, action, contentTypeActionString);
            } else if (ContentType.isSeason(contentType)) {
                action = res.getString(formatId, action, res.getString(R.string.season));
            }
        }
        String format = offerFormat.isHD() ? res.getString(R.string.hd) : res.getString(R.string.sd);
        // The four cases are HD rental, HD purchase, SD rental and SD purchase.
        int buttonTextFormat = offerFormat.isHD() ? offerType.isRental() ? R.string.buy_button_rent_hd_format : R.string.buy_button_buy_hd_format : offerType.isRental() ? R.string.buy_button_rent_sd_format : R.string.buy_button_buy_sd_format;
        return res.getString(buttonTextFormat, action, format);
    }

    /**
     * Register a listener for when this view is flipped; {@code null} to clear the listener.
     */
    public void setOnPurchaseStateChangedListener(@Nullable final OnPurchaseStateChanged listener) {
        this.mOnPurchaseStateChanged = listener;
    }

    /**
     * Set the offer data in this view.
     */
    public void setData(@Nonnull final ContentOffer titleOffer) {
        this.mTitleOffer = titleOffer;
        // Every new offer returns the view to the price side and notifies the listener, even if
        // the view was already unflipped.
        resetPurchaseReady(false);
    }

    private int mEpisodeNumber;

    public void setEpisodeNumber(final int episodeNumber) {
        this.mEpisodeNumber = episodeNumber;
    }

    private boolean mShowContentType;

    public void shouldShowItemContentType(final boolean showContentType) {
        this.mShowContentType = showContentType;
    }

    /**
     * Set whether or not this view is in a state where tapping on it to confirm purchase is appropriate.
     */
    public void setPurchaseReady(final boolean purchaseReady) {
        // When the state is unchanged, nothing is redrawn and the listener is not notified.
        if (this.mPurchaseReady != purchaseReady) {
            resetPurchaseReady(purchaseReady);
        }
    }

    private void resetPurchaseReady(final boolean purchaseReady) {
        this.mPurchaseReady = purchaseReady;
        updateButtonState();

        // The listener runs after the buttons are updated, so isPurchaseReady already returns the
        // new state when it is called.
        if (this.mOnPurchaseStateChanged != null) {
            this.mOnPurchaseStateChanged.onStateChanged(this);
        }
    }

    /**
     * @return if this view is in a state where tapping on it to confirm purchase is appropriate.
     */
    public boolean isPurchaseReady() {
        return this.mPurchaseReady;
    }

    @Override
    public void setOnClickListener(final OnClickListener clickListener) {
        // Wire the given OnClickListener into the button so that the extra flipping and confirmation logic can surround it.
        final OnClickListener newClickListener = this.mClickListenerFactory.newConnectionAwareOnClickListener(toggler(clickListener));

        // Both buttons share one listener. The toggler uses mPurchaseReady, not which button was
        // tapped, to decide what the tap means.
        this.mPriceButton.setOnClickListener(newClickListener);
        this.mPurchaseButton.setOnClickListener(newClickListener);
    }

    /**
     * Get a new {@link android.view.View.OnClickListener} that takes care of the flipping logic, and only delegates to the {@code clickListener} if the view has already been flipped.
     *
     * @param clickListener The {@link android.view.View.OnClickListener} to use once the view is ready to respond to button presses.
     *
     * @return Wrapper around {@code clickListener} that only delegates to it after the view has been flipped.
     */
    private View.OnClickListener toggler(final View.OnClickListener clickListener) {
        return Clickstream.newOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The first tap only flips the view. The caller's listener runs only on a tap made
                // while the view is already purchase-ready.
                if (!mPurchaseReady) {
                    // If not flipped yet, then flip it and do nothing else.
                    announceTapToConfirmPurchase();
                    // The announcement is sent first. The flip then notifies any listener, such as
                    // a toggle group, which may unflip another button.
                    setPurchaseReady(true);
                } else {
                    // Otherwise this view is ready for purchase, so initiate the purchase with the caller's click listener.
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Announce via talkback that the user must tap again on the button to confirm the rental or purchase.
     */
    private void announceTapToConfirmPurchase() {
        // Nothing is sent when accessibility is off. The offer is read here, so setData must have
        // been called before the first tap.
        if (this.mAccessibilityManager.isEnabled()) {
            int accessibilityDescription;
            if (this.mTitleOffer.getOfferType().isRental()) {
                accessibilityDescription = R.string.description_tap_again_to_confirm_rental;
            } else {
                accessibilityDescription = R.string.description_tap_again_to_confirm_purchase;
            }
            final AccessibilityEvent event = AccessibilityUtils.obtainAccessibilityEvent(this, AccessibilityUtils.TYPE_ANNOUNCEMENT, getResources().getString(accessibilityDescription));
            this.mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        // The listener is also set on both child buttons, because touches that the buttons handle
        // do not reach this container's touch listener.
        super.setOnTouchListener(touchListener);

        this.mPriceButton.setOnTouchListener(touchListener);
        this.mPurchaseButton.setOnTouchListener(touchListener);
    }

    @Override
    public String toString() {
        // Always reports the price button's text, even while the confirmation button is the one
        // shown.
        return String.format("%s for %s", getClass().getSimpleName(), this.mPriceButton.getText());
    }

    /**
     * Callback to let a listener know that this view has changed state.
     */
    @FunctionalInterface
    public interface OnPurchaseStateChanged {

        /**
         * Called by {@link BuyButtonView} when it changes state.
         *
         * @param buyButtonView The view that changed state. Provided mostly for convenience.
         */
        void onStateChanged(@Nonnull BuyButtonView buyButtonView);
    }


    public interface BuyButtonRefMarkerGetter extends PurchaseInitiator.PurchaseOptionRefMarkerGetter {
        /**
         * Get the refmarker for a buy button that the user selected and then pressed again to buy.
         */
        String getPurchaseReadyRefMarker();
    }

}
