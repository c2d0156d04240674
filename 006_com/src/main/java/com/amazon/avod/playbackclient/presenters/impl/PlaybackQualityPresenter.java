package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;
import android.widget.ImageView;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A composite presenter responsible for presenting quality indicators for audio and video.  The user can provide different
 * types of views for video: an image or a textual indicator.
 */
public class PlaybackQualityPresenter {
    final private VideoQualityPresenter mDelegateVideoPresenter;
    final private AudioQualityPresenter mDelegateAudioPresenter;

    public PlaybackQualityPresenter(@Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
		@Nonnull final Optional<View> videoQualityIndicator,
		@Nonnull final Optional<View> videoQualityIndicatorSecondary,
		@Nonnull final Optional<View> audioQualityView,
		final boolean isAudioConvertedToMono) {
	    // An ImageView indicator gets the image presenter. Any other view, or no indicator at all,
	    // gets the text presenter.
	    this(videoQualityIndicator.isPresent() && videoQualityIndicator.get() instanceof ImageView
			    ? new ImageVideoQualityPresenter(deviceCapabilityConfig, (ImageView)videoQualityIndicator.get())
			    : new TextVideoQualityPresenter(deviceCapabilityConfig, videoQualityIndicator, videoQualityIndicatorSecondary),
		    new AudioQualityPresenter(deviceCapabilityConfig, audioQualityView, isAudioConvertedToMono)
	    );
    }

    @VisibleForTesting
    PlaybackQualityPresenter(@Nonnull final VideoQualityPresenter videoQualityPresenter,
		    @Nonnull final AudioQualityPresenter audioQualityPresenter) {
	    mDelegateVideoPresenter = Preconditions.checkNotNull(videoQualityPresenter, "videoQualityPresenter");
	    mDelegateAudioPresenter = Preconditions.checkNotNull(audioQualityPresenter, "audioQualityPresenter");
    }

    /**
     * Once the audio and video views have been set and the user controls have been added, this method can be called to do any necessary
     * remaining initialization.
     */
    public void initialize(@Nonnull final UserControlsPresenter userControlsPresenter) {
        Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter");

        mDelegateVideoPresenter.initialize(userControlsPresenter);
        mDelegateAudioPresenter.initialize(userControlsPresenter);
    }

    /**
     * Reset the audio and video quality presenters.
     */
    public void reset() {
        mDelegateVideoPresenter.reset();
        mDelegateAudioPresenter.reset();
    }

	/**
	 * Update the video quality based on available and current quality.
     * @param bestAvailableQuality The best available quality.
     * @param currentQuality The quality of the currently playing content.
     */
    public void updateVideoQuality(@Nonnull final DefaultPlaybackQualityUpdater.PlaybackQuality bestAvailableQuality,
		    @Nonnull final DefaultPlaybackQualityUpdater.PlaybackQuality currentQuality) {
        Preconditions.checkNotNull(bestAvailableQuality, "bestAvailableQuality");
        Preconditions.checkNotNull(currentQuality, "currentQuality");

        mDelegateVideoPresenter.updateVideoQuality(bestAvailableQuality, currentQuality);
    }

    /**
     * Update the audio quality based on whether surround sound is playing.
     * @param isSurroundSound Whether current playback contains surround sound audio.
     */
    public void updateAudioQuality(final boolean isSurroundSound) {
        mDelegateAudioPresenter.updateAudioQuality(isSurroundSound);
    }

    @VisibleForTesting
    static class AudioQualityPresenter {
        private final boolean mIsAudioConvertedToMono;
	    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
	    private final Optional<View> mAudioQualityView;
	    private UserControlsPresenter mUserControlsPresenter;
	    private boolean mIsSurroundSound;
	    /**
	     * Updates made while the controls are hidden are only stored. Showing the controls applies
	     * the stored surround state.
	     */
	    private final UserControlsPresenter.OnShowHideListener mSavedQualityListener = new UserControlsPresenter.OnShowHideListener() {
		    @Override
		    public void onShow() {
			    updateAudioQuality(mIsSurroundSound);
		    }

		    @Override
		    public void onHide() {
			    // no-op
		    }
	    };

	    @VisibleForTesting
	    AudioQualityPresenter(@Nonnull final DeviceCapabilityConfig deviceCapabilityConfig,
		    @Nonnull final Optional<View> audioQualityView,
		    final boolean isAudioConvertedToMono) {
		    mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig, "deviceCapabilityConfig");
		    mAudioQualityView = Preconditions.checkNotNull(audioQualityView, "audioQualityView");
		    mIsAudioConvertedToMono = isAudioConvertedToMono;

		    // The view stays hidden until an update arrives while the user controls are showing.
		    if (audioQualityView.isPresent()) {
			    audioQualityView.get().setVisibility(View.GONE);
		    }
	    }

	    /**
	     * This must run before reset or updateAudioQuality, which both use the user controls
	     * presenter stored here.
	     */
	    void initialize(@Nonnull final UserControlsPresenter userControlsPresenter) {
		    mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "user controls presenter");

		    // Re-apply the saved audio quality whenever the user controls are shown.
		    mUserControlsPresenter.addOnShowHideListener(mSavedQualityListener);
	    }

	    void reset() {
		    mUserControlsPresenter.removeOnShowHideListener(mSavedQualityListener);
	    }

	    void updateAudioQuality(final boolean isSurroundSound) {
		    if (mAudioQualityView.isPresent()) {
			    // With no audio view present, the surround state is not stored either.
			    mIsSurroundSound = isSurroundSound;
			    if (mUserControlsPresenter.isShowing()) {
				    // The view is visible only when the audio is surround, the device supports
				    // Dolby 5.1 and the audio is not converted to mono. The enabled state follows
				    // the surround flag alone.
				    final boolean visible = isSurroundSound && mDeviceCapabilityConfig.supportsDolby51() && !mIsAudioConvertedToMono;
				    mAudioQualityView.get().setVisibility(visible ? View.VISIBLE : View.GONE);
				    mAudioQualityView.get().setEnabled(isSurroundSound);
			    }
		    }
	    }
    }
}
