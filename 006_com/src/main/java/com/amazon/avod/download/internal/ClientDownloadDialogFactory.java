/*
 * Builds two download-related Dialogs for an Activity: one saying a download needs Wi-Fi, and a
 * notice shown before downloading over mobile data. Each method chains title, message, button
 * texts, ref markers and click actions from string resources onto a builder and then calls
 * create(). The Wi-Fi dialog comes from the general DialogBuilderFactory. The mobile notice comes
 * from the dismissible factory's simple builder, which is given the user config and the
 * MOBILE_DOWNLOAD_NOTICE key. The public constructor pulls in singletons, while the
 * package-private one takes the collaborators directly.
 */
package com.amazon.avod.download.internal;

import android.app.Activity;
import android.app.Dialog;

import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DismissibleDialogBuilderFactory;
import com.amazon.avod.client.dialog.internal.PartialDialogBuilder;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.playbackclient.R;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A dependency injection friendly Dialog factory that builds download related Dialogs.
 */
public class ClientDownloadDialogFactory {
    /**
     * Read by the mobile notice only, where it is handed to the builder together with the
     * MOBILE_DOWNLOAD_NOTICE key.
     */
    private final UserConfig mUserConfig;
    private final DismissibleDialogBuilderFactory mDismissibleDialogBuilderFactory;
    private final DialogBuilderFactory mDialogBuilderFactory;

    /**
     * The clickstream factory's singleton fills the general DialogBuilderFactory slot, so the
     * Wi-Fi dialog is built by it.
     */
    public ClientDownloadDialogFactory() {
        this(UserConfig.getInstance(),
             DismissibleDialogBuilderFactory.getInstance(),
             ClickstreamDialogBuilderFactory.getInstance());
    }

    /**
     * Lets tests supply their own config and builder factories in place of the singletons.
     */
    @VisibleForTesting
    ClientDownloadDialogFactory(
            final @Nonnull UserConfig userConfig,
            final @Nonnull DismissibleDialogBuilderFactory dismissibleDialogBuilderFactory,
            final @Nonnull DialogBuilderFactory dialogBuilderFactory) {
        // A null collaborator throws NullPointerException with the argument's name here, at
        // construction, rather than later when a dialog is built.
        mUserConfig = Preconditions.checkNotNull(userConfig, "userConfig");
        mDismissibleDialogBuilderFactory = Preconditions.checkNotNull(dismissibleDialogBuilderFactory, "dismissibleDialogBuilderFactory");
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory, "dialogBuilderFactory");
    }

    /**
     * acceptAction is attached only to the settings button; the dismiss button gets text and a ref
     * marker but no action from this method.
     */
    public Dialog createNoWifiConnectionDownloadDialog(final Activity activity, final DialogClickAction acceptAction) {
        return mDialogBuilderFactory.newBuilder(activity)
                .setTitle(R.string.download_requires_wifi_title)
                .setMessage(R.string.download_requires_wifi)
                .setAcceptButtonText(R.string.download_requires_wifi_settingsBtn)
                .setAcceptRefMarker(R.string.ref_warn_wifi_setup)
                .setAcceptAction(acceptAction)
                .setCancelButtonText(R.string.dismiss)
                .setCancelRefMarker(R.string.ref_warn_wifi_cancel)
                .create();
    }

    public Dialog createMobileDownloadNoticeDialog(
            final Activity activity,
            final DialogClickAction continueAction,
            final DialogClickAction cancelAction) {
        // The result of newSimpleBuilder is cast to PartialDialogBuilder so the setter chain can
        // be called on it; a builder of any other type would throw ClassCastException here.
        return ((PartialDialogBuilder) mDismissibleDialogBuilderFactory.newSimpleBuilder(
                activity, mUserConfig, UserConfig.Key.MOBILE_DOWNLOAD_NOTICE))
                .setTitle(R.string.mobile_download_notice)
                .setMessage(R.string.mobile_download_notice_message)
                .setAcceptButtonText(R.string.mobile_download_notice_continue)
                .setAcceptRefMarker(R.string.ref_download_warn_over_3g_continue)
                .setAcceptAction(continueAction)
                .setCancelButtonText(R.string.mobile_download_notice_cancel)
                .setCancelAction(cancelAction)
                .setCancelRefMarker(R.string.ref_download_warn_over_3g_cancel)
                .create();
    }
}
