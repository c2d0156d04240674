/*
 * Download chain stage that decides whether starting a download over a mobile (WAN) connection
 * needs a dialog. enterStage runs its checks in a fixed order and either moves the transition on
 * at once or shows one of three dialogs. Each dialog is built and shown through a Runnable posted
 * to the UI thread. When a dialog is shown, the transition is resolved only inside its click
 * callbacks, so the chain waits until the user acts. A click either cancels the download or, in
 * the notice dialog, continues it.
 */
package com.amazon.avod.download.internal;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageTransition;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.dialog.PlaybackDialogsFactory;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class DownloadWifiWarningStage extends Stage<DownloadChainContext> {
    private final UserConfig mUserConfig;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final MobileVideoInfoActivityProvider mMobileVideoInfoActivityProvider;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final ClientDownloadDialogFactory mClientDownloadDialogFactory;
    private final PlaybackDialogsFactory mPlaybackDialogsFactory;

    /**
     * Injection path: only the activity provider is injected, while the other collaborators come
     * from the getInstance singletons and new dialog factories.
     */
    @Inject
    public DownloadWifiWarningStage(final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider) {
        this(UserConfig.getInstance(), NetworkConnectionManager.getInstance(), mobileVideoInfoActivityProvider,
                DeviceCapabilityConfig.getInstance(), new ClientDownloadDialogFactory(),
                new PlaybackDialogsFactory());
    }

    /**
     * Lets tests supply every collaborator, including fakes for the network and config checks.
     */
    @VisibleForTesting
    DownloadWifiWarningStage(final UserConfig userConfig, final NetworkConnectionManager networkConnectionManager,
                             final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                             final DeviceCapabilityConfig deviceCapabilityConfig,
                             final ClientDownloadDialogFactory clientDownloadDialogFactory,
                             final PlaybackDialogsFactory playbackDialogsFactory) {
        mUserConfig = userConfig;
        mNetworkConnectionManager = networkConnectionManager;
        mMobileVideoInfoActivityProvider = mobileVideoInfoActivityProvider;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mClientDownloadDialogFactory = clientDownloadDialogFactory;
        mPlaybackDialogsFactory = playbackDialogsFactory;
    }

    @Override
    public void enterStage(final DownloadChainContext stageData, final StageTransition transition) {
        // The activity is read once here and captured by the dialog callbacks, so every dialog
        // attaches to the activity that started the download.
        final Activity activity = stageData.getActivity();

        // The first branch whose check fails decides the outcome. For example, on WAN with a
        // device that supports WAN downloads and mobile video enabled, an undisabled notice shows
        // the notice dialog; if the notice is disabled, the stage proceeds straight away.
        if (!mNetworkConnectionManager.hasWANConnection()) {
            transition.next("not on a mobile network, proceeding with download.");
        } else if (!mDeviceCapabilityConfig.supportsWANDownloading()) {
            showNoWifiConnectionDialog(activity, transition);
        } else if (!mUserConfig.isMobileVideoEnabled()) {
            showMobileVideoNotEnabledDialog(activity, transition);
        } else if (!mUserConfig.isMobileDownloadNoticeDisabled()) {
            showMobileDownloadNoticeDialog(activity, transition);
        } else {
            transition.next("no need to warn user with a connection notice.");
        }
    }

    @Override
    public String toString() {
        return "DownloadWifiNotice";
    }

    private void showNoWifiConnectionDialog(@Nonnull final Activity activity, @Nonnull final StageTransition transition) {
        final DialogClickAction acceptAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                // Settings open first and then the transition is cancelled, so the chain ends here
                // and is not resumed when Wi-Fi connects.
                PlaybackActivityUtils.startWirelessSettingsActivity(activity);
                transition.cancel("download cancelled. User requires Wifi to start download.");
            }
        };

        // Dialogs are made and shown on the UI thread; the chain runs on its own executor.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mClientDownloadDialogFactory.createNoWifiConnectionDownloadDialog(activity, acceptAction).show();
            }
        });
    }

    private void showMobileVideoNotEnabledDialog(@Nonnull final Activity activity, @Nonnull final StageTransition transition) {
        final DialogClickAction dismissAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                // Dismissing cancels the chain; changing the setting from this dialog does not
                // bring this download back.
                transition.cancel("download cancelled. User has mobile video disabled.");
            }
        };

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // The mobile settings and WAN learn-more targets come from the injected provider
                // and are read on the UI thread when the dialog is shown.
                mPlaybackDialogsFactory.createMobileVideoNotEnabledDialog(activity, dismissAction,
                        mMobileVideoInfoActivityProvider.getMobileSettingsActivity(),
                        mMobileVideoInfoActivityProvider.getWANLearnMoreActivity()).show();
            }
        });
    }

    private void showMobileDownloadNoticeDialog(@Nonnull final Activity activity, @Nonnull final StageTransition transition) {
        final DialogClickAction acceptAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                // This callback is the only path that continues a download over a mobile network;
                // the decline callback below cancels it.
                transition.next("user confirmed donwload over mobile network.");
            }
        };
        final DialogClickAction declineAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                transition.cancel("user cancelled download over mobile network.");
            }
        };

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mClientDownloadDialogFactory.createMobileDownloadNoticeDialog(activity, acceptAction, declineAction).show();
            }
        });
    }
}
