package com.amazon.avod.secondscreen.playback.presenters.impl;

import android.view.View;
import android.widget.SeekBar;

import com.amazon.avod.playbackclient.presenters.impl.EmptyVolumeControlsPresenter;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nullable;

/**
 * Volume controls presenter for second screen. Automatically calls
 * {@link #hide()} in its constructor, meaning the volume views are initially hidden.
 */
public class SecondScreenVolumeControlsPresenter extends EmptyVolumeControlsPresenter {
    private final SeekBar mVolumeSeekBar;
    private final View mVolumeContainer;
    private final View mVolumeButton;

    /**
     * Does not throw NPE on null params
     */
    public SecondScreenVolumeControlsPresenter(@Nullable final SeekBar volumeSeekBar,
                                               @Nullable final View volumeContainer,
                                               @Nullable final View volumeButton) {
        mVolumeSeekBar = volumeSeekBar;
        mVolumeContainer = volumeContainer;
        mVolumeButton = volumeButton;
        // Must run after the fields are set, since hide() reads them; the volume views are hidden
        // from construction on.
        hide();
    }

    @Override
    public void hide() {
        // Each view is checked on its own, so a missing view skips only itself and the others are
        // still hidden.
        if (mVolumeSeekBar != null) {
            ViewUtils.setViewVisibility(mVolumeSeekBar, false);
        }
        if (mVolumeContainer != null) {
            ViewUtils.setViewVisibility(mVolumeContainer, false);
        }
        if (mVolumeButton != null) {
            ViewUtils.setViewVisibility(mVolumeButton, false);
        }
    }
}
