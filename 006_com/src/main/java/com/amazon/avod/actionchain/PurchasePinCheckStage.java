/*
 * Purchase chain stage that decides whether buying needs a parental PIN, an FSK PIN, both or
 * neither, then starts the matching PIN activity or moves the chain on. It first refreshes
 * permissions for the offer's ASIN through ContentGuardCoordinator. The coordinator then picks a
 * path: parental-only checks when parental and FSK rules coincide, otherwise server block,
 * external verification or the combined PIN logic. PIN outcomes reach the chain through
 * PurchasePinCheckListener, and the dialog paths cancel when their action fires.
 */
package com.amazon.avod.actionchain;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.playback.contentrestriction.impl.ContentGuardCoordinator;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Handles switching between the Parent Control Pin check and FSK Pin check actions as needed.
 */
public class PurchasePinCheckStage extends Stage<PurchaseChainContext> {
    private final ParentalControls mParentalControls;
    private final FSKControls mFSKControls;
    /**
     * When built with the public constructor, this coordinator shares the same ParentalControls
     * and FSKControls instances passed to the stage.
     */
    private final ContentGuardCoordinator mContentGuardCoordinator;

    public PurchasePinCheckStage(@Nonnull final ParentalControls parentalControls,
            @Nonnull final FSKControls fskControls,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient) {
        // Delegate to final constructor.
        this(parentalControls, fskControls,
                new ContentGuardCoordinator(parentalControls, fskControls, getAsinDetailsServiceClient));
    }

    @VisibleForTesting
    /* package */ PurchasePinCheckStage(@Nonnull final ParentalControls parentalControls,
            @Nonnull final FSKControls fskControls,
            @Nonnull final ContentGuardCoordinator contentGuardCoordinator) {
        mParentalControls = Preconditions.checkNotNull(parentalControls, "ParentalControls cannot be null");
        mFSKControls = Preconditions.checkNotNull(fskControls, "FSKControls cannot be null");

        mContentGuardCoordinator = Preconditions.checkNotNull(contentGuardCoordinator, "ContentGuardCoordinator cannot be null");
    }

