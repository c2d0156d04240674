/*
 * Tracks the buffering events of one playback session on the UI thread. It shows a spinner while
 * buffering and, afterwards, resumes playback if it was playing before. An unexpected buffering
 * event that starts while no dialog is up either opens a WAN dialog when streaming over a WAN
 * connection, or starts a countdown and records a timestamp in a queue. When the countdown fires,
 * or too many events fall inside the configured window, playback pauses and the buffering dialog
 * is shown, at most once per tracker. destroy cancels the countdown, hides the buffering dialog
 * and empties the queue.
 */
package com.amazon.avod.playbackclient.buffering;

import static com.amazon.avod.threading.ThreadUtils.throwIfNotOnUIThread;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.os.SystemClock;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.config.UserConfig.Key;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.PlaybackMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.buffering.CountDownNotifier.CountDownNotification;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener.Mode;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher.LayoutMode;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class PlaybackBufferingEventTracker implements PlaybackSessionBufferEventListener {

    /**
     * Callback given to the countdown notifier. It is reached only if the threshold elapses before
     * onBufferEnd cancels the countdown, and it routes to bufferingThresholdReached.
     */
    private final CountDownNotification mPlaybackBufferingCountDownNotification = new CountDownNotification() {
        @Override
        public void notifyListener() {
            bufferingThresholdReached();
        }
    };

    /**
     * Read once from PlaybackConfig and used both as the countdown length and in the timeout
     * warning. toSeconds truncates, so a value of 12500 logs as 12.
     */
    private final long mBufferingThresholdMillis;

    private final UserConfig mUserConfig;
    private final DataConnection mDataConnection;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final MediaPlayerContext mMediaPlayerContext;
    private final PlaybackFeatureFocusManager mFeatureFocusManager;
    private final PlaybackController mPlaybackController;
    private final UnexpectedBufferingEventQueue mUnexpectedBufferingEventQueue;
    private final BufferingSpinnerController mBufferingSpinnerController;
    private final BufferingDialogController mBufferingDialogController;
    private final WanDialogController mWanDialogController;
    private final CountDownNotifier mPlaybackBufferingCountDownNotifier;

    /**
     * Starts true and drops to false once the buffering dialog has been shown. After that,
     * unexpected events no longer start the countdown or record timestamps, and
     * bufferingThresholdReached returns at once.
     */
    private boolean mShouldTrackUnexpectedBuffering;
    /**
     * Captured only at a buffer start that finds no dialog on screen. onBufferEnd resumes playback
     * only when it is true, and it stays false until the first such capture.
     */
    private boolean mWasPlayingBeforeBuffering;

    /**
     * Production path: takes the config, connection and capability singletons plus pieces of the
     * playback context, and builds a new event queue for this tracker.
     */
    public PlaybackBufferingEventTracker(@Nonnull final PlaybackContext playbackContext,
                                         @Nonnull final BufferingDialogController bufferingDialogController,
                                         @Nonnull final WanDialogController wanDialogController) {
        this(PlaybackConfig.getInstance(), UserConfig.getInstance(), NetworkConnectionManager.getInstance(),
                DeviceCapabilityConfig.getInstance(),
                playbackContext.getMediaPlayerContext(), playbackContext.getPlaybackFeatureFocusManager(),
                playbackContext.getPlaybackController(),
                new UnexpectedBufferingEventQueue(PlaybackConfig.getInstance()),
                playbackContext.getBufferingSpinnerController(),
                bufferingDialogController, wanDialogController);
    }

    @VisibleForTesting
    PlaybackBufferingEventTracker(@Nonnull final PlaybackConfig playbackConfig,
                                  @Nonnull final UserConfig userConfig,
                                  @Nonnull final DataConnection dataConnection,
                                  @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
                                  @Nonnull final MediaPlayerContext mediaPlayerContext,
                                  @Nonnull final PlaybackFeatureFocusManager featureFocusManager,
                                  @Nonnull final PlaybackController playbackController,
                                  @Nonnull final UnexpectedBufferingEventQueue unexpectedBufferingEventQueue,
                                  @Nonnull final BufferingSpinnerController bufferingSpinnerController,
                                  @Nonnull final BufferingDialogController bufferingDialogController,
                                  @Nonnull final WanDialogController wanDialogController) {

        checkNotNull(playbackConfig, "PlaybackConfig cannot be null");
        mBufferingThresholdMillis = playbackConfig.getBufferingThresholdMillis();

        mUserConfig = checkNotNull(userConfig, "UserConfig cannot be null");
        mDataConnection = checkNotNull(dataConnection, "DataConnection cannot be null");
        mDeviceCapabilityConfig = checkNotNull(deviceCapabilityConfig, "DeviceCapabilityConfig cannot be null");
        mMediaPlayerContext = checkNotNull(mediaPlayerContext, "MediaPlayerContext cannot be null");
        mPlaybackController = checkNotNull(playbackController, "PlaybackController cannot be null");
        mBufferingSpinnerController = checkNotNull(bufferingSpinnerController, "BufferingSpinnerController cannot be null");
        mFeatureFocusManager = checkNotNull(featureFocusManager, "FocusManager cannot be null");

        mBufferingDialogController = checkNotNull(bufferingDialogController,
                                                  "PlaybackBufferingDialogDelegate cannot be null");
        mWanDialogController = checkNotNull(wanDialogController, "WanDialogDelegate cannot be null");

        mUnexpectedBufferingEventQueue = checkNotNull(unexpectedBufferingEventQueue,
                                                      "UnexpectedBufferingEventQueue cannot be null");

        // Built inside the constructor because it needs the threshold read above. The callback
        // field is already set, since field initializers run before this body.
        mPlaybackBufferingCountDownNotifier =
                new CountDownNotifier(mBufferingThresholdMillis, mPlaybackBufferingCountDownNotification);

        mShouldTrackUnexpectedBuffering = true;
    }

    @Override
    public void onBufferStart(final PlaybackBufferEventType bufferEventType,
                              final PlaybackEventContext playbackEventContext) {
        // Both listener entry points require the UI thread, so the fields here are accessed from
        // that one thread.
        throwIfNotOnUIThread();
        DLog.log("PlaybackEvent:Buffer:Start");

        // Only initial loading fires the profiler marker. The spinner below is shown for every
        // event type.
        if (bufferEventType == PlaybackBufferEventType.INITIAL_LOADING) {
            Profiler.trigger(PlaybackMarkers.PLAYBACK_ONSTARTBUFFERING);
        }

        mBufferingSpinnerController.show(LayoutMode.DEFAULT);

        // While either dialog is up, this event is ignored beyond the spinner.
        // mWasPlayingBeforeBuffering keeps the value from the earlier buffer start.
        if (mBufferingDialogController.isDisplayed() || mWanDialogController.isDisplayed()) {
            return;
        } else {
            // Remember whether we were playing, so that playback can be resumed
            // once buffering ends.
            mWasPlayingBeforeBuffering = mPlaybackController.isPlaying();
        }

        // Only UNEXPECTED events go further, and only until the buffering dialog has been shown
        // once.
        if (!shouldTrackThisBufferEvent(bufferEventType)) {
            return;
        }

        // Downloaded titles pause on unexpected buffering. Because the WAN check below is false
        // for downloads, they then always go on to the countdown.
        if ((bufferEventType == PlaybackBufferEventType.UNEXPECTED) && mMediaPlayerContext.isDownload()) {
            mPlaybackController.pause();
        }

        // When streaming over WAN, an unsupported device gets the no-wifi dialog; otherwise a user
        // with mobile video off gets the disabled dialog. If both are allowed, no dialog is shown
        // and no countdown starts for this event.
        if (isOnWanConnectionAndIsStreamingContent()) {
            if (!isOnWanStreamingSupportedDevice()) {
                mWanDialogController.showNoWifiConnectionStreamingDialog();
            } else if (!hasUserEnabledMobileVideo()) {
                mWanDialogController.showMobileVideoDisabledDialog();
            }
        } else {
            startingTrackingBufferingEvent();
        }
    }

    private boolean shouldTrackThisBufferEvent(final PlaybackBufferEventType bufferEventType) {
        return (mShouldTrackUnexpectedBuffering && (bufferEventType == PlaybackBufferEventType.UNEXPECTED));
    }

    /**
     * Starts the countdown first and then records the event. If the queue reports its limit, the
     * countdown is cancelled and the threshold handler runs immediately, so the dialog appears
     * without waiting the full threshold.
     */
    private void startingTrackingBufferingEvent() {
        mPlaybackBufferingCountDownNotifier.startCountdownTimer();

        // elapsedRealtime is monotonic and non-negative, which satisfies the queue's argument
        // checks and keeps the differences immune to wall-clock changes.
        final long currentTimestamp = SystemClock.elapsedRealtime();
        mUnexpectedBufferingEventQueue.add(currentTimestamp);

        if (mUnexpectedBufferingEventQueue.hasLimitBeenReached(currentTimestamp)) {
            mPlaybackBufferingCountDownNotifier.cancelCountdownTimer();
            bufferingThresholdReached();
        }
    }

    @Override
    public void onBufferEnd(final PlaybackBufferEventType bufferEventType,
                            final PlaybackEventContext playbackEventContext) {
        throwIfNotOnUIThread();
        DLog.log("PlaybackEvent:Buffer:End");

        // Cancelled first so a pending countdown cannot fire after buffering has ended. The
        // spinner is hidden whether or not a dialog is showing.
        mPlaybackBufferingCountDownNotifier.cancelCountdownTimer();
        mBufferingSpinnerController.hide(LayoutMode.DEFAULT);

        // Leaves playback paused while a dialog is visible, so resuming is left to the dialog's
        // actions.
        if (mBufferingDialogController.isDisplayed() || mWanDialogController.isDisplayed()) {
            return;
        }

        // Resumes only in NORMAL mode, with the user not distracted, and only if playback was
        // running when this buffering began.
        if ((mPlaybackController.getMode() != Mode.NORMAL)
                    || mFeatureFocusManager.isUserDistracted()
                    || !mWasPlayingBeforeBuffering) {
            // If we are in an improper playback mode, the user is distracted or we weren't playing before,
            // don't try to resume playback
            return;
        }

        mPlaybackController.play();
    }

    @Override
    public void onBufferProgress(final float percentage) {
        // Intentionally left blank
    }

    /**
     * Reached from the countdown callback or directly from startingTrackingBufferingEvent.
     * Playback pauses even when no dialog ends up shown, so a user who disabled the notice keeps
     * the tracking flag true and can be paused again on later events.
     */
    private void bufferingThresholdReached() {
        DLog.warnf("Buffering timed out (buffering is taking longer than %s seconds)",
                   TimeUnit.MILLISECONDS.toSeconds(mBufferingThresholdMillis));

        if (!mShouldTrackUnexpectedBuffering) {
            // if they've seen it once, then we shouldn't show it again
            return;
        }

        mPlaybackController.pause();
        // The dialog is shown only when neither dialog is visible and the user has not turned off
        // the buffering notice preference.
        final boolean showBufferingDialog = !mBufferingDialogController.isDisplayed()
                                                    && !mWanDialogController.isDisplayed()
                                                    && !mUserConfig.isSimpleDialogDisabled(Key.BUFFERING_LIMIT_REACHED_NOTICE_PREF);
        DLog.logf("Detected buffering threshold. Informing customer: %b", showBufferingDialog);
        if (showBufferingDialog) {
            mBufferingDialogController.show();

            // This will ensure that we show the buffering dialog only once.
            mShouldTrackUnexpectedBuffering = false;
        }
    }

    /**
     * True only for a WAN connection with a streamed title. Each false case logs which condition
     * stopped the WAN dialog.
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

    /**
     * Cancels the countdown before hiding the dialog so the callback cannot reopen it, then
     * empties the timestamp queue. The WAN dialog is not hidden here.
     */
    public void destroy() {
        mPlaybackBufferingCountDownNotifier.cancelCountdownTimer();
        mBufferingDialogController.hide();
        mUnexpectedBufferingEventQueue.clear();
    }

    /**
     * The unexpected buffering event queue stores the timestamps of unexpected buffering events.
     * A call to {@code hasLimitBeenReached(long ts)} returns true when the queue has reached its
     * maximum size and the oldest stored timestamp is within the configured minimum time without
     * buffering of the current timestamp.
     */
    private static class UnexpectedBufferingEventQueue {
        /**
         * FIFO of event timestamps, oldest at the head. Entries leave only through poll in
         * hasLimitBeenReached or through clear.
         */
        private final Queue<Long> mTimestampQueue = new LinkedBlockingQueue<Long>();
        private final int mMaxUnexpectedBufferingCallsAllowed;
        private final long mMinRequiredTimeWithoutBufferingMillis;

        public UnexpectedBufferingEventQueue(@Nonnull final PlaybackConfig playbackConfig) {
            checkNotNull(playbackConfig, "Config cannot be null");
            mMaxUnexpectedBufferingCallsAllowed = playbackConfig.getMaxNumberOfUnexpectedBufferingAllowed();
            mMinRequiredTimeWithoutBufferingMillis = playbackConfig.getMinRequiredTimeWithoutBufferingMillis();
        }

        public void clear() {
            mTimestampQueue.clear();
        }

        /**
         * Rejects negative timestamps. Duplicate timestamps are allowed and each counts
         * separately.
         */
        public void add(final long ts) {
            checkArgument(ts >= 0, "time stamp must be positive");
            mTimestampQueue.add(ts);
        }

        /**
         * The current event is already queued when this runs, so it counts toward the size.
         * Example: max 3 and window 60000; queue 1000, 20000, 40000 with current 40000 gives size
         * 3, poll 1000, diff 39000 ≤ 60000, so true. A later event at 100000 makes the queue
         * 20000, 40000, 100000, then poll 20000, diff 80000 > 60000, so false.
         */
        public boolean hasLimitBeenReached(final long currentTimestamp) {
            checkArgument(currentTimestamp >= 0, "current time stamp must be positive");

            boolean limitReached = false;
            // Each check on a full queue removes exactly one oldest entry, so after a check the
            // queue holds at most max − 1 entries.
            if (mTimestampQueue.size() >= mMaxUnexpectedBufferingCallsAllowed) {
                // should always be the oldest
                final long firstTimestamp = mTimestampQueue.poll();
                final long timeDiffMillis = currentTimestamp - firstTimestamp;
                final boolean firstTimestampWithinLimitThreshold = timeDiffMillis <= mMinRequiredTimeWithoutBufferingMillis;

                limitReached = firstTimestampWithinLimitThreshold;
            }

            return limitReached;
        }
    }
}
