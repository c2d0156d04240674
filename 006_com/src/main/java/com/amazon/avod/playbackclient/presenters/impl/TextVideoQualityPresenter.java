/*
 * Shows a text HD indicator and an optional secondary 1080p indicator in the player controls, and
 * keeps a spoken description in step with them. If present, both views must be TextViews. The
 * constructor fills in their text, hides them and stops their own text from being read. After
 * initialize registers a show/hide listener, updateVideoQuality stores the latest best-available
 * and current qualities and redraws only while the controls are showing. When the controls later
 * show, the listener replays the stored pair. initialize must run before updateVideoQuality or
 * reset, because both read the controls presenter.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater.PlaybackQuality;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Presenter for text video-quality indicator
 */
class TextVideoQualityPresenter implements VideoQualityPresenter {
    /**
     * Re-applies the last stored qualities when the controls appear, since updates made while they
     * were hidden only saved the values. Before any pair has been stored it does nothing.
     */
    private final UserControlsPresenter.OnShowHideListener mSavedQualityListener = new UserControlsPresenter.OnShowHideListener() {

        @Override
        public void onShow() {
            if (mBestAvailableQuality != null && mCurrentQuality != null) {
                updateVideoQuality(mBestAvailableQuality, mCurrentQuality);
            }
        }

        @Override
        public void onHide() {
        }
    };

    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final Optional<View> mVideoQualityIndicator;
    private final Optional<View> mVideoQualityIndicatorSecondary;
    /**
     * Spoken summary returned by getContentDescription. It stays null until an update runs, and is
     * set to null when there is no primary indicator.
     */
    private String mContentDescription;
    /**
     * Last values passed to updateVideoQuality, kept so the show listener can redraw. Both stay
     * null until the first update made with a primary indicator present.
     */
    private PlaybackQuality mCurrentQuality;
    private PlaybackQuality mBestAvailableQuality;
    private UserControlsPresenter mUserControlsPresenter;

    @VisibleForTesting
    TextVideoQualityPresenter(@Nonnull final DeviceCapabilityConfig deviceCapabilityConfig, @Nonnull final Optional<View> videoQualityIndicator,
            @Nonnull final Optional<View> videoQualityIndicatorSecondary) {
        mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
        mVideoQualityIndicator = Preconditions.checkNotNull(videoQualityIndicator, "videoQualityIndicator");
        mVideoQualityIndicatorSecondary = Preconditions.checkNotNull(videoQualityIndicatorSecondary, "videoQualityIndicatorSecondary");
        // The primary view gets the default HD text and the secondary view gets the 1080p text.
        // Both start hidden until an update decides their visibility.
        optionalUpdateFromResource(mVideoQualityIndicator, R.string.player_hd_icon_default_text);
        optionalUpdateFromResource(mVideoQualityIndicatorSecondary, R.string.player_hd_icon_1080p_text);
    }

    @Override
    public void initialize(@Nonnull final UserControlsPresenter userControlsPresenter) {
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter");
        // reset removes this same listener, so each initialize is expected to be paired with a
        // later reset.
        mUserControlsPresenter.addOnShowHideListener(mSavedQualityListener);
    }

    @Override
    public void reset() {
        mUserControlsPresenter.removeOnShowHideListener(mSavedQualityListener);
        // Only hides the views. The stored qualities and description keep their last values.
        hideView();
    }

    @Override
    public void updateVideoQuality(@Nonnull final PlaybackQuality bestAvailableQuality, @Nonnull final PlaybackQuality currentQuality) {
        Preconditions.checkNotNull(bestAvailableQuality, "bestAvailableQuality");
        Preconditions.checkNotNull(currentQuality, "currentQuality");
        // Without a primary indicator nothing is drawn or stored, and the description is cleared.
        if (!mVideoQualityIndicator.isPresent()) {
            setContentDescription(null);
            return;
        }
        mCurrentQuality = currentQuality;
        mBestAvailableQuality = bestAvailableQuality;
        if (mUserControlsPresenter.isShowing()) {
            // HD shows only when the device can play HD and the content offers at least 720p. For
            // example, an HD-capable device playing SD-only content hides the indicator and
            // reports SD.
            final boolean deviceSupportsHd = mDeviceCapabilityConfig.canPlayHD() && bestAvailableQuality.isHd720p();

            mVideoQualityIndicator.get().setVisibility(deviceSupportsHd ? View.VISIBLE : View.GONE);
            // The enabled state marks whether HD is playing now, as opposed to merely being
            // available.
            mVideoQualityIndicator.get().setEnabled(currentQuality.isHd720p());
            final Resources res = mVideoQualityIndicator.get().getResources();
            if (!deviceSupportsHd) {
                setContentDescription(res.getString(R.string.description_in_sd));
            } else {
                // The secondary view is left alone if absent, hidden if the device cannot play
                // 1080p, and shown with the 1080p description when 1080p is playing. Otherwise it
                // is hidden or only keeps its space.
                if (!mVideoQualityIndicatorSecondary.isPresent()) {
                    setContentDescription(getHDAvailableContentDescription(res, currentQuality.isHd720p()));
                } else if (!mDeviceCapabilityConfig.canPlay1080pHD()) {
                    mVideoQualityIndicatorSecondary.get().setVisibility(View.GONE);
                    setContentDescription(getHDAvailableContentDescription(res, currentQuality.isHd720p()));
                } else if (currentQuality.isHd1080p()) {
                    mVideoQualityIndicatorSecondary.get().setVisibility(View.VISIBLE);
                    setContentDescription(res.getString(R.string.description_1080p_hd));
                } else {
                    // Keep the 1080p indicator's space when 1080p is available but not playing.
                    mVideoQualityIndicatorSecondary.get().setVisibility(bestAvailableQuality.isHd1080p() ? View.INVISIBLE : View.GONE);
                    setContentDescription(getHDAvailableContentDescription(res, currentQuality.isHd720p()));
                }
            }
        }
    }

    @Override
    public String getContentDescription() {
        return mContentDescription;
    }

    private void optionalUpdateFromResource(@Nonnull final Optional<View> indicatorView, final int indicatorTextResourceId) {
        if (indicatorView.isPresent()) {
            final View view = indicatorView.get();
            // Throws IllegalStateException for any view that is not a TextView, since the text is
            // set through a cast.
            Preconditions.checkState(view instanceof TextView, "Must be instances of TextView");
            view.setVisibility(View.GONE);
            final TextView textView = (TextView)view;
            final Context context = view.getContext();
            textView.setText(context.getString(indicatorTextResourceId));
            // Stops accessibility from reading the indicator's text. The spoken summary is built
            // separately in mContentDescription.
            AccessibilityUtils.setDescriptionToNotRead(view);
        }
    }

    /**
     * Callers pass currentQuality.isHd720p(), so the description says in HD while HD plays and in
     * SD otherwise.
     */
    private String getHDAvailableContentDescription(final Resources res, final boolean isHDAvailable) {
        return isHDAvailable ? res.getString(R.string.description_in_hd) : res.getString(R.string.description_in_sd);
    }

    private void setContentDescription(final String newString) {
        mContentDescription = newString;
    }

    private void hideView() {
        if (mVideoQualityIndicator.isPresent()) {
            ViewUtils.setViewVisibility(mVideoQualityIndicator.get(), false);
        }
        if (mVideoQualityIndicatorSecondary.isPresent()) {
            ViewUtils.setViewVisibility(mVideoQualityIndicatorSecondary.get(), false);
        }
    }
}
