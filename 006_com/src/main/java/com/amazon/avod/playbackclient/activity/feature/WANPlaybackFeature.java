/*
 * Adjusts playback when the device is on a WAN connection, according to device capability and user
 * settings. prepareForPlayback activates the feature only when a PlaybackExperienceController
 * exists, notes whether playback is a download and registers a start listener. WAN is checked
 * again when playback starts and on each network change. Gaining WAN either restricts playback to
 * buffered content or, for allowed streaming, sets the media quality and shows a timed toast;
 * losing WAN lifts the restriction and asks for the highest quality. reset hides the toast and
 * unregisters the listener, and initialize must run first because the toast is built from the
 * stored Activity.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.views.TimedToast;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * A feature that provides support for media playback using a WAN Connection.
 */
public class WANPlaybackFeature implements PlaybackFeature, PlaybackActivityListener {

    /**
     * Maps the user's mobile streaming setting to a playback quality: BEST to HIGH, BETTER to
     * MEDIUM, GOOD to LOW.
     */
    @VisibleForTesting
    static final Map<MobileStreamingQuality, MediaQuality> CONFIG_TO_PLAYBACK = ImmutableMap.<MobileStreamingQuality, MediaQuality>builder()
            .put(MobileStreamingQuality.BEST, MediaQuality.HIGH)
            .put(MobileStreamingQuality.BETTER, MediaQuality.MEDIUM)
            .put(MobileStreamingQuality.GOOD, MediaQuality.LOW)
            .build();
    /**
     * Creates a feature wired to the shared UserConfig, DeviceCapabilityConfig and
     * NetworkConnectionManager instances.
     */
    public static final Provider<WANPlaybackFeature> PROVIDER = new Provider<WANPlaybackFeature>() {
        @Override
        public WANPlaybackFeature get() {
            return new WANPlaybackFeature();
        }
    };

    private Activity mActivity;
    private PlaybackExperienceController mExperienceController;
    private PlaybackEventDispatch mPlaybackEventDispatch;

    /**
     * Assigned on the UI thread when the toast is shown; null until the first WAN streaming toast.
     */
    private TimedToast mToast;

    /**
     * Captured in prepareForPlayback and used to choose between the download and the streaming
     * rules.
     */
    private boolean mIsDownloadPlayback = false;
    /**
     * True from a prepareForPlayback that found an experience controller until the next reset;
     * network callbacks and reset act only while it is true.
     */
    private boolean mIsFeatureActive = false;

    private final UserConfig mUserConfig;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final DataConnection mDataConnection;

    /**
     * Registered only when the feature becomes active and removed again on reset.
     */
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {

        @Override
        public void onStart(final PlaybackEventContext eventContext) {
            onPlaybackStarting();
        }
    };

