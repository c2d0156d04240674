package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.client.dialog.internal.PartialDialogBuilder;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.util.BlackCurtainTimer;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating commonly used dialogs (things that are to prominent to be called Toast, but
 * not
 * prominent enough to be called an Overlay). Abstracting these dialogs here will give a single
 * point of
 * customized that can control the visual style and behavior of super-common dialogs.
 *
 * When writing static classes in general, consider the implications on unit tests. Do you really
 * want to
 * have the instantiation detached from the interface methods? In some cases that may be fine. Just
 * bear
 * when making people either modify the static class or make a completely new one.
 */
@Singleton
public class DialogsFactory {

    private final UserConfig mUserConfig;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final DismissibleDialogBuilderFactory mDismissibleDialogBuilderFactory;
    private final BlackCurtainTimer mBlackCurtainTimer;
    private final MarketplaceConfig mMarketplaceConfig;

    /**
     * Only the timer comes from injection; the other collaborators are taken from their
     * getInstance() singletons.
     */
    @Inject
    public DialogsFactory(final BlackCurtainTimer blackCurtainTimer) {
        this(UserConfig.getInstance(),
                ClickstreamDialogBuilderFactory.getInstance(),
                DismissibleDialogBuilderFactory.getInstance(),
                blackCurtainTimer,
                MarketplaceConfig.getInstance());
    }

    /**
     * Lets tests pass every collaborator in directly instead of relying on the singletons.
     */
    @VisibleForTesting
    DialogsFactory(final UserConfig userConfig,
            final DialogBuilderFactory dialogBuilderFactory,
            final DismissibleDialogBuilderFactory dismissibleDialogBuilderFactory,
            final BlackCurtainTimer blackCurtainTimer,
            final MarketplaceConfig marketplaceConfig) {
        mUserConfig = userConfig;
        mDialogBuilderFactory = dialogBuilderFactory;
        mDismissibleDialogBuilderFactory = dismissibleDialogBuilderFactory;
        mBlackCurtainTimer = blackCurtainTimer;
        mMarketplaceConfig = marketplaceConfig;
    }

    /**
     * Creates a dialog for allowing the user to choose a purchase type (rental or purchase)
     *
     * @param context
     *            for settting the dialog
     * @param dialogTitle
     *            which should describe the content
     * @param cancelClickAction
     *            callback for clicking on the Cancel button.
     * @param purchaseListItems
     *            list of buy/rent options presented to the user.
     */
    public AlertDialog
            createPurchaseOptionsDialog(final Activity context,
                    final String dialogTitle,
                    final DialogClickAction cancelClickAction,
                    final List<DialogOption> purchaseListItems) {
        // The purchase options appear as list items, and the only button is a Close button in the
        // cancel slot that reports the see-more-close ref marker.
        return mDialogBuilderFactory.newBuilder(context)
                .setTitle(dialogTitle)
                .addListItems(purchaseListItems)
                .setCancelButtonText(R.string.close)
                .setCancelRefMarker(R.string.ref_buy_see_more_close)
                .setCancelAction(cancelClickAction)
                .create();
    }

    /**
     * Has a single OK button with no action attached, so pressing it only dismisses the dialog.
     */
    public AlertDialog createPurchaseTimeoutDialog(final Activity context) {
        return mDialogBuilderFactory.newBuilder(context)
                .setTitle(R.string.attention_dialog_title)
                .setMessage(R.string.purchase_timeout_dialog_text)
                .setAcceptButtonText(R.string.ok)
                .create();
    }

