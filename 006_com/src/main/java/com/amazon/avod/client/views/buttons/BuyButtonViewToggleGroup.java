package com.amazon.avod.client.views.buttons;

import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.util.DLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Keeps track of a group of {@link BuyButtonView} instances, and ensures that only one of them can ever be flipped at a time.
 */
@NotThreadSafe
public class BuyButtonViewToggleGroup {
    /**
     * A weak reference, so the group does not keep a flipped button alive. A cleared reference
     * reads as "no button flipped".
     */
    private Reference<BuyButtonView> mToggledOnButtonRef = null;
    /**
     * Cleared before each dispatch and set by the touch listener when a registered button sees
     * ACTION_UP during that dispatch.
     */
    private boolean mRecordedButtonTouchEvent = false;

    /**
     * The {@link BuyButtonView.OnPurchaseStateChanged} instance that's used with each {@link BuyButtonView} we register.
     */
    private final BuyButtonView.OnPurchaseStateChanged mOnPurchaseStateChanged = new BuyButtonView.OnPurchaseStateChanged() {
        private boolean mInProgress = false;

        /**
         * Called whenever a {@link BuyButtonView} in this group changes state.
         *
         * @param view The {@link BuyButtonView} that changed state.
         */
        @Override
        public void onStateChanged(@Nonnull final BuyButtonView view) {
            // Re-entry guard. Unflipping another button inside updateToggle fires this callback
            // again for that button, and the guard drops that nested call.
            if (!this.mInProgress) {
                this.mInProgress = true;
                updateToggle(view);
                this.mInProgress = false;
            }
        }

        /**
         * Update state to reflect single button being flipped.
         *
         * @param view The button that changed state and initiated this update.
         */
        private void updateToggle(final BuyButtonView view) {
            // Get the currently toggled state so we can update the state based on it later.
            final BuyButtonView currentView = getToggledOnButton();

            // Keeps at most one registered button purchase-ready at any time.
            if (view.isPurchaseReady()) {
                // If the button has been flipped, then verify that no other buttons are flipped, and record the new toggled state.
                if (currentView != null && currentView != view) {
                    // If there's currently a different button that is flipped, then unflip it.
                    currentView.setPurchaseReady(false);
                }

                // Always replaces the stored reference, even when it already points at this view.
                mToggledOnButtonRef = new WeakReference<BuyButtonView>(view);
            } else if (view == currentView) {
                // If the button has been unflipped, then obliterate its reference from our internal state.
                mToggledOnButtonRef = null;
            }

            DLog.dev(BuyButtonViewToggleGroup.this);
        }
    };

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mRecordedButtonTouchEvent = true;
            }

            // Returns false so the touch is not consumed and the buttons still receive their
            // clicks.
            return false;
        }
    };

    /**
     * Register a single {@link BuyButtonView} to be controlled by this object.
     *
     * @param buyButton The button to register;
     */
    public void register(@Nonnull final BuyButtonView buyButton) {
        buyButton.setOnPurchaseStateChangedListener(this.mOnPurchaseStateChanged);
        buyButton.setOnTouchListener(this.mOnTouchListener);

        // A button that is already flipped when registered becomes the group's flipped button and
        // unflips any other.
        if (buyButton.isPurchaseReady()) {
            // Ensure that the new button is registered once it's flipped, and apply any existing state to the new button.
            this.mOnPurchaseStateChanged.onStateChanged(buyButton);
        }
    }

    /**
     * {@link #register(BuyButtonView)} all the given {@link BuyButtonView} objects.
     *
     * @param buyButtons The buttons to register.
     */
    public void registerAll(@Nonnull final Collection<? extends BuyButtonView> buyButtons) {
        for (BuyButtonView buyButton : buyButtons) {
            register(buyButton);
        }
    }

    /**
     * To be called before {@link Activity#dispatchTouchEvent(MotionEvent)} is called on any {@link BuyButtonView} in this group.
     * Enables logic that prevents buttons from being unflipped immediately before being flipped.
     *
     * @param motionEvent The {@link MotionEvent} that will be passed into the {@link Activity#dispatchTouchEvent(MotionEvent)} call.
     */
    public void onPreDispatchTouchEvent(final MotionEvent motionEvent) {
        this.mRecordedButtonTouchEvent = false;
    }

    /**
     * To be called after {@link Activity#dispatchTouchEvent(MotionEvent)} is called on any {@link BuyButtonView} in this group.
     *
     * @param motionEvent The {@link MotionEvent} to handle.
     */
    public void onPostDispatchTouchEvent(final MotionEvent motionEvent) {
        // A release that lands on no registered button unflips the current one. Other actions
        // leave the state alone.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !this.mRecordedButtonTouchEvent) {
            // If the touch event wasn't recorded during dispatchTouchEvent, then a button wasn't touched.
            final BuyButtonView currentView = getToggledOnButton();
            if (currentView != null) {
                currentView.setPurchaseReady(false);
            }
            DLog.dev(this);
        }
    }

    /**
     * Get the {@link BuyButtonView} currently in the purchase ready state, if any.
     *
     * @return The purchase ready {@link BuyButtonView} if there is one, {@code null} otherwise.
     */
    private BuyButtonView getToggledOnButton() {
        // Null when nothing is recorded or when the button has been garbage collected.
        return this.mToggledOnButtonRef == null ? null : this.mToggledOnButtonRef.get();
    }

    /**
     * @return String description of this instance.
     */
    @Override
    public String toString() {
        return String.format("ToggleGroup: toggled on = %s; recorded button touch = %b", getToggledOnButton(), this.mRecordedButtonTouchEvent);
    }
}