    /**
     * Lets tests inject their own collaborators; a null argument fails at construction with a
     * NullPointerException.
     */
    @VisibleForTesting
    WANPlaybackFeature(@Nonnull final UserConfig userConfig,
                       @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
                       @Nonnull final DataConnection dataConnection) {
        mUserConfig = Preconditions.checkNotNull(userConfig);
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig);
        mDataConnection = Preconditions.checkNotNull(dataConnection);
    }

    public WANPlaybackFeature() {
        this(UserConfig.getInstance(), DeviceCapabilityConfig.getInstance(),
                NetworkConnectionManager.getInstance());
    }

    @Override
    public void initialize(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void prepareForPlayback(final PlaybackContext context) {
        mExperienceController = context.getPlaybackExperienceController();

        // The Playback Experience Controller may be null; the feature then stays inactive.
        if (mExperienceController != null) {
            mIsDownloadPlayback = context.getMediaPlayerContext().isDownload();
            mPlaybackEventDispatch = context.getPlaybackController().getEventDispatch();
            mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStartListener);
            mIsFeatureActive = true;
        }
    }

    /**
     * Connectivity may have changed between prepare and start; leaving WAN is not handled here,
     * only in onNetworkConnectivityChanged.
     */
    private void onPlaybackStarting() {
        // Check the connection again when starting playback.
        if (mDataConnection.hasWANConnection()) {
            onWANConnected();
        }
    }

    @Override
    public void reset() {
        // An inactive feature registered no listener and may have no dispatch, so there is nothing
        // to undo.
        if (isFeatureActive()) {
            hideWanStreamingToast();
            mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStartListener);
            mIsFeatureActive = false;
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Returns false so the back press is not consumed; the touch, key and options menu callbacks
     * below do the same.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        // Only transitions into or out of WAN act. Example: moving from a network without WAN to
        // one with WAN calls onWANConnected, while a change between two WAN networks or two
        // non-WAN networks does nothing.
        if (isFeatureActive()) {
            if (!fromNetwork.hasWanConnection() && toNetwork.hasWanConnection()) {
                onWANConnected();
            } else if (fromNetwork.hasWanConnection() && !toNetwork.hasWanConnection()) {
                onWANDisconnected();
            }
        }
    }

    /**
     * Plug status has no effect on WAN handling.
     */
    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
    }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onOptionsMenuPressed() {
        return false;
    }

    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    private void hideWanStreamingToast() {
        // mToast is null if no toast was ever shown, for example during download playback or when
        // streaming was restricted.
        if (mToast != null) {
            mToast.hide();
        }
    }

    /**
     * Displays a toast to the user that informs them that they are playing back on WAN.
     */
    private void showWanStreamingToast() {
        // The toast is built and shown inside runOnUiThread because Android views must be handled
        // on the UI thread; mToast is assigned there as well.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Resources res = mActivity.getResources();
                final int duration = res.getInteger(R.integer.wan_streaming_toast_duration);
                // The toast is shifted vertically by the height of the user-controls background.
                final int yOffset = res.getDimensionPixelSize(R.dimen.avod_player_user_controls_background_height);
                mToast = TimedToast.TimedToastBuilder.createTimedToast(mActivity, R.layout.wan_streaming_toast)
                        .setDuration(duration)
                        .setYOffset(yOffset)
                        .build();
                mToast.show();
            }
        });
    }

    /**
     * Delegates handling of playback based on whether playback is download or streaming.
     */
    private void onWANConnected() {
        // Downloads and streams have separate device capability flags, so each gets its own rule.
        if (mIsDownloadPlayback) {
            configureWANDownload();
        } else {
            configureWANStreaming();
        }
    }

    /**
     * Reset quality and allow playback of buffered content.
     */
    private void onWANDisconnected() {
        // Undoes both possible WAN changes: the restriction is lifted even if it was never set,
        // and quality goes to HIGHEST rather than back to any earlier value.
        mExperienceController.setRestrictPlaybackToBufferedContent(false);
        mExperienceController.changeMediaQuality(MediaQuality.HIGHEST);
    }

    /**
     * Configure playback if on WAN for downloads based on whether WAN downloading is supported and
     * mobile video is enabled.
     */
    private void configureWANDownload() {
        // On WAN, download playback gets no quality change and no toast; it is only limited to
        // buffered content when the device or the user disallows it.
        if (!mDeviceCapabilityConfig.supportsWANDownloading() || !mUserConfig.isMobileVideoEnabled()) {
            mExperienceController.setRestrictPlaybackToBufferedContent(true);
        }
    }

    /**
     * Configure playback if on WAN for streaming based on whether WAN streaming is supported and if
     * mobile video is enabled.
     */
    private void configureWANStreaming() {
        // A missing device capability or disabled mobile video restricts playback to what is
        // buffered; only when both allow it is quality set from the user setting. Example: setting
        // BETTER gives changeMediaQuality(MEDIUM), then the toast.
        if (!mDeviceCapabilityConfig.supportsWANStreaming() || !mUserConfig.isMobileVideoEnabled()) {
            mExperienceController.setRestrictPlaybackToBufferedContent(true);
        } else {
            final MobileStreamingQuality configQuality = mUserConfig.getMobileStreamingQuality();
            mExperienceController.changeMediaQuality(CONFIG_TO_PLAYBACK.get(configQuality));
            showWanStreamingToast();
        }
    }
}
