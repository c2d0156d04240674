/*
 * Download-chain stage that decides whether restrictions allow a download, then advances or
 * cancels the chain's transition. enterStage refreshes the coordinator's permissions for the
 * context's item and ASIN, then takes one of three paths. It either posts a verification dialog
 * whose click cancels the chain, or starts an FSK PIN activity whose listener advances or cancels,
 * or advances at once. Activities that cannot do PIN checks, and contexts that already carry
 * client download info, skip every check. On the first two paths the transition completes later,
 * after enterStage has returned.
 */
package com.amazon.avod.download.internal;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageTransition;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.playback.contentrestriction.impl.ContentGuardCoordinator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Checks the content restrictions to decide whether an item should be permitted to download.
 */
class ContentRestrictionCheckStage extends Stage<DownloadChainContext> {
    /**
     * Holds the per-item restriction answers, refreshed on each enterStage that gets past the
     * early exit.
     */
    private final ContentGuardCoordinator mContentGuardCoordinator;
    private final FSKControls mFSKControls;

    /**
     * The same FSKControls instance is both kept by the stage and passed into the coordinator it
     * builds.
     */
    @Inject
    public ContentRestrictionCheckStage(
            @Nonnull final ParentalControls parentalControls,
            @Nonnull final FSKControls fskControls,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient) {
        this(fskControls,
             new ContentGuardCoordinator(parentalControls, fskControls, getAsinDetailsClient));
    }

    /**
     * Lets tests supply a prepared coordinator instead of one built from the services.
     */
    @VisibleForTesting
    ContentRestrictionCheckStage(
            @Nonnull final FSKControls fskControls,
            @Nonnull final ContentGuardCoordinator contentGuardCoordinator) {
        mContentGuardCoordinator = Preconditions.checkNotNull(contentGuardCoordinator, "contentGuardCoordinator cannot be null");
        mFSKControls = Preconditions.checkNotNull(fskControls, "fskControls cannot be null");
    }

    @Override
    public void enterStage(final DownloadChainContext stageData, final StageTransition transition) {
        // getActivity returns the weakly held Activity; if it has been collected the result is
        // null, which fails the instanceof test below and so passes the stage.
        final Activity activity = stageData.getActivity();
        // Pass without checks if the activity can't pin-check or the download is already known
        if (!(activity instanceof PinCheckFeature.PinCheckingActivity) || stageData.getClientDownloadInfo() != null) {
            transition.next("Restrictions passed");
            return;
        }
        final PinCheckFeature.PinCheckingActivity pinCheckingActivity = (PinCheckFeature.PinCheckingActivity) activity;
        final PinCheckFeature pinCheckFeature = pinCheckingActivity.getPinCheckFeature();

        // Refresh restrictions for this item
        mContentGuardCoordinator.refreshPermissionsForItem(Optional.fromNullable(stageData.getItem()), stageData.getAsin());
        // Both flags are read after the refresh for this item and ASIN, and both are asked about
        // the DOWNLOAD action.
        final boolean shouldFSKWarn = mContentGuardCoordinator.needsExternalSetup(RestrictedActionType.DOWNLOAD);
        final boolean shouldFSKPinCheck = mContentGuardCoordinator.requiresFSK18PinCheck(RestrictedActionType.DOWNLOAD);

        // When both flags are true the warning wins and no PIN check is started.
        if (shouldFSKWarn) {
            // The dialog is created and shown from a Runnable posted to the UI thread, so the
            // cancel below runs only after a click, well after enterStage has returned.
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    mContentGuardCoordinator.showVerificationDialog(activity, RestrictedActionType.DOWNLOAD, new DialogClickAction() {

                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            // This dialog's action only cancels; no click on it advances the
                            // chain.
                            transition.cancel("Restrictions failed");
                        }
                    });
                }
            });
        } else if (shouldFSKPinCheck) {
            // The listener is set before the FSK activity is started, so the PIN result has a
            // callback that advances or cancels this transition.
            pinCheckFeature.setPinCheckListener(new PinCheckFeature.PinCheckListener() {
                @Override
                public void onPinCheckSucceeded() {
                    transition.next("Restrictions passed");
                }

                @Override
                public void onPinCheckFailed() {
                    transition.cancel("Restrictions failed");
                }
            });

            // The PIN length requested comes from the coordinator for the DOWNLOAD action.
            mFSKControls.startFSKActivity(activity,
                                          RestrictedActionType.DOWNLOAD,
                                          mContentGuardCoordinator.getPinLength(RestrictedActionType.DOWNLOAD));
        } else {
            // Neither a warning nor a PIN check is needed, so the chain moves on at once.
            transition.next("Restrictions passed");
        }
    }

    @Override
    public String toString() {
        return "Content Restriction Check";
    }
}
