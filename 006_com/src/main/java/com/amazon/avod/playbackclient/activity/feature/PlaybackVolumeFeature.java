/*
 * Lets the user mute and unmute the music audio stream with the mute key, and shows or hides the
 * volume controls presenter in response to playback, plug, focus and user-controls events.
 * initialize must run first, because it fetches the AudioManager that prepareForPlayback hands to
 * the volume presenter. prepareForPlayback subscribes the listeners and marks the feature active;
 * reset unsubscribes them and marks it inactive. While the feature is inactive, the key, plug,
 * menu and focus handlers do nothing. The mute state lives in mVolumeBeforeMute, which both
 * toggleMute and the volume-key handling in dispatchKeyEvent change.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * A feature that manages turning volume on/off during playback
 *
 * @see PlaybackFeature
 */
public class PlaybackVolumeFeature implements
        PlaybackFeature,
        PlaybackFeatureFocusManager.OnFeatureFocusChangedListener,
        PlaybackActivityListener {

    /**
     * Use 0 for no flags.
     */
    private static final int NO_FLAGS = 0;

    /**
     * The stream type on which to control the volume, even when no media are playing.
     */
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /**
     * A no-volume volume.
     */
    private static final int VOLUME_NONE = 0;

    /**
     * A Provider that always provides a new instance of this feature.
     */
    public static final Provider<PlaybackVolumeFeature> PROVIDER = new Provider<PlaybackVolumeFeature>() {
        @Override
        public PlaybackVolumeFeature get() {
            // Each get call builds a separate instance, so instances share no mute state or
            // listener registrations.
            return new PlaybackVolumeFeature();
        }
    };

    private PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private VolumeControlsPresenter mVolumeControlsPresenter;
    private AudioManager mAudioManager;
    private UserControlsPresenter mUserControlsPresenter;
    private VideoControlPresenterGroup mVideoControlPresenterGroup;
    /**
     * prepareForPlayback sets this to true and reset sets it to false; the key, plug, menu and
     * focus handlers act only while it is true.
     */
    private boolean mIsFeatureActive;
    /**
     * Holds the volume saved when muting, restored on the next unmute; 0 means nothing is saved,
     * so an unmute then leaves the stream at 0.
     */
    private int mVolumeBeforeMute = VOLUME_NONE;

    /**
     * A listener that knows when the user controls obtain the visibility.
     */
    public UserControlsPresenter.OnShowHideListener mUserControlsShowHideListener
            = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            // unused
        }

        @Override
        public void onHide() {
            // Hiding the user controls also hides the volume panel, so the panel disappears along
            // with the controls.
            mVolumeControlsPresenter.hide();
        }
    };

    private final OnPlayPauseListener mOnPlayPauseListener = new OnPlayPauseListener() {
        @Override
        public void onPlay(final boolean buttonPressed) {
            // Resuming playback dismisses the volume panel.
            mVolumeControlsPresenter.hide();
        }

        @Override
        public void onPause(final boolean buttonPressed) {
            // Unused
        }
    };

    private final View.OnClickListener mOnVolumeButtonClickListener;

    private final UserControlsPresenter.OnShowHideListener mVolumeControlsPresenterOnShowHideListener;

    {
        // Instantiate listener that will manage gaining and releasing focus as it obtains
        // and losses visibility.
        mVolumeControlsPresenterOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
            @Override
            public void onShow() {
                // Showing the volume panel claims NORMAL focus from the focus manager; if focus is
                // later lost, onFocusChanged hides the panel.
                mPlaybackFeatureFocusManager.requestFocus(PlaybackVolumeFeature.this,
                        PlaybackFeatureFocusManager.FocusType.NORMAL);
            }

            @Override
            public void onHide() {
                // Releasing focus on hide returns it to the focus manager.
                mPlaybackFeatureFocusManager.releaseFocus(PlaybackVolumeFeature.this);
            }
        };

        // For clickstream tracking, the click listener needs to be wrapped inside a call to Clickstream
        mOnVolumeButtonClickListener =  Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The click is wrapped by Clickstream above, so each press of the volume button is
                // tracked and then opens the panel.
                mVolumeControlsPresenter.show();
            }
        });
    }

    @Override
    public void initialize(final @Nonnull Activity activity) {
        Preconditions.checkNotNull(activity);
        // The AudioManager is stored here and passed to the volume presenter in
        // prepareForPlayback, so initialize must run before that method.
        this.mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Binds the hardware volume keys to STREAM_MUSIC for this activity even when nothing is
        // playing; toggleMute changes the same stream.
        activity.setVolumeControlStream(PlaybackVolumeFeature.STREAM_TYPE);
    }

    @Override
    public void prepareForPlayback(final @Nonnull PlaybackContext playbackContext) {
        // Save off references to the presenters we care about from the playback context
        this.mPlaybackFeatureFocusManager = Preconditions
                .checkNotNull(playbackContext.getPlaybackFeatureFocusManager());

        final PlaybackPresenters playbackPresenters = playbackContext.getPlaybackPresenters();
        this.mVideoControlPresenterGroup = Preconditions
                .checkNotNull(playbackPresenters.getVideoControlPresenterGroup());
        this.mUserControlsPresenter = Preconditions
                .checkNotNull(playbackPresenters.getUserControlsPresenter());
        this.mVolumeControlsPresenter = Preconditions
                .checkNotNull(playbackPresenters.getVolumeControlsPresenter());
        // Uses the AudioManager obtained in initialize.
        this.mVolumeControlsPresenter.initialize(mAudioManager);

        this.mUserControlsPresenter.addOnShowHideListener(this.mUserControlsShowHideListener);

        this.mVideoControlPresenterGroup.addOnPlayPauseListener(this.mOnPlayPauseListener);

        this.mVolumeControlsPresenter.setOnClickListener(this.mOnVolumeButtonClickListener);

        // Show the volume button if the user controls layout has one
        final View userControlsView = playbackContext.getUserControlsView();
        // A layout without a view with the VolumeButton id simply shows no button; the presenters
        // are still wired up.
        final View volumeButton = userControlsView.findViewById(R.id.VolumeButton);
        if (volumeButton != null) {
            volumeButton.setVisibility(View.VISIBLE);
        }

        mIsFeatureActive = true;
    }

    /**
     * Undoes the subscriptions made in prepareForPlayback and deactivates the feature. It
     * dereferences the presenters saved there, so it needs a prior prepareForPlayback call.
     */
    @Override
    public void reset() {
        // Unsubscribe from observation
        this.mUserControlsPresenter.removeOnShowHideListener(this.mUserControlsShowHideListener);
        this.mVideoControlPresenterGroup.removeOnPlayPauseListener(this.mOnPlayPauseListener);
        // With the click listener cleared, the volume button no longer opens the panel after the
        // session.
        this.mVolumeControlsPresenter.setOnClickListener(null);

        mIsFeatureActive = false;
    }

    @Override
    public void destroy() {
        // Do nothing
    }

    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    @Override
    public boolean onBackPressed() {
        // Back, touch and network events are not handled: each of these methods returns false or
        // does nothing.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onNetworkConnectivityChanged(
            final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        // Unused
    }

    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType, final boolean isPluggedIn) {
        // Unused
    }

    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean isPluggedIn) {
        // Plugging or unplugging a headset or HDMI shows the volume panel; other plug types, and
        // any change while inactive, are ignored.
        if (isFeatureActive() && (plugType == PlugStatusChangedFeature.PlugType.Headset
                || plugType == PlugStatusChangedFeature.PlugType.Hdmi)) {
            mVolumeControlsPresenter.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        boolean result = false;

        if (isFeatureActive()) {
            final int keyCode = keyEvent.getKeyCode();
            final boolean isUpEvent = (keyEvent.getAction() == KeyEvent.ACTION_UP);

            switch (keyCode) {
                // The mute key is consumed on both its down and up events but toggles only on up,
                // so one press toggles once. Example: at volume 7, pressing mute saves 7, sets the
                // stream to 0 and shows the panel.
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    if (isUpEvent) {
                        toggleMute();
                        mVolumeControlsPresenter.show();
                    }
                    result = true;
                    break;

                // Invalidate "before mute" volume when a user changes the volume
                case KeyEvent.KEYCODE_VOLUME_DOWN: // fall through
                // Volume keys are not consumed, because result stays false. On their down event
                // the saved pre-mute volume is discarded, so a later unmute cannot jump back to an
                // old level.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (!isUpEvent) {
                        mVolumeBeforeMute = VOLUME_NONE;
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    private void toggleMute() {
        // A volume of 0 counts as muted whether or not mute was used. Example: with 7 saved and
        // the stream at 0, the stream is set to 7 and the saved value resets to 0. If the volume
        // keys lowered the stream to 0, the saved value is 0 and unmuting leaves the stream at 0.
        final int currentVolume = mAudioManager.getStreamVolume(STREAM_TYPE);
        if (currentVolume == VOLUME_NONE) {
            mAudioManager.setStreamVolume(STREAM_TYPE, mVolumeBeforeMute, NO_FLAGS);
            mVolumeBeforeMute = 0;
        } else {
            // Reads the current level again and saves it before zeroing, so the next toggle can
            // restore it.
            mVolumeBeforeMute = mAudioManager.getStreamVolume(STREAM_TYPE);
            mAudioManager.setStreamVolume(STREAM_TYPE, VOLUME_NONE, NO_FLAGS);
        }
    }

    @Override
    public boolean onOptionsMenuPressed() {
        if (isFeatureActive()) {
            // Opening the options menu hides the volume panel; returning false leaves the event
            // unconsumed.
            mVolumeControlsPresenter.hide();
        }
        return false;
    }

    @Override
    public void onFocusChanged(final PlaybackFeatureFocusManager.FocusType focusType, final boolean gained) {
        // Any loss of focus while active hides the panel, whatever the focus type; gaining focus
        // does nothing.
        if (!gained && isFeatureActive()) {
            mVolumeControlsPresenter.hide();
        }
    }
}
