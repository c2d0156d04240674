package com.amazon.avod.playbackclient.presenters.impl;

import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;

import javax.annotation.Nonnull;

/**
 * A {@link VolumeControlsPresenter} for screens without volume controls: every call does nothing
 * and the controls are never shown. Subclasses override what their screen needs.
 */
public class EmptyVolumeControlsPresenter implements VolumeControlsPresenter {
    @Override
    public void setMaxVolume(final int maxVolume) {
    }

    @Override
    public void updateVolume(final int volume) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
    }

    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
    }

    @Override
    public void initialize(@Nonnull final AudioManager audioManager) {
    }
}