    @Override
    public void enterStage(final PurchaseChainContext stageData, final StageTransition transition) {
        final Activity activity = stageData.getActivity();
        final PinCheckFeature pinCheck = stageData.getPinCheckFeature();

        // One listener per entry, reused by every PIN path below, including as the second step of
        // the two-PIN chain.
        final PurchasePinCheckListener pinListener = new PurchasePinCheckListener(transition);

        // No content metadata is passed during purchase; permissions are refreshed by ASIN only.
        mContentGuardCoordinator.refreshPermissionsForItem(Optional.absent(), stageData.getContentOffer().getAsin());

        // When the coordinator reports no difference between parental and FSK rules, only
        // ParentalControls is consulted. The conditions are checked in order, so a bypass wins
        // over a missing PinCheckFeature, and both win over the protection check.
        if (!mContentGuardCoordinator.isParentalDifferentFromFSK()) {
            // Check for parental controls
            if (!mParentalControls.isPinOn()) {
                transition.next("Parental Controls not turned on");
            } else if (stageData.shouldBypassPinCheck()) {
                transition.next("Parental Controls check bypass");
            } else if (pinCheck == null) {
                // A null PinCheckFeature leaves nowhere to attach the listener, so the chain is
                // cancelled rather than starting the PIN activity.
                transition.cancel("Weak reference to activity closed out");
            } else if (mParentalControls.isParentalControlled(RestrictedActionType.PURCHASE)) {
                pinCheck.setPinCheckListener(pinListener);
                mParentalControls.startActivity(activity, RestrictedActionType.PURCHASE);
            } else {
                transition.next("Action not parental protected");
            }
        } else if (mContentGuardCoordinator.isServerBlocked(RestrictedActionType.PURCHASE)) {
            // The dialog is shown on the UI thread. The chain stays paused until the dialog's
            // action cancels it, and this branch never leads to next.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContentGuardCoordinator.showUnavailableDialog(activity, new DialogClickAction() {
                        @Override
                        public void executeAction(DialogInterface dialog) {
                            transition.cancel("Other restriction");
                        }
                    });
                }
            });
        } else if (mContentGuardCoordinator.needsExternalSetup(RestrictedActionType.PURCHASE)) {
            // Same pattern as the server-blocked case: the verification dialog's action only
            // cancels, so a purchase needing external setup cannot continue in this pass.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContentGuardCoordinator.showVerificationDialog(activity,
                            RestrictedActionType.PURCHASE,
                            new DialogClickAction() {
                                @Override
                                public void executeAction(DialogInterface dialog) {
                                    transition.cancel("Verification needed");
                                }
                            });
                }
            });
        } else {
            // The bypass only suppresses the parental PIN. For example,
            // requiresParentalControlsCheck true, bypass true and requiresFSK18PinCheck true leave
            // only the FSK PIN to enter.
            final boolean isParentalPinEntryNeeded = mContentGuardCoordinator.requiresParentalControlsCheck(RestrictedActionType.PURCHASE)
                    && !stageData.shouldBypassPinCheck();
            final boolean isFSKPinEntryNeeded = mContentGuardCoordinator.requiresFSK18PinCheck(RestrictedActionType.PURCHASE);

            // Checked before any branch dereferences pinCheck, so every later branch that uses it
            // has a non-null value.
            if ((isParentalPinEntryNeeded || isFSKPinEntryNeeded) && pinCheck == null) {
                transition.cancel("Weak reference to activity closed out");
            } else if (isParentalPinEntryNeeded && isFSKPinEntryNeeded) {
                // Two-step chain: a temporary listener handles the parental result. On success it
                // swaps in pinListener before launching the FSK activity, so the FSK result alone
                // decides next or cancel.
                pinCheck.setPinCheckListener(new PinCheckFeature.PinCheckListener() {
                    @Override
                    public void onPinCheckSucceeded() {
                        pinCheck.setPinCheckListener(pinListener);
                        mFSKControls.startFSKActivity(activity, RestrictedActionType.PURCHASE, mContentGuardCoordinator.getPinLength(RestrictedActionType.PURCHASE));

                    }

                    @Override
                    public void onPinCheckFailed() {
                        transition.cancel("Pin failed");
                    }
                });

                // The parental activity is launched only after the temporary listener is set, so
                // the FSK step can start only from its success callback.
                mParentalControls.startActivity(activity, RestrictedActionType.PURCHASE);
            } else if (isParentalPinEntryNeeded) {
                pinCheck.setPinCheckListener(pinListener);
                mParentalControls.startActivity(activity, RestrictedActionType.PURCHASE);
            } else if (isFSKPinEntryNeeded) {
                pinCheck.setPinCheckListener(pinListener);
                mFSKControls.startFSKActivity(activity, RestrictedActionType.PURCHASE, mContentGuardCoordinator.getPinLength(RestrictedActionType.PURCHASE));
            } else {
                transition.next("Pin passed");
            }
        }
    }

    @Override
    public String toString() {
        return "PinCheck";
    }

    /**
     * Holds only the transition, so the same instance can be attached to the PinCheckFeature more
     * than once, as the two-step chain does.
     */
    private static class PurchasePinCheckListener implements PinCheckFeature.PinCheckListener {
        private final StageTransition mTransition;

        public PurchasePinCheckListener(@Nonnull final StageTransition transition) {
            mTransition = Preconditions.checkNotNull(transition, "StageTransition cannot be null");
        }

        @Override
        public void onPinCheckSucceeded() {
            mTransition.next("Pin passed");
        }

        @Override
        public void onPinCheckFailed() {
            mTransition.cancel("Pin failed");
        }
    }

    /**
     * Extends DialogContext with the PIN feature and the bypass flag, the same two queries
     * enterStage makes on its context.
     */
    public static interface Data extends DialogContext {
        public PinCheckFeature getPinCheckFeature();
        public boolean shouldBypassPinCheck();
    }
}