    public AlertDialog createContentExpiredDialog(final Activity activity,
            final List<String> contentNames,
            final int expiredLicenseRefMarker,
            final DialogClickAction acceptClickAction) {
        // Each name is quoted on its own line. For example, ["A", "B"] gives "\"A\"\n\"B\"\n".
        final StringBuilder expiredTitles = new StringBuilder();
        for (final String contentName : contentNames) {
            expiredTitles.append(String.format("\"%s\"\n", contentName));
        }

        // Two or more names pick the plural text. One name, or an empty list, picks the singular
        // text.
        final int expiryMessageResource = contentNames.size() > 1 ?
                R.string.rental_items_expired_multiple : R.string.rental_items_expired_single;

        // The chosen string resource must take exactly one %s for the joined title list.
        final String expiryMessage = String.format(activity.getResources().getString(expiryMessageResource),
                expiredTitles.toString());
        // The only button is the cancel slot labelled OK. Because acknowledgement is required, the
        // dialog cannot be dismissed with Back or an outside touch.
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.attention_dialog_title)
                .setMessage(expiryMessage)
                .setCancelButtonText(R.string.error_ok)
                .setCancelAction(acceptClickAction)
                .setCancelRefMarker(expiredLicenseRefMarker)
                .setUserMustAcknowledge()
                .create();
    }

    /**
     * Creates a dialog to confirm purchase for product with given offer.
     *
     * @param context Rendering {@link Context}
     * @param offerDescription Offer description
     * @param positiveClickAction Callback for clicking on the positive button
     * @param negativeClickAction Callback for clicking on the negative button
     * @param pageAction Clickstream
     */
    public AlertDialog createPurchaseConfirmationDialog(final Activity context,
            final String offerDescription,
            final DialogClickAction positiveClickAction,
            final DialogClickAction negativeClickAction,
            final PageAction pageAction) {
        // Produces "<confirm_purchase_text>\n\n<offerDescription>", so the offer sits below a
        // blank line.
        final StringBuilder messageHolder = new StringBuilder();
        messageHolder.append(context.getString(R.string.confirm_purchase_text));
        messageHolder.append("\n\n");
        messageHolder.append(offerDescription);

        // Only the accept button carries the page action; cancel reports just its ref marker.
        return mDialogBuilderFactory.newBuilder(context)
                .setTitle(R.string.confirm_purchase)
                .setMessage(messageHolder)
                .setAcceptButtonText(R.string.confirm)
                .setAcceptRefMarker(R.string.ref_buy_confirm_accept_dialog_option)
                .setAcceptButtonPageAction(pageAction)
                .setAcceptAction(positiveClickAction)
                .setCancelButtonText(R.string.cancel)
                .setCancelRefMarker(R.string.ref_buy_confirm_decline_dialog_option)
                .setCancelAction(negativeClickAction).create();
    }

    /**
     * Creates a dialog for notifying user that that a download of some customer chosent content did
     * not succeed. Additionally this dialog informs the user that either season's or title's
     * download will still continue. Accepting action for this dialog will continue the download
     * process.
     *
     * @param context
     *            is used for getting resources
     * @param type
     *            Used for message content semantic
     * @param acceptAction
     *            Callback when the customer clicks accept button of the dialog
     * @param cancelAction
     *            Callback when the customer clicks cancel button of the dialog
     * @see AlertDialog
     */
    public AlertDialog createDownloadNotEnabledNoticeDialog(final Activity context,
            final ContentType type,
            final DialogClickAction acceptAction,
            final DialogClickAction cancelAction) {

        final int titleResId;
        final int messageResId;

        // Seasons get season-specific wording. Every other content type gets the title wording,
        // including the continue-download text.
        if (ContentType.isSeason(type)) {
            titleResId = R.string.season_unavailable_title;
            messageResId = R.string.season_unavailable_text;
        } else {
            titleResId = R.string.title_unavailable_title;
            messageResId = R.string.title_unavailable_text_continue;
        }

        return mDialogBuilderFactory.newBuilder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setAcceptButtonText(R.string.ok)
                .setAcceptAction(acceptAction)
                .setCancelButtonText(R.string.cancel)
                .setCancelAction(cancelAction)
                .create();
    }

    /**
     * Creates an HD info dialog, which is dismissible forever, with an accept button and a
     * decline button. It can be canceled. After dismissing forever the
     * dismiss state is stored in the user config so it can be restored in another activity, or
     * method.
     */
    public Dialog createHDNoticeDialog(final Activity activity,
            final DialogClickAction acceptButtonClickAction,
            final DialogClickAction cancelButtonClickAction) {
        // The cast is needed because newSimpleBuilder's return type lacks the chained setters used
        // here; it throws ClassCastException if another builder type is returned. The "don't show
        // again" choice is stored under HD_NOTICE_PREF.
        return ((PartialDialogBuilder) mDismissibleDialogBuilderFactory.newSimpleBuilder(activity,
                mUserConfig,
                UserConfig.Key.HD_NOTICE_PREF))
                .setTitle(R.string.hd_notice_title)
                .setMessage(Html.fromHtml(String.format(activity.getString(R.string.hd_notice_text),
                        mMarketplaceConfig.getCompatibleDevicesUrl())))
                .setAcceptButtonText(R.string.ok)
                .setAcceptRefMarker(R.string.ref_buy_warn_hd_accept)
                .setAcceptAction(acceptButtonClickAction)
                .setCancelButtonText(R.string.cancel)
                .setCancelRefMarker(R.string.ref_buy_warn_hd_decline)
                .setCancelAction(cancelButtonClickAction)
                .create();
    }

    /**
     * Acknowledgement is required, so the user must press confirm or cancel; Back and outside
     * touches do not dismiss it.
     */
    public AlertDialog createBlackCurtainDialog(final Activity activity,
            final DialogClickAction acceptClickAction,
            final DialogClickAction cancelClickAction) {
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.adult_content_dialog_title)
                .setMessage(R.string.adult_content_dialog_message)
                .setAcceptButtonText(R.string.adult_content_dialog_confirm_message)
                .setCancelButtonText(R.string.adult_content_dialog_cancel_message)
                .setAcceptAction(acceptClickAction)
                .setAcceptRefMarker(R.string.ref_adult_content_confirm)
                .setCancelAction(cancelClickAction)
                .setCancelRefMarker(R.string.ref_adult_content_cancel)
                .setUserMustAcknowledge()
                .create();
    }

    public DialogClickAction newBlackCurtainAwareDialogClickAction(final DialogClickAction verifiedDialogClickAction,
            final Activity activity) {
        // The same action is passed for both the verified and not-verified cases, so it runs
        // either way.
        return new BlackCurtainAwareDialogClickAction(activity,
                verifiedDialogClickAction,
                verifiedDialogClickAction,
                mBlackCurtainTimer,
                this);
    }

    public DialogClickAction newBlackCurtainAwareDialogClickAction(final DialogClickAction verifiedAction,
            final DialogClickAction notVerifiedAction,
            final Activity activity) {
        return new BlackCurtainAwareDialogClickAction(activity,
                verifiedAction,
                notVerifiedAction,
                mBlackCurtainTimer,
                this);
    }

    /**
     * Create a confirmation dialog for account switching
     */
    public AlertDialog createSwitchAccountConfirmationDialog(final Activity activity,
            final DialogClickAction acceptButtonClickAction) {
        // The cancel button has a label but no action, so it only closes the dialog.
        // Acknowledgement is required, so Back and outside touches do not close it.
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.confirm_account_switch_title)
                .setMessage(R.string.confirm_account_switch_message)
                .setAcceptButtonText(R.string.continue_label)
                .setCancelButtonText(R.string.cancel)
                .setAcceptAction(acceptButtonClickAction)
                .setAcceptRefMarker(R.string.ref_switch_account_confirm)
                .setUserMustAcknowledge()
                .create();
    }

}
