/*
 * Builds the ordered chain of checks run before a purchase: PIN verification, a
 * download-not-enabled warning, an HD warning, purchase confirmation, then sign-in confirmation.
 * The constructor creates each stage once from the injected services. Every call to create appends
 * those same stage instances to a new StageChain, so chains from one factory share stage objects.
 * The fields are typed on a supertype of PurchaseChainContext, so a stage written for a broader
 * data type can still run on this context.
 */
package com.amazon.avod.purchase.stagechain;

import android.content.Context;

import com.amazon.avod.actionchain.DownloadNotEnabledWarningStage;
import com.amazon.avod.actionchain.HDWarningStage;
import com.amazon.avod.actionchain.PurchaseConfirmationStage;
import com.amazon.avod.actionchain.PurchasePinCheckStage;
import com.amazon.avod.actionchain.SignedInStage;
import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageChain;
import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.TitleUtils;

/**
 * A factory for creating a Purchase {@link StageChain}.
 */
public class PurchaseStageChainFactory {
    /**
     * Each stage is built once per factory and reused by every chain that create returns.
     */
    private final Stage<? super PurchaseChainContext> mVerifyPin;
    private final Stage<? super PurchaseChainContext> mCannotDownloadWarning;
    private final Stage<? super PurchaseChainContext> mCheckHD;
    private final Stage<? super PurchaseChainContext> mConfirmSignedIn;
    private final Stage<? super PurchaseChainContext> mPurchaseConfirmation;

    public PurchaseStageChainFactory(final UserConfig userConfig,
            final ParentalControls parentalControls, final FSKControls fskControls,
            final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            final AccountManager accountManager, final DialogsFactory dialogsFactory,
            final PurchaseDialogBuilderFactory purchaseDialogsFactory,
            final Config config, final Context context,
            final MarketplaceAwarePriceFormatter marketPlaceAwarePriceFormatter,
            final RegistrationHelper registrationHelper) {
        // we need to declare the generic type as the super type; the instantiation can be the
        // sub type.
        mVerifyPin = new PurchasePinCheckStage(parentalControls, fskControls,
                getAsinDetailsServiceClient);
        mCannotDownloadWarning = new DownloadNotEnabledWarningStage(dialogsFactory);
        mCheckHD = new HDWarningStage(userConfig, dialogsFactory);
        mConfirmSignedIn = new SignedInStage(accountManager, registrationHelper);
        // TitleUtils comes from its shared instance, unlike the other dependencies, which are
        // passed in.
        mPurchaseConfirmation = new PurchaseConfirmationStage(purchaseDialogsFactory, TitleUtils.getInstance());
    }
    
    /**
     * Constructs the purchase check chain
     * @return the purchase check chain
     */
    public StageChain<PurchaseChainContext> create() {
        // Stages are appended in this fixed sequence: the PIN check comes first, ahead of any
        // warning or confirmation dialog, and the sign-in stage comes last, after purchase
        // confirmation.
        final StageChain<PurchaseChainContext> purchaseCheckChain =
                new StageChain<PurchaseChainContext>()
                .append(mVerifyPin)
                .append(mCannotDownloadWarning)
                .append(mCheckHD)
                .append(mPurchaseConfirmation)
                .append(mConfirmSignedIn);
        return purchaseCheckChain;
    }
}
