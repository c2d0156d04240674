/*
 * Checks whether a downloaded asset can start at the requested timecode and, if it cannot, asks
 * the user whether to start over instead. Only local playback is checked. enterStage either
 * advances the transition at once or posts a warning dialog to the UI thread. Each dialog action
 * finishes the transition later: one rewrites the shared context's timecode to zero and calls
 * next, the other calls cancel. In the dialog case the chain waits on the user's choice rather
 * than on enterStage returning.
 */
package com.amazon.avod.playbackclient.actionchain;

import android.app.Activity;
import android.content.DialogInterface;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageTransition;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.dialog.PlaybackDialogsFactory;
import com.amazon.avod.playbackclient.stage.PlaybackChainContext;
import com.amazon.avod.playbackclient.utils.ReadyToWatchUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Check if the playback can be resumed from the specified timecode if the asset is downloaded
 * and alert the user if it cannot. Note this Stage does nothing with respect to streaming playback.
 */
public class ResumeAlertStage extends Stage<PlaybackChainContext> {
    
    private final DownloadManager mDownloadManager;
    private final PlaybackDialogsFactory mPlaybackDialogsFactory;
    
    /**
     * @param downloadManager the DownloadManager
     */
    @Inject
    public ResumeAlertStage(final DownloadManager downloadManager) {
        // The injected path builds its own dialog factory; the package-private constructor below
        // lets a test supply one instead.
        this(downloadManager, new PlaybackDialogsFactory());
    }
    
    @VisibleForTesting
    ResumeAlertStage(final DownloadManager downloadManager, final PlaybackDialogsFactory playbackDialogsFactory) {
        mDownloadManager = downloadManager;
        mPlaybackDialogsFactory = playbackDialogsFactory;
    }
    
    @Override
    public void enterStage(@Nonnull final PlaybackChainContext stageData, @Nonnull final StageTransition transition) {
        // Streaming playback passes straight through without consulting the DownloadManager.
        if (!stageData.isLocalPlayback()) {
            transition.next("Skip this step because this is not for local playback");
            return;
        }
        
        final long originalTimecode = stageData.getTimecode();
        final String asin = stageData.getAsin();
        if (isDefaultTimecodeViable(asin, originalTimecode)) {
            transition.next("Playback will continue from the specified timecode");
        } else {
            // The downloaded asset does not allow resuming from the specified timecode
            DLog.logf("Failed to initiate playback from %d", originalTimecode);
            
            // The transition is left pending here; only a click on one of the dialog's buttons
            // advances or cancels it.
            showCannotResumeAlertDialog(stageData, transition);
        }
    }
    
    private boolean isDefaultTimecodeViable(final String asin, final long originalTimecode) {
        // A start of 0 is accepted without looking up the download. Any other value, for example
        // 120000, is checked against this asin's DownloadInfo by ReadyToWatchUtils.
        if (originalTimecode == 0) {
            return true;
        }
        final DownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asin);
        return ReadyToWatchUtils.canResumeFromTimecode(downloadInfo, originalTimecode);
    }
    
    private void showCannotResumeAlertDialog(@Nonnull final PlaybackChainContext stageData,
            @Nonnull final StageTransition transition) {
        final DialogClickAction playAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                // The timecode is reset on the shared context before next() hands it on, so later
                // stages start playback from the beginning.
                stageData.setTimecode(0L);
                transition.next("Playback will start from the beginning");
            }
        };
        
        final DialogClickAction abortAction = new DialogClickAction() {
            @Override
            public void executeAction(@Nonnull final DialogInterface dialog) {
                transition.cancel("User aborted instead of choosing to start over");
            }
        };
        
        // Android dialogs must be created and shown on the UI thread, so building the dialog is
        // posted rather than done on the caller's thread.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = stageData.getActivity();
                // When the activity is finishing, no dialog is shown, and neither click action
                // runs.
                if (!activity.isFinishing()) {
                    mPlaybackDialogsFactory
                            .createCannotResumeWarningDialog(activity, playAction, abortAction).show();
                }
            }
        });
    }

    @Override
    public String toString() {
        return "ResumeAlertStage";
    }
}
