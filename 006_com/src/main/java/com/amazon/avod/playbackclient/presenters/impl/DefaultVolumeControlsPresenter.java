/*
 * Shows and hides the volume controls by re-applying the current music-stream volume through
 * AudioManager, with a flag that asks for the system volume bar or with none. initialize must run
 * before show or hide, which otherwise throw IllegalStateException. The volume button only
 * receives the caller's click listener, and the volume-level and seek-bar methods do nothing.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Uses the system volume bar, so doesn't do anything meaningful for {@link VolumeControlsPresenter#updateVolume(int)},
 * {@link VolumeControlsPresenter#setMaxVolume(int)} or the seek bar listener.
 */
@NotThreadSafe
public class DefaultVolumeControlsPresenter implements VolumeControlsPresenter {
    private final View mVolumeButton;
    private SystemVolumeBarPresenter mSystemVolumeBarPresenter;
    /**
     * Set only by show and hide here; it is not read back from the system volume bar.
     */
    private boolean isShowing = false;

    /**
     * @param volumeButton the view that's clicked to show the volume controls.
     */
    public DefaultVolumeControlsPresenter(@Nullable final View volumeButton) {
        mVolumeButton = volumeButton;
    }

    @Override
    public void initialize(@Nonnull final AudioManager audioManager) {
        Preconditions.checkNotNull(audioManager, "AudioManager cannot be null");
        // Each call builds a new wrapper, replacing any earlier one.
        mSystemVolumeBarPresenter = new SystemVolumeBarPresenter(audioManager);
    }

    @Override
    public void updateVolume(final int newVolume) {
        // no-op
    }

    @Override
    public void show() {
        // Throws IllegalStateException if initialize has not been called.
        Preconditions.checkState(mSystemVolumeBarPresenter != null, "Volume controls presenter was not initialized");
        mSystemVolumeBarPresenter.showSystemVolumeBar();
        isShowing = true;
    }

    @Override
    public void hide() {
        Preconditions.checkState(mSystemVolumeBarPresenter != null, "Volume controls presenter was not initialized");
        mSystemVolumeBarPresenter.hideSystemVolumeBar();
        isShowing = false;
    }

    @Override
    public void setMaxVolume(final int maxVolume) {
        // no-op
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // no-op
    }

    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        // A null button is ignored, so the listener is then never attached.
        if (mVolumeButton != null) {
            mVolumeButton.setOnClickListener(onClickListener);
        }
    }

    private static class SystemVolumeBarPresenter {
        private static final int FLAG_SHOW_SYSTEM_VOLUME_BAR = 1;
        private static final int FLAG_HIDE_SYSTEM_VOLUME_BAR = 0;
        /**
         * The music stream, which media playback uses, so the bar shows the playback volume.
         */
        private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

        private AudioManager mAudioManager;

        private SystemVolumeBarPresenter(@Nonnull AudioManager audioManager) {
            mAudioManager = Preconditions.checkNotNull(audioManager);
        }

        /**
         * Re-applies the current volume with the flag that shows the system volume bar.
         */
        private void showSystemVolumeBar() {
            // Setting the stream to its own current volume leaves the level unchanged; only the
            // flag has an effect.
            mAudioManager.setStreamVolume(STREAM_TYPE, mAudioManager.getStreamVolume(STREAM_TYPE),
                    FLAG_SHOW_SYSTEM_VOLUME_BAR);
        }

        /**
         * Re-applies the current volume without the flag that shows the system volume bar.
         */
        private void hideSystemVolumeBar() {
            // Passing flag 0 requests no volume UI along with the unchanged level.
            mAudioManager.setStreamVolume(STREAM_TYPE, mAudioManager.getStreamVolume(STREAM_TYPE),
                    FLAG_HIDE_SYSTEM_VOLUME_BAR);
        }
    }
}
