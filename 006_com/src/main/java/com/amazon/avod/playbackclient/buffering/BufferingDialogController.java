/*
 * Shows the dialog that appears when playback hits the buffering limit and turns the user's choice
 * into a playback action. The dialog is built lazily on the first show and then reused, so its
 * message is fixed by the item and download rights at that time. show, hide and isDisplayed all
 * work on that single cached dialog. The two buttons call the PlaybackDialogAction to either end
 * playback or resume it.
 */
package com.amazon.avod.playbackclient.buffering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.dialog.PlaybackDialogsFactory;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Controls the display of buffering limit dialogs.
 */
@NotThreadSafe
public class BufferingDialogController {

    /**
     * Both messages are read from resources once, in the constructor, and only one is passed to
     * the dialog when it is built.
     */
    private final String mBufferingLimitReachedDownloadAvailable;
    private final String mBufferingLimitReachedNoDownloadAvailable;
    private final MediaPlayerContext mMediaPlayerContext;
    private final BasePlaybackActivity.PlaybackDialogAction mPlaybackDialogAction;
    private final PlaybackDialogsFactory mPlaybackDialogsFactory;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final Activity mActivity;
    /**
     * Null until the first show; hide dismisses it but keeps the reference, so later shows reuse
     * the same dialog.
     */
    private AlertDialog mBufferingLimitReachedDialog;

    /**
     * Uses a new PlaybackDialogsFactory and the shared DeviceCapabilityConfig instance.
     */
    BufferingDialogController(@Nonnull final Activity activity, @Nonnull final MediaPlayerContext mediaPlayerContext, @Nonnull final BasePlaybackActivity.PlaybackDialogAction playbackDialogAction) {
        this(activity, mediaPlayerContext, playbackDialogAction, new PlaybackDialogsFactory(), DeviceCapabilityConfig.getInstance());
    }

    @VisibleForTesting
    BufferingDialogController(@Nonnull final Activity activity, @Nonnull final MediaPlayerContext mediaPlayerContext, @Nonnull final BasePlaybackActivity.PlaybackDialogAction playbackDialogAction,
            @Nonnull final PlaybackDialogsFactory playbackDialogsFactory, @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig) {
        // mActivity must be assigned before the two getString calls below, which read the strings
        // through it.
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mBufferingLimitReachedDownloadAvailable = mActivity.getString(R.string.buffering_limit_reached_dialog_message_download_available);
        mBufferingLimitReachedNoDownloadAvailable = mActivity.getString(R.string.buffering_limit_reached_dialog_message_no_download_available);
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext, "MediaPlayerContext cannot be null");
        mPlaybackDialogAction = Preconditions.checkNotNull(playbackDialogAction, "PlaybackDialogAction cannot be null");
        mPlaybackDialogsFactory = Preconditions.checkNotNull(playbackDialogsFactory, "PlaybackDialogsFactory cannot be null");
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "DeviceCapabilityConfig cannot be null");
    }

    /**
     * Shows the buffering limit reached dialog. Call this method when the customer reached the video content buffering limit.
     */
    public void show() {
        // The null check makes creation happen once, so repeated shows do not stack new dialogs.
        if (mBufferingLimitReachedDialog == null) {
            mBufferingLimitReachedDialog = createBufferingLimitReachedDialog();
        }
        mBufferingLimitReachedDialog.show();
    }

    /**
     * Hides the buffering limit reached dialog.
     */
    public void hide () {
        // Calling hide before any show does nothing.
        if (mBufferingLimitReachedDialog != null) {
            mBufferingLimitReachedDialog.dismiss();
        }
    }

    /**
     * @return <p><tt>true<tt> if the buffering limit reached dialog is displayed.
     *         <p><tt>false<tt> otherwise
     */
    public boolean isDisplayed() {
        // False before the dialog has been created, even if show has never been called.
        return mBufferingLimitReachedDialog != null && mBufferingLimitReachedDialog.isShowing();
    }

    /**
     * Creates the buffering limit reached dialog.
     */
    private AlertDialog createBufferingLimitReachedDialog() {
        final DialogClickAction watchLaterAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                DLog.log("User clicked the watch later button in the warning dialog about too much unexpected buffering. Terminate the playback.");
                // Ends the activity with RESULT_OK and stops playback.
                mPlaybackDialogAction.finishAndTerminatePlayback(Activity.RESULT_OK);
            }
        };
        final DialogClickAction keepWatchingAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                DLog.log("User decided to continue watching the title even after lot of buffering. Resume the playback.");
                mPlaybackDialogAction.keepWatchingAndResumePlayback();
            }
        };

        String alertMessage;
        // With no item there is nothing to check for rights, so the no-download message is used.
        if (mMediaPlayerContext.getItem() != null) {
            boolean downloadingAllowed = false;
            final ContentType contentType = mMediaPlayerContext.getItem().getContentType();
            // Only movies and episodes are checked for download rights; any other content type
            // keeps downloadingAllowed false.
            if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
                final TitleOwnershipModel ownershipModel = TitleOwnershipModel.FACTORY.createForItem(mMediaPlayerContext.getItem());
                // Any positive count allows downloading: an episode with 2 download rights gives
                // true, and 0 gives false.
                downloadingAllowed = ownershipModel.getAvailableDownloadRights() > 0 ? true : false;
            }
            // Both conditions must hold. Two rights on a device without download support still
            // gets the no-download message.
            alertMessage = (downloadingAllowed && mDeviceCapabilityConfig.supportsDownloading()) ? mBufferingLimitReachedDownloadAvailable : mBufferingLimitReachedNoDownloadAvailable;
        } else {
            alertMessage = mBufferingLimitReachedNoDownloadAvailable;
        }

        return mPlaybackDialogsFactory.createBufferingLimitReachedDialog(mActivity, alertMessage, watchLaterAction, keepWatchingAction);
    }
}
