/*
 * Shows an image that marks the video quality currently playing, but only while the user controls
 * are visible and the config allows it. updateVideoQuality stores the latest qualities and, when
 * the controls are showing, picks an icon and content description for the highest tier that both
 * the stream and the device support. A listener registered in initialize re-runs that update each
 * time the controls are shown, using the saved qualities. initialize must come before
 * updateVideoQuality or reset, because both read the user controls presenter it sets.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

class ImageVideoQualityPresenter implements VideoQualityPresenter {
    private UserControlsPresenter mUserControlsPresenter;
    /**
     * Kept in this field rather than set on the view; callers read it through
     * getContentDescription.
     */
    private String mContentDescription;

    /**
     * Last qualities passed to updateVideoQuality; both stay null until the first call, which the
     * show listener checks for.
     */
    private DefaultPlaybackQualityUpdater.PlaybackQuality mCurrentQuality;
    private DefaultPlaybackQualityUpdater.PlaybackQuality mBestAvailableQuality;

    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final ImageView mVideoQualityIndicator;
    private VideoQualityConfig mVideoQualityConfig;

    ImageVideoQualityPresenter(@Nonnull DeviceCapabilityConfig deviceCapabilityConfig, @Nonnull ImageView videoQualityIndicator) {
        this(deviceCapabilityConfig, videoQualityIndicator, VideoQualityConfig.getInstance());
    }

    @VisibleForTesting
    ImageVideoQualityPresenter(@Nonnull DeviceCapabilityConfig deviceCapabilityConfig, @Nonnull ImageView videoQualityIndicator, @Nonnull VideoQualityConfig videoConfig) {
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
        mVideoQualityIndicator = Preconditions.checkNotNull(videoQualityIndicator, "videoQualityIndicator");
        mVideoQualityConfig = Preconditions.checkNotNull(videoConfig, "videoQualityConfig");
    }

    @Override
    public void initialize(@Nonnull final UserControlsPresenter userControlsPresenter) {
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter");
        mUserControlsPresenter.addOnShowHideListener(mSavedQualityListener);
    }

    @Override
    public void reset() {
        mUserControlsPresenter.removeOnShowHideListener(mSavedQualityListener);
        hideView();
    }

    /**
     * The qualities are saved before any visibility check, so a call made while the controls are
     * hidden still gets applied by the show listener later.
     */
    @Override
    public void updateVideoQuality(@Nonnull final DefaultPlaybackQualityUpdater.PlaybackQuality bestAvailableQuality, @Nonnull final DefaultPlaybackQualityUpdater.PlaybackQuality currentQuality) {
        Preconditions.checkNotNull(bestAvailableQuality, "bestAvailableQuality");
        Preconditions.checkNotNull(currentQuality, "currentQuality");
        mCurrentQuality = currentQuality;
        mBestAvailableQuality = bestAvailableQuality;
        // When the config turns the indicator off, it is hidden whatever the qualities are, and
        // the content description keeps its previous value.
        if (!mVideoQualityConfig.shouldShowVideoQuality()) {
            hideView();
        } else if (mUserControlsPresenter.isShowing()) {
            mVideoQualityIndicator.setVisibility(View.VISIBLE);
            final Resources resources = mVideoQualityIndicator.getResources();

            // Set based on which quality is being used.
            if (currentQuality.isUltraHd() && mDeviceCapabilityConfig.canPlayUltraHD()) {
                setImageForQuality(R.drawable.playback_quality_hd_ultra, resources);
                setContentDescription(resources.getString(R.string.description_ultra_hd));
            } else if (currentQuality.isHd1080p() && mDeviceCapabilityConfig.canPlay1080pHD()) {
                setImageForQuality(R.drawable.playback_quality_hd_1080, resources);
                setContentDescription(resources.getString(R.string.description_1080p_hd));
            } else if (currentQuality.isHd720p() && mDeviceCapabilityConfig.canPlayHD()) {
                setImageForQuality(R.drawable.playback_quality_hd_720, resources);
                setContentDescription(resources.getString(R.string.description_in_hd));
            } else {
                // SD is the fallback for any quality or device that matched none of the HD tiers.
                setContentDescription(resources.getString(R.string.description_in_sd));
                setImageForQuality(R.drawable.playback_quality_sd, resources);
            }
        }
    }

    @Override
    public String getContentDescription() {
        return mContentDescription;
    }

    private void hideView() {
        // Uses the ViewUtils helper rather than setting a visibility constant directly.
        ViewUtils.setViewVisibility(mVideoQualityIndicator, false);
    }

    private void setImageForQuality(final int iconResource, @Nonnull final Resources resources) {
        mVideoQualityIndicator.setImageDrawable(resources.getDrawable(iconResource));
    }

    private void setContentDescription(final String contentDescription) {
        mContentDescription = contentDescription;
    }

    /**
     * When the {@link UserControlsPresenter} is shown, re-applies the last saved video quality so the indicator
     * and its content description reflect the current state.
     */
    private final UserControlsPresenter.OnShowHideListener mSavedQualityListener = new UserControlsPresenter.OnShowHideListener() {

        @Override
        public void onShow() {
            // Before the first updateVideoQuality call there is nothing to re-apply, so showing
            // the controls does not change the indicator.
            if (mBestAvailableQuality != null && mCurrentQuality != null) {
                updateVideoQuality(mBestAvailableQuality, mCurrentQuality);
            }
        }

        @Override
        public void onHide() {

        }

    };
}
