/*
 * Holds the state that every stage of a purchase chain reads: the activity (held weakly), the
 * offer being bought, whether confirmation is always shown, and the episode number. Instances come
 * only from the nested builder. The builder captures the episode number and activity from an item,
 * then builds with one of two confirmation modes. The private constructor rejects activities that
 * cannot check PINs, and it rejects series offers.
 */
package com.amazon.avod.purchase.stagechain;

import android.app.Activity;

import com.amazon.avod.actionchain.PurchasePinCheckStage;
import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Every stage in the PurchaseChain will operate on the same
 * {@link PurchaseChainContext}; this is where everything is stored.
 */
public class PurchaseChainContext implements DialogContext, PurchasePinCheckStage.Data {
    /**
     * Held weakly so the context does not keep the activity alive; getActivity returns null once
     * the activity has been collected.
     */
    private final WeakReference<Activity> mActivityRef;
    private final ContentOffer mContentOffer;
    private final boolean mAlwaysAsk;
    private final int mEpisodeNumber;

    private PurchaseChainContext(@Nonnull final Activity activity, @Nonnull final ContentOffer contentOffer,
            final boolean alwaysAsk, @Nonnegative final int episodeNumber) {
        // This check is what makes the cast in getPinCheckFeature valid for the life of the
        // context.
        Preconditions.checkArgument(activity instanceof PinCheckFeature.PinCheckingActivity, 
                "A PinCheckingActivity is required to properly handle Pin checks for Purchases");
        Preconditions.checkArgument(!ContentType.isSeries(contentOffer.getContentType()), "We do not yet support purchasing Series");
        mActivityRef = new WeakReference<>(activity);
        mContentOffer = contentOffer;
        mAlwaysAsk = alwaysAsk;
        mEpisodeNumber = episodeNumber;
    }
    
    @Override
    public Activity getActivity() {
        return mActivityRef.get();
    }

    public ContentOffer getContentOffer() {
        return mContentOffer;
    }

    public ContentType getContentType() {
        return mContentOffer.getContentType();
    }

    public boolean alwaysAskForConfirmation() {
        return mAlwaysAsk;
    }

    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    /**
     * @return whether the content represented by this context has encodes
     */
    public boolean hasEncodes() {
        return mContentOffer.hasEncodes();
    }

    @Override
    public PinCheckFeature getPinCheckFeature() {
        // The constructor already enforced this type, so the cast cannot fail; the only null case
        // is an activity that has since been collected.
        final PinCheckFeature.PinCheckingActivity activity = (PinCheckFeature.PinCheckingActivity) getActivity();
        if (activity == null) {
            return null;
        } else {
            return activity.getPinCheckFeature();
        }
    }

    @Override
    public boolean shouldBypassPinCheck() {
        // Purchases never skip the PIN check.
        return false;
    }

    /**
     * Builds a {@link PurchaseChainContext}
     */
    @ThreadSafe
    public static class PurchaseChainContextBuilder {
        /**
         * Taken from the item when newBuilder is called; every context built from one builder
         * shares this value and the activity.
         */
        private final int mEpisodeNumber;
        private final Activity mActivity;

        private PurchaseChainContextBuilder(final int episodeNumber, final Activity activity) {
            mEpisodeNumber = episodeNumber;
            mActivity = activity;
        }

        public static PurchaseChainContextBuilder newBuilder(final Item item, final Activity activity) {
            return new PurchaseChainContextBuilder(item.getEpisodeNumber(), activity);
        }

        /**
         * Each call creates a new context from final fields, which is why the builder can be
         * shared across threads; a failed constructor check surfaces here as an
         * IllegalArgumentException.
         */
        private PurchaseChainContext build(final ContentOffer offer, final boolean alwaysConfirm) {
            return new PurchaseChainContext(mActivity, offer, alwaysConfirm, mEpisodeNumber);
        }

        /** Always ask for purchase confirmation before purchasing */
        public PurchaseChainContext buildAlwaysConfirm(final ContentOffer offer) {
            return build(offer, true);
        }

        /** Only ask for purchase confirmation when there is a warning to display */
        public PurchaseChainContext buildWarnOnly(final ContentOffer offer) {
            return build(offer, false);
        }
    }
}
