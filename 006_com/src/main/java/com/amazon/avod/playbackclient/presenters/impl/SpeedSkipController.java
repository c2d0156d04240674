/*
 * Turns playback key events into seeks and speed changes on a PlaybackController, and reports the
 * first speed press and each skip press to Clickstream. Skip distances are read from
 * PlaybackConfig at construction. initialize must run before any key event, because skip, speed
 * and reporting all use the context, controller and presenter it stores. Skips move the thumb,
 * seek to it and then play; speed events show the user controls before fast-forwarding or
 * rewinding.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.Context;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.usercontrols.OnPlaybackKeyEventListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SpeedSkipController implements OnPlaybackKeyEventListener {
    private final long mSkipBackDistance;
    private final long mSkipForwardDistance;

    private Context mContext;
    private PlaybackController mPlaybackController;
    private UserControlsPresenter mUserControlsPresenter;

    /**
     * Read once in initialize and not refreshed afterwards; forward skips are clamped to this
     * value.
     */
    private int mPlaybackDuration;

    public SpeedSkipController() {
        this(PlaybackConfig.getInstance());
    }

    @VisibleForTesting
    SpeedSkipController(@Nonnull PlaybackConfig playbackConfig) {
        Preconditions.checkNotNull(playbackConfig, "PlaybackConfig cannot be null");
        mSkipBackDistance = playbackConfig.getSkipBackDistanceMillis();
        mSkipForwardDistance = playbackConfig.getSkipForwardDistanceMillis();
    }

    public void initialize(
            @Nonnull Context context,
            @Nonnull PlaybackController playbackController,
            @Nonnull UserControlsPresenter userControlsPresenter) {
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        mPlaybackController = Preconditions.checkNotNull(
                playbackController,
                "PlaybackController cannot be null");
        mUserControlsPresenter =
                Preconditions.checkNotNull(userControlsPresenter, "UserControlsPresenter cannot be null");
        // Later changes to the controller's duration are not seen by skip.
        mPlaybackDuration = playbackController.getDuration();
    }

    @Override
    public void onSpeedKeyEvent(boolean isForward, String refmarker) {
        speed(isForward);
        reportClickstreamKeyEvent(refmarker);
    }

    @Override
    public void onContinuedSpeedKeyEvent(boolean isForward, String refmarker) {
        // Repeats only the speed change with no Clickstream report, so a held key is reported
        // once, through onSpeedKeyEvent.
        speed(isForward);
    }

    @Override
    public void onPlayKeyEvent(String refmarker) {
        // Empty method intentionally
    }

    @Override
    public void onPauseKeyEvent(String refmarker) {
        // Empty method intentionally
    }

    @Override
    public void onSkipKeyEvent(boolean isForward, String refMarker) {
        skip(isForward);
        reportClickstreamKeyEvent(refMarker);
    }

    private void skip(boolean isForward) {
        final long seekPosition;
        if (isForward) {
            // Example: thumb at 5000, forward distance 30000 and duration 20000 give min(20000,
            // 35000) = 20000.
            seekPosition = Math.min(mPlaybackDuration, mPlaybackController.getThumbPosition() + mSkipForwardDistance);
        } else {
            // Example: thumb at 4000 with back distance 10000 gives max(0, -6000) = 0, the start
            // of the video.
            seekPosition = Math.max(0, mPlaybackController.getThumbPosition() - mSkipBackDistance);
        }
        mPlaybackController.setThumbPosition((int)seekPosition);
        mPlaybackController.seekToThumbPosition();
        // Calling play after the seek means a skip made while paused also resumes playback.
        mPlaybackController.play();
    }

    private void speed(boolean isForward) {
        mUserControlsPresenter.show();

        if (isForward) {
            mPlaybackController.fastForward();
        } else {
            mPlaybackController.rewind();
        }
    }

    private void reportClickstreamKeyEvent(String refMarker) {
        // Appends "_kb" to the given marker, so "skip" is reported as "skip_kb".
        Clickstream.newEvent()
                .getPageInfoFromContext(mContext)
                .withRefMarker(refMarker + "_kb")
                .withHitType(HitType.PAGE_TOUCH)
                .report();
    }
}
