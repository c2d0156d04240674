/*
 * Purchase chain stage that shows an HD notice only when the offer is HD, the device cannot play
 * HD and the user has not disabled that notice. In every other case it moves the chain on at once.
 * When the notice is needed, accept and decline actions bound to the transition are built on the
 * calling thread. The dialog is then created and shown on the UI thread, so the chain waits until
 * the user picks an option.
 */
package com.amazon.avod.actionchain;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.purchase.stagechain.PurchaseChainContext;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Checks whether the device supports playback of HD content and if the
 * content being purchased is HD. If the device does not support playback of
 * HD content and the content being purchased is HD then a popup notification
 * that informs the user of this problem is displayed.
 *
 */
public class HDWarningStage extends Stage<PurchaseChainContext> {
    private final UserConfig mUserConfig;
    /**
     * Source of HD capability. The injected constructor takes it from
     * DeviceCapabilityConfig.getInstance(), while the package-private constructor lets tests
     * supply their own.
     */
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final DialogsFactory mDialogsFactory;

    @Inject
    public HDWarningStage(@Nonnull final UserConfig userConfig, @Nonnull final DialogsFactory dialogsFactory) {
        this(userConfig, DeviceCapabilityConfig.getInstance(), dialogsFactory);
    }
    
    @VisibleForTesting
    HDWarningStage(@Nonnull final UserConfig userConfig,
            @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
            @Nonnull final DialogsFactory dialogsFactory) {
        mUserConfig = userConfig;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mDialogsFactory = dialogsFactory;
    }

    @Override
    public void enterStage(@Nonnull final PurchaseChainContext stageData, @Nonnull final StageTransition transition) {
        Preconditions.checkNotNull(stageData, "PurchaseChainContext cannot be null");
        Preconditions.checkNotNull(transition, "StageTransition cannot be null");

        // Each of the three checks below ends the stage with next. Their order only decides which
        // status string is passed, since any one of them is enough to skip the dialog.
        final ContentOffer.Format offerFormat = stageData.getContentOffer().getOfferFormat();

        if (!offerFormat.isHD()) {
            transition.next("content is not HD");
            return;
        }

        if (mDeviceCapabilityConfig.canPlayHD()) {
            transition.next("no need to display HD warning, device can play HD");
            return;
        }

        if (mUserConfig.isSimpleDialogDisabled(UserConfig.Key.HD_NOTICE_PREF)) {
            transition.next("no need to display HD notice, disabled in prefs or device supports HD");
            return;
        }

        final Context context = stageData.getActivity();
        final DialogClickAction acceptAction = DialogStageTransitionFactory.newNextAction(transition, "user accepted purchasing unplayable HD title");
        final DialogClickAction declineAction = DialogStageTransitionFactory.newCancelAction(transition, "user declined to purchase unplayable HD title");
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // Accept calls transition.next and decline calls transition.cancel through
                // DialogStageTransitionFactory. Neither action calls dismiss itself.
                mDialogsFactory.createHDNoticeDialog((Activity) context, acceptAction, declineAction).show();
            }
        });
    }

    @Override
    public String toString() {
        return "HDWarning";
    }
}
