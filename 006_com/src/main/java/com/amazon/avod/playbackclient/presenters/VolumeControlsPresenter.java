package com.amazon.avod.playbackclient.presenters;

import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import javax.annotation.Nonnull;

/**
 * Interface for controlling the volume of playback.
 * 
 * Classes implementing this interface should use the passed in {@link AudioManager} to control the device audio. This object can also 
 * register {@link SeekBar.OnSeekBarChangeListener} and {@link android.view.View.OnClickListener} to listen for user interaction. 
 * For this to function properly, implementations must implement {@code show}, {@code hide}, {@code isShowing}.
 */
public interface VolumeControlsPresenter {

    /**
     * Updates max volume of associated presentation.
     * @param maxVolume Integer value representing max volume value.
     */
    void setMaxVolume(int maxVolume);

    /**
     * Updates volume of associated presentation.
     * @param volume Integer value representing current volume.
     */
    void updateVolume(int volume);

    /**
     * Shows the volume controls to user. Implementations should update themselves to reflect the device's current audio state.
     */
    void show();

    /**
     * Hides the volume view.
     */
    void hide();

    /**
     * @return True if view is being shown currently, false otherwise.
     */
    boolean isShowing();

    /**
     * Sets a seekbar listener on this view.
     * 
     * @param seekBarChangeListener the listener you want to set
     */
    void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener);

    /**
     * Sets a click listener on this view.
     * 
     * @param onClickListener the listener you want to set
     */
    void setOnClickListener(View.OnClickListener onClickListener);


    /**
     * Initializes the presenter with an audio manager.
     *
     * @param audioManager audio manager for this presenter.
     */
    void initialize(@Nonnull final AudioManager audioManager);
}
