/*
 * Watches for a slow start of playback between startTrackingPlaybackDelayed and
 * stopTrackingPlaybackDelayed. If the countdown elapses first, it shows a WAN dialog when
 * streaming over WAN isn't allowed, or otherwise the buffering dialog unless the user disabled
 * that notice. Unlike the buffering tracker, it neither pauses playback nor limits how often
 * dialogs appear. destroy cancels the countdown and hides both dialogs.
 */
package com.amazon.avod.playbackclient.buffering;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.config.UserConfig.Key;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.buffering.CountDownNotifier.CountDownNotification;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class tracks a delayed start of playback and decides if and when to display the no wifi connection
 * streaming dialog, the mobile video disabled dialog, or the buffering dialog.
 */
@NotThreadSafe
public class PlaybackDelayedEventTracker {
    /**
     * Handed to the countdown notifier, which calls playbackDelayedThresholdReached once the delay
     * threshold passes without a stop.
     */
    private final CountDownNotification mPlaybackDelayedCountDownNotification = new CountDownNotification() {
        @Override
        public void notifyListener() {
            playbackDelayedThresholdReached();
        }
    };

    /**
     * Read once from PlaybackConfig as the countdown length. The warning log truncates it to whole
     * seconds.
     */
    private final long mPlaybackDelayedThresholdMillis;

    private final UserConfig mUserConfig;
    private final DataConnection mDataConnection;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final MediaPlayerContext mMediaPlayerContext;
    private final BufferingDialogController mBufferingDialogController;
    private final WanDialogController mWanDialogController;
    private final CountDownNotifier mPlaybackDelayedCountDownNotifier;

    public PlaybackDelayedEventTracker(
            @Nonnull final MediaPlayerContext mediaPlayerContext,
            @Nonnull final BufferingDialogController bufferingDialogController,
            @Nonnull final WanDialogController wanDialogController) {

        this(PlaybackConfig.getInstance(), UserConfig.getInstance(), NetworkConnectionManager.getInstance(),
                DeviceCapabilityConfig.getInstance(),
                mediaPlayerContext, bufferingDialogController, wanDialogController);
    }

    @VisibleForTesting
    PlaybackDelayedEventTracker(
            @Nonnull final PlaybackConfig config,
            @Nonnull final UserConfig userConfig,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
            @Nonnull final MediaPlayerContext mediaPlayerContext,
            @Nonnull final BufferingDialogController bufferingDialogController,
            @Nonnull final WanDialogController wanDialogController) {

        checkNotNull(config, "PlaybackConfig cannot be null");
        mPlaybackDelayedThresholdMillis = config.getPlaybackDelayedThresholdMillis();

        mUserConfig = checkNotNull(userConfig, "UserConfig cannot be null");
        mDataConnection = checkNotNull(dataConnection, "DataConnection cannot be null");
        mDeviceCapabilityConfig = checkNotNull(deviceCapabilityConfig, "DeviceCapabilityConfig cannot be null");

        mMediaPlayerContext = checkNotNull(mediaPlayerContext, "MediaPlayerContext cannot be null");

        mBufferingDialogController = checkNotNull(bufferingDialogController, "BufferingDialogController cannot be null");
        mWanDialogController = checkNotNull(wanDialogController, "WanDialogController cannot be null");

        mPlaybackDelayedCountDownNotifier =
                new CountDownNotifier(mPlaybackDelayedThresholdMillis, mPlaybackDelayedCountDownNotification);
    }

    /**
     * Runs only from the countdown callback. There is no once-only flag, so every countdown that
     * expires can show a dialog again.
     */
    private void playbackDelayedThresholdReached() {
        DLog.warnf("Playback timed out (The start of playback is taking longer than %s seconds)",
                   TimeUnit.MILLISECONDS.toSeconds(mPlaybackDelayedThresholdMillis));

        // The preference is read up front but only affects the non-WAN branch. The WAN dialogs
        // ignore it.
        boolean showBufferingDialog = !mUserConfig.isSimpleDialogDisabled(Key.BUFFERING_LIMIT_REACHED_NOTICE_PREF);

        // Uses the same decision order as the buffering tracker: an unsupported device gets the
        // no-wifi dialog, then disabled mobile video gets the mobile-video dialog.
        if (isOnWanConnectionAndIsStreamingContent()) {
            if (!isOnWanStreamingSupportedDevice()) {
                mWanDialogController.showNoWifiConnectionStreamingDialog();
            } else if (!hasUserEnabledMobileVideo()) {
                mWanDialogController.showMobileVideoDisabledDialog();
            }
        } else if (showBufferingDialog) {
            mBufferingDialogController.show();
        }
        // when streaming over WAN is supported and mobile video is enabled, no dialog is shown
    }

    public void startTrackingPlaybackDelayed() {
        mPlaybackDelayedCountDownNotifier.startCountdownTimer();
    }

    /**
     * Call this once playback has started so the callback cannot fire afterwards.
     */
    public void stopTrackingPlaybackDelayed() {
        mPlaybackDelayedCountDownNotifier.cancelCountdownTimer();
    }

    /**
     * True if either controller reports a visible dialog. Callers can use it to tell whether the
     * countdown has put something on screen.
     */
    public boolean isDialogDisplayed() {
        return mBufferingDialogController.isDisplayed() || mWanDialogController.isDisplayed();
    }

    /**
     * Cancels the countdown before hiding, so the callback cannot show a dialog after teardown.
     * Both controllers are hidden.
     */
    public void destroy() {
        mPlaybackDelayedCountDownNotifier.cancelCountdownTimer();
        mBufferingDialogController.hide();
        mWanDialogController.hide();
    }

    /**
     * True only when the connection is WAN and the title is streamed rather than downloaded. Each
     * false case logs its reason.
     */
    private boolean isOnWanConnectionAndIsStreamingContent() {
        if (!mDataConnection.hasWANConnection()) {
            DLog.log("Not showing the WAN Dialog because the current data connection is not WAN");
        } else if (mMediaPlayerContext.isDownload()) {
            DLog.log("Not showing the WAN Dialog because the current title is downloaded");
        } else {
            return true;
        }
        return false;
    }

    private boolean isOnWanStreamingSupportedDevice() {
        return mDeviceCapabilityConfig.supportsWANStreaming();
    }

    private boolean hasUserEnabledMobileVideo() {
        return mUserConfig.isMobileVideoEnabled();
    }

}
