/*
 * Shows or hides one shared loading spinner and tracks separately whether each layout mode is
 * buffering. show and hide record the state for a mode, but they only touch the spinner when that
 * mode is the current one. onModeUpdated then brings the spinner in line with the stored state of
 * the new mode. The modal calls switch the same spinner into and out of modal display.
 */
package com.amazon.avod.playbackclient.buffering;

import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.EnumMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Simple implementation of {@link BufferingSpinnerController}.
 */
@NotThreadSafe
public class BufferingSpinnerControllerImpl implements BufferingSpinnerController {
    /**
     * Every mode is set to false in the constructor, so get never returns null and the unboxing in
     * onModeUpdated cannot fail.
     */
    private final EnumMap<LayoutModeSwitcher.LayoutMode, Boolean> mBufferingStates;

    private final LoadingSpinner mSpinner;

    private LayoutModeSwitcher.LayoutMode mLayoutMode = LayoutModeSwitcher.LayoutMode.DEFAULT;

    public BufferingSpinnerControllerImpl(@Nonnull final LoadingSpinner spinner) {
        mSpinner = Preconditions.checkNotNull(spinner);
        mSpinner.setIsModal(false);

        mBufferingStates = Maps.newEnumMap(LayoutModeSwitcher.LayoutMode.class);
        for (final LayoutModeSwitcher.LayoutMode mode : LayoutModeSwitcher.LayoutMode.values()) {
            mBufferingStates.put(mode, false);
        }
    }

    @Override
    public void onModeUpdated(@Nonnull final LayoutModeSwitcher.LayoutMode newLayoutMode) {
        mLayoutMode = Preconditions.checkNotNull(newLayoutMode);
        // Any delay from an earlier show is not replayed; a mode that was flagged earlier shows at
        // once when it becomes current.
        if (mBufferingStates.get(newLayoutMode)) {
            mSpinner.show();
        } else {
            mSpinner.hide();
        }
    }

    @Override
    public void show(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode) {
        show(layoutMode, 0);
    }

    @Override
    public void show(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode, final long delayInMs) {
        Preconditions.checkNotNull(layoutMode);
        // The state is stored even for a mode that is not current, so it takes effect later on a
        // mode switch.
        mBufferingStates.put(layoutMode, true);
        if (mLayoutMode == layoutMode){
            mSpinner.show(delayInMs);
        }
    }

    @Override
    public void hide(@Nonnull final LayoutModeSwitcher.LayoutMode layoutMode) {
        Preconditions.checkNotNull(layoutMode);
        mBufferingStates.put(layoutMode, false);
        if (mLayoutMode == layoutMode) {
            mSpinner.hide();
        }
    }

    @Override
    public void showModalSpinner() {
        // is either shown or hidden, remove it and then show it as modal
        if (mSpinner.isShowing()) {
            // This also clears the buffering state of the current mode, so after hideModalSpinner
            // a return to this mode will not bring the spinner back.
            hide(mLayoutMode);
        }
        mSpinner.setIsModal(true);
        mSpinner.show();
    }

    @Override
    public void hideModalSpinner() {
        // is either shown or hidden, remove it and then set it to non modal
        mSpinner.hide();
        mSpinner.setIsModal(false);
    }
}
