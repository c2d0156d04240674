/*
 * Maps the controller operations onto a TrickplayWindow. Show and hide go through a
 * GenericUserControlsPresenter, which runs the show action or the hide action on the window and
 * keeps the show/hide listeners added here. Timecodes are formatted with a pattern cached by
 * setVideoDuration, so that call must come before updateTimecode. A single StringBuilder is reused
 * for each formatting call, which fits the interface's not-thread-safe contract.
 */
package com.amazon.avod.playbackclient.trickplay.views;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.GenericUserControlsPresenter;
import com.amazon.avod.util.actions.Action;
import com.amazon.avod.util.actions.ViewActions;
import com.amazon.avod.util.playback.DurationUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link TrickplayWindowController} that deals directly with
 * the {@link TrickplayWindow}.
 */
public class TrickplayWindowControllerImpl implements TrickplayWindowController {
    private final TrickplayWindow mTrickplayWindow;
    private final UserControlsPresenter mTrickplayWindowPresenter;
    /**
     * Scratch buffer handed to DurationUtils.format on every update to avoid allocating a new
     * builder each time.
     */
    private final StringBuilder mDurationBuilder;

    /**
     * Starts at -1, which no accepted duration can equal, so the first setVideoDuration always
     * computes a format, even for 0.
     */
    private long mLastDuration;
    /**
     * Null until setVideoDuration has run.
     */
    private String mFormat;
    private final Action<View> mShowAction = new Action<View>() {
        @Override
        public void perform(final View input) {
            input.setVisibility(View.VISIBLE);
            // Raises the window above its sibling views so the preview is not hidden behind other
            // controls.
            input.bringToFront();
        }
    };

    /**
     * Create, given a reference to the Trickplay window.
     *
     * @param trickplayWindow  The Trickplay window view.
     */
    public TrickplayWindowControllerImpl(@Nonnull final TrickplayWindow trickplayWindow) {
        mLastDuration = -1;
        mTrickplayWindow = Preconditions.checkNotNull(trickplayWindow);
        mTrickplayWindowPresenter = new GenericUserControlsPresenter<>(mShowAction, ViewActions.HIDE_VIEW, mTrickplayWindow);
        mDurationBuilder = new StringBuilder();
    }

    @Override
    public void setVideoDuration(final long durationMillis) {
        Preconditions.checkArgument(durationMillis >= 0, "Duration must be non-negative; got %d", durationMillis);

        // A repeated duration keeps the cached format, so frequent calls with the same value do no
        // extra work.
        if (durationMillis != mLastDuration) {
            mLastDuration = durationMillis;
            mFormat = DurationUtils.getSuggestedFormat(mLastDuration);
        }
    }

    @Override
    public void updateTimecode(final long positionMillis) {
        // Formats with the pattern chosen from the duration, with a leading zero on the hour.
        final String timecodeTextString = DurationUtils.format(positionMillis, mFormat, mDurationBuilder, /* leadingZeroHour */ true);
        mTrickplayWindow.updateTrickplayTimecodeText(timecodeTextString);
    }

    @Override
    public void moveToPosition(final int xPosition, final int yPosition) {
        // Passes the raw seekbar marker point; the window subtracts its own offsets and clamps to
        // the screen.
        mTrickplayWindow.move(xPosition, yPosition);
    }

    @Override
    public void show() {
        mTrickplayWindowPresenter.show();
    }

    @Override
    public void hide() {
        mTrickplayWindowPresenter.hide();
    }

    @Override
    public void addOnShowHideListener(@Nonnull final UserControlsPresenter.OnShowHideListener listener) {
        mTrickplayWindowPresenter.addOnShowHideListener(listener);
    }

    @Override
    public void removeOnShowHideListener(@Nonnull final UserControlsPresenter.OnShowHideListener listener) {
        mTrickplayWindowPresenter.removeOnShowHideListener(listener);
    }

    @Override
    public void switchToCompact() {
        mTrickplayWindow.switchToCompact();
    }

    @Override
    public void switchToFull() {
        mTrickplayWindow.switchToFull();
    }
}
