/*
 * Meets the BufferingSpinnerController contract with empty bodies, for places where no buffering
 * spinner should appear. Calls, including layout mode updates, are accepted and ignored, and no
 * state is kept.
 */
package com.amazon.avod.playbackclient.buffering;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;

import javax.annotation.Nonnull;

/**
 * No operation implementation of a buffering spinner controller.
 */
public class NoOpSpinnerController implements BufferingSpinnerController {

    @Override
    public void onModeUpdated(@Nonnull final LayoutModeSwitcher.LayoutMode newLayoutMode) {
    }

    @Override
    public void show(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode) {
    }

    @Override
    public void hide(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode) {
    }

    @Override
    public void show(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode, final long delayInMs) {
    }

    @Override
    public void showModalSpinner() {
    }

    @Override
    public void hideModalSpinner() {
    }
}
