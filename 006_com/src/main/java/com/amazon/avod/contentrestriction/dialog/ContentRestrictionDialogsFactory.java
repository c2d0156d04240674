package com.amazon.avod.contentrestriction.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.contentrestriction.ContentRestrictionRefMarkers;
import com.amazon.avod.contentrestriction.service.ValidatePinURLConfig;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Retrieves instances of content restriction dialogs.
 */
public class ContentRestrictionDialogsFactory {
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final ContentRestrictionRefMarkers mContentRefMarkers;
    private final MarketplaceManager mMarketplaceManager;
    private final ValidatePinURLConfig mValidatePinUrlConfig;

    /**
     * Production constructor that pulls each collaborator from its process-wide singleton.
     */
    public ContentRestrictionDialogsFactory() {
        this(ClickstreamDialogBuilderFactory.getInstance(), ContentRestrictionRefMarkers.getContentRestrictionRefMarkers(),
                Identity.getInstance().getMarketplaceManager(), ValidatePinURLConfig.getInstance());
    }

    /**
     * Lets tests inject collaborators. Each one is null-checked here, so the dialog methods never
     * check them again.
     */
    @VisibleForTesting
    ContentRestrictionDialogsFactory(@Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final ContentRestrictionRefMarkers contentRefMarkers, @Nonnull final MarketplaceManager marketplaceManager,
            @Nonnull final ValidatePinURLConfig validatePinUrlConfig) {
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "DialogBuilderFactory cannot be null");
        mContentRefMarkers = Preconditions.checkNotNull(contentRefMarkers, "ContentRestrictionRefMarkers cannot be null");
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "MarketPlaceManager");
        mValidatePinUrlConfig = Preconditions.checkNotNull(validatePinUrlConfig, "ValidatePinURLConfig");
    }

    /**
     * Instantiate a Dialog to present to the user.  This Dialog is intended to be used by FSK-18 content authentication users to verify their
     * age, or to set up their pin when {@code isAgeVerifyDialog} is false.
     * 
     * @param verifyAction User's action to respond to the dialogs where they choose to continue.
     * @param cancelAction User's action to respond to the times which they preferred not to continue.
     * @return The dialog that will prompt the user to verify their age or set up their pin.
     */
    public AlertDialog createFSK18VerifyDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction verifyAction,
            @Nonnull final DialogClickAction cancelAction, @Nonnull final boolean isAgeVerifyDialog) {
        int titleStringResource;
        int messageStringResource;
        int confirmStringResource;
        String confirmRefMarker;
        String cancelRefMarker;

        // The two modes share the cancel button text. Each mode has its own title, message,
        // confirm text and ref markers, so clickstream can tell a declined age check apart from a
        // declined PIN setup.
        if (isAgeVerifyDialog) {
            titleStringResource = R.string.fsk18_content_verify_dialog_title;
            messageStringResource = R.string.fsk18_content_verify_dialog_message;
            confirmStringResource = R.string.fsk18_content_verify_dialog_button;
            confirmRefMarker = mContentRefMarkers.getVerifyAgeConfirm();
            cancelRefMarker = mContentRefMarkers.getVerifyAgeCancel();
        } else {
            titleStringResource = R.string.fsk18_content_pin_setup_dialog_title;
            messageStringResource = R.string.fsk18_content_pin_setup_dialog_message;
            confirmStringResource = R.string.fsk18_content_pin_setup_dialog_button;
            confirmRefMarker = mContentRefMarkers.getSetupPinConfirm();
            cancelRefMarker = mContentRefMarkers.getSetupPinCancel();
        }

        // Both the accept and cancel ref markers come from the mode chosen above.
        return mDialogBuilderFactory.newBuilder(activity).setTitle(titleStringResource).setMessage(messageStringResource)
                .setAcceptButtonText(confirmStringResource).setCancelButtonText(R.string.fsk18_content_dialog_cancel_button)
                .setAcceptAction(verifyAction).setAcceptRefMarker(confirmRefMarker).setCancelAction(cancelAction).setCancelRefMarker(cancelRefMarker)
                .create();
    }

    /**
     * Instantiate a pin entry dialog to present to the user.  This Dialog is intended to be used by FSK-18 content authentication users to
     * enter their pin to confirm their identity.
     * 
     * @param cancelAction User's action to respond to the dialogs where they preferred not to continue.
     * @return The dialog that will prompt the user to enter their pin.
     */
    public AlertDialog createFSK18PinEntryDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied. The dialog hosts the view.
        View pinEntryView = ProfiledLayoutInflater.from(activity).inflate(R.layout.activity_fskpin_entry, null);

        // Only the cancel button gets an action and a ref marker. The confirm button gets text but
        // no accept action here.
        return mDialogBuilderFactory.newBuilder(activity).setView(pinEntryView).setAcceptButtonText(R.string.fsk18_content_pin_dialog_confirm_button)
                .setCancelButtonText(R.string.fsk18_content_dialog_cancel_button).setCancelAction(cancelAction)
                .setCancelRefMarker(mContentRefMarkers.getPinEntryCancel()).create();
    }

    /**
     * Instantiate a Dialog to present to the user.  This Dialog is intended to be used for content restricted by the server
     * to prevent the user from viewing the content.
     * 
     * @param cancelAction User's action to respond to closing the dialog.
     * @return The dialog that will tell the user the content is restricted.
     */
    public AlertDialog createTitleServerBlockedDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        // Single Close button with no accept action. This shares its cancel ref marker with the
        // KFT stream-blocked dialog, so clickstream cannot tell the two apart.
        return mDialogBuilderFactory.newBuilder(activity).setTitle(R.string.player_error_title).setMessage(R.string.restricted_content_dialog_message)
                .setCancelButtonText(R.string.close).setCancelRefMarker(mContentRefMarkers.getOtherRestrictionCancel()).setCancelAction(cancelAction)
                .create();
    }

    /**
     * Instantiate a Dialog to present to the user.  This Dialog is intended to be used when an FSK-18 title is blocked
     * from streaming.
     * 
     * @param cancelAction User's action to respond to closing the dialog.
     * @return The dialog that will tell the user the title is blocked.
     */
    public AlertDialog createFSK18KFTStreamTitleBlockedDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        // Same shape and cancel ref marker as the server-blocked dialog. Only the message differs.
        return mDialogBuilderFactory.newBuilder(activity).setTitle(R.string.player_error_title).setMessage(R.string.fsk18_content_kft_stream_error)
                .setCancelButtonText(R.string.close).setCancelRefMarker(mContentRefMarkers.getOtherRestrictionCancel()).setCancelAction(cancelAction)
                .create();
    }

    /**
     * Instantiate a Dialog to present to the user.  This Dialog is intended to be used by any content marked as configured by parentally viewing
     * restriction.
     * 
     * @param cancelAction User's action to respond.
     * @return The dialog that will give notice to the user with additional action item to manage viewing restriction.
     */
    public AlertDialog createTitleViewingRestrictionBlockedDialog(@Nonnull final Activity activity, @Nonnull final DialogClickAction cancelAction) {
        // The message embeds the PIN management URL for the cached marketplace. getFullPinUrl
        // throws IllegalStateException if that marketplace is UNKNOWN or UNSUPPORTED, and
        // NullPointerException if it is null.
        String message = activity.getResources().getString(R.string.restricted_content_pc_message,
                mValidatePinUrlConfig.getFullPinUrl(mMarketplaceManager.getMarketplaceFromCache()));
        // Uses the viewing-restriction ref marker rather than the shared other-restriction one.
        return mDialogBuilderFactory.newBuilder(activity).setTitle(R.string.player_error_title).setMessage(message).setCancelButtonText(R.string.close)
                .setCancelRefMarker(mContentRefMarkers.getViewingRestrictionCancel()).setCancelAction(cancelAction).create();
    }
}
