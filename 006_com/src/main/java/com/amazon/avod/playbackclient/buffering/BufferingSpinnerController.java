package com.amazon.avod.playbackclient.buffering;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;

import javax.annotation.Nonnull;

/**
 * This interface is for an object that is responsible for displaying the playback buffering spinner.
 */
public interface BufferingSpinnerController extends LayoutModeSwitcher.LayoutModeChangeListener {

    /**
     * Shows the buffering spinner for the given layout mode.
     * @param layoutMode the mode the buffering spinner is displayed in
     */
    void show(@Nonnull LayoutModeSwitcher.LayoutMode layoutMode);

    /**
     * Shows the buffering spinner for the given layout mode with the given display delay.
     * @param layoutMode the mode the buffering spinner is displayed in
     * @param delayInMs amount of milliseconds to wait before display the spinner
     */
    void show(@Nonnull LayoutModeSwitcher.LayoutMode layoutMode, long delayInMs);

    /**
     * Hides the buffering spinner for the given layout mode.
     * @param layoutMode the mode the buffering spinner should hide
     */
    void hide(@Nonnull LayoutModeSwitcher.LayoutMode layoutMode);

    /**
     * Shows the spinner as modal.
     */
    void showModalSpinner();

    /**
     * Hides the spinner as modal.
     */
    void hideModalSpinner();
}
