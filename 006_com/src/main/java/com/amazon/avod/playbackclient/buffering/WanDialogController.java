/*
 * Lazily creates, shows and dismisses the two WAN dialogs through PlaybackDialogsFactory: one for
 * streaming without wifi, one for disabled mobile video. Each dialog is built on its first show
 * and reused afterwards, while isDisplayed and hide act only on the dialogs that exist so far.
 * Every button ends playback through PlaybackDialogAction with the same code, and the no-wifi
 * accept button first opens the wifi settings. Not thread safe.
 */
package com.amazon.avod.playbackclient.buffering;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.playbackclient.BasePlaybackActivity.PlaybackDialogAction;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.dialog.PlaybackDialogsFactory;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class WanDialogController {

    /**
     * Stays null until the matching show method first runs. After that the same instance is reused
     * for the controller's lifetime.
     */
    private Dialog mMobileVideoDisabledDialog;
    private Dialog mNoWifiConnectionStreamingDialog;

    private final Activity mActivity;
    private final PlaybackDialogAction mPlaybackDialogAction;
    private final PlaybackDialogsFactory mPlaybackDialogsFactory;
    private final MobileVideoInfoActivityProvider mMobileVideoInfoActivityProvider;

    /* package */ WanDialogController(@Nonnull final Activity activity,
                                      @Nonnull final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                                      @Nonnull final PlaybackDialogAction playbackDialogAction) {
        // Production path that supplies a default PlaybackDialogsFactory.
        this(activity, mobileVideoInfoActivityProvider, playbackDialogAction,
             new PlaybackDialogsFactory());
    }

    @VisibleForTesting
    /* package */ WanDialogController(@Nonnull final Activity activity,
                                      @Nonnull final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                                      @Nonnull final PlaybackDialogAction playbackDialogAction,
                                      @Nonnull final PlaybackDialogsFactory playbackDialogsFactory) {
        mActivity = checkNotNull(activity, "Activity cannot be null");
        mMobileVideoInfoActivityProvider = checkNotNull(mobileVideoInfoActivityProvider,
                                                        "MobileVideoInfoActivityProvider cannot be null");
        mPlaybackDialogAction = checkNotNull(playbackDialogAction, "PlaybackDialogAction cannot be null");
        mPlaybackDialogsFactory = checkNotNull(playbackDialogsFactory, "PlaybackDialogsFactory cannot be null");
    }

    /**
     * Hides any shown WAN dialogs.
     * @return always false.
     */
    public boolean hide() {
        // Dismisses only dialogs that were created. A null field means that dialog was never
        // shown, so there is nothing to dismiss.
        if (mNoWifiConnectionStreamingDialog != null) {
            mNoWifiConnectionStreamingDialog.dismiss();
        }
        if (mMobileVideoDisabledDialog != null) {
            mMobileVideoDisabledDialog.dismiss();
        }
        return false;
    }

    /**
     * False until a dialog has been created, then true while either existing dialog is showing.
     */
    public boolean isDisplayed() {
        return ((mNoWifiConnectionStreamingDialog != null) &&
                mNoWifiConnectionStreamingDialog.isShowing())
                || ((mMobileVideoDisabledDialog != null) && mMobileVideoDisabledDialog.isShowing());
    }

    /**
     * Builds the no-wifi dialog. Accept opens the wifi settings activity and then ends playback;
     * cancel only ends playback.
     */
    private Dialog createNoWifiConnectionStreamingDialog() {
        final DialogClickAction acceptAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialogInterface) {
                // Settings are started before playback is finished, so the settings screen is
                // requested while the activity is still alive.
                PlaybackActivityUtils.startWifiSettingsActivity(mActivity);
                mPlaybackDialogAction.finishAndTerminatePlayback(19);
            }
        };

        final DialogClickAction cancelAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialogInterface) {
                mPlaybackDialogAction.finishAndTerminatePlayback(19);
            }
        };

        return mPlaybackDialogsFactory.createNoWifiConnectionStreamingDialog(
                mActivity,
                acceptAction,
                cancelAction);
    }

    /**
     * The dialog has a single dismiss action that ends playback. The provider's settings and
     * learn-more activities are passed to the factory for the dialog to offer.
     */
    private Dialog createMobileVideoDisabledDialog() {
        final DialogClickAction dismissAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialogInterface) {
                mPlaybackDialogAction.finishAndTerminatePlayback(19);
            }
        };

        return mPlaybackDialogsFactory.createMobileVideoNotEnabledDialog(
                mActivity,
                dismissAction,
                mMobileVideoInfoActivityProvider.getMobileSettingsActivity(),
                mMobileVideoInfoActivityProvider.getWANLearnMoreActivity());
    }



    /**
     * Creates the dialog only on first need, so its click actions are bound once. Later calls
     * re-show the same instance.
     */
    public void showNoWifiConnectionStreamingDialog() {
        if (mNoWifiConnectionStreamingDialog == null) {
            mNoWifiConnectionStreamingDialog = createNoWifiConnectionStreamingDialog();
        }
        mNoWifiConnectionStreamingDialog.show();
    }

    /**
     * Follows the same lazy create-then-show pattern as the no-wifi dialog, reusing one instance.
     */
    public void showMobileVideoDisabledDialog() {
        if (mMobileVideoDisabledDialog == null) {
            mMobileVideoDisabledDialog = createMobileVideoDisabledDialog();
        }
        mMobileVideoDisabledDialog.show();
    }
}
