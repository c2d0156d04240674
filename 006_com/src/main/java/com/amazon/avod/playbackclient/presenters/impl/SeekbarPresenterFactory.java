package com.amazon.avod.playbackclient.presenters.impl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.states.speeding.internal.SeekSpeedConfig;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.actions.Action;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Creates new {@link SeekbarPresenter} instances.
 */
public class SeekbarPresenterFactory {

    private final PlaybackConfig mPlaybackConfig;
    private final SeekSpeedConfig mSeekSpeedConfig;

    public SeekbarPresenterFactory() {
        // Both configs are read once. Every presenter this factory creates shares them.
        mPlaybackConfig = PlaybackConfig.getInstance();
        mSeekSpeedConfig = SeekSpeedConfig.getInstance();
    }

    /**
     * Constructs a new {@link SeekbarPresenter} with the provided seekBar
     * and drawables.
     *
     * @param seekBar the seekBar to control.
     * @param drawableThumbLeftOfPlayhead drawable for when the thumb is left of the playhead.
     * @param drawablePlayheadLeftOfThumb drawable for when the playhead is left of the thumb.
     * @return a newly constructed {@link SeekbarPresenter}.
     */
    public SeekbarPresenter newSeekbarPlayheadPresenter(
            @Nonnull final SeekBar seekBar,
            @Nonnull final Drawable drawableThumbLeftOfPlayhead,
            @Nonnull final Drawable drawablePlayheadLeftOfThumb) {
        return new SeekbarPresenter(
                mPlaybackConfig,
                mSeekSpeedConfig,
                seekBar,
                new PlayheadUpdateRunnable(seekBar, drawableThumbLeftOfPlayhead, drawablePlayheadLeftOfThumb));
    }

    public SeekbarPresenter newSeekbarWithBufferingPresenter(@Nonnull SeekBar seekBar) {
        return new SeekbarPresenter(
                mPlaybackConfig,
                mSeekSpeedConfig,
                seekBar,
                new BufferingPresenterUpdateAction(seekBar)
        );
    }

    /**
     * This action is responsible for updating the seekbar's progress with the duration of the video and the current
     * buffer range
     */
    @VisibleForTesting
    static class BufferingPresenterUpdateAction implements Action<PlaybackController> {

        private final SeekBar mSeekBar;

        BufferingPresenterUpdateAction(SeekBar seekBar) {
            mSeekBar = seekBar;
        }

        @Override
        public void perform(final PlaybackController playbackController) {

            final long position = playbackController == null ? 0L : playbackController.getThumbPosition();
            final long duration = playbackController == null ? 0L : playbackController.getDuration();
            final long bufferPercent = playbackController == null ? 0L : playbackController.getBufferPercentage();
            final int maxSeekBarProgress = mSeekBar.getMax();
            // Multiplying before dividing keeps precision. With max 1,200, position 300,000 and
            // duration 600,000 this gives 600, whereas dividing first would give 0 for any
            // position short of the end. The duration check prevents division by zero.
            final int progress = duration <= 0L ? 0 : (int)(maxSeekBarProgress * position / duration);
            // bufferPercent is read as 0–100. For example, 50 with max 1,200 gives 600.
            final int secondaryProgress = (int)(maxSeekBarProgress * bufferPercent / 100L);
            mSeekBar.setProgress(progress);
            mSeekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    /** Updates the seek bar by setting drawables for both the playhead and the thumb.  */
    @VisibleForTesting
    static class PlayheadUpdateRunnable implements Action<PlaybackController> {

        private final SeekBar mSeekBar;
        private final Drawable mDrawableThumbLeftOfPlayhead;
        private final Drawable mDrawablePlayheadLeftOfThumb;

        private Drawable mCurrentProgressDrawable = null;

        PlayheadUpdateRunnable(final SeekBar seekBar,
                               final Drawable drawableThumbLeftOfPlayhead,
                               final Drawable drawablePlayheadLeftOfThumb) {
            mSeekBar = seekBar;
            mDrawableThumbLeftOfPlayhead = drawableThumbLeftOfPlayhead;
            mDrawablePlayheadLeftOfThumb = drawablePlayheadLeftOfThumb;
        }

        @Override
        public void perform(final PlaybackController playbackController) {
            final long duration = playbackController == null ? 0L : playbackController.getDuration();

            // A duration of zero or less clears both bars, avoids dividing by it, and leaves the
            // current drawable unchanged.
            if (duration <= 0L) {
                // no video duration yet, so show no progress
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
            }
            else {
                final long playheadPosition = playbackController.getVideoPosition();
                final long thumbPosition = playbackController.getThumbPosition();
                final int maxSeekBarProgress = mSeekBar.getMax();
                final int playheadValue = (int)(maxSeekBarProgress * playheadPosition / duration);
                final int thumbValue = (int)(maxSeekBarProgress * thumbPosition / duration);
                // The user-controlled thumb uses primary progress and the playhead uses secondary
                // progress.
                mSeekBar.setProgress(thumbValue);
                mSeekBar.setSecondaryProgress(playheadValue);

                // change the style of the progress bar based on whether or not the thumb is left of the playhead
                Drawable thumbDrawable = (thumbValue <= playheadValue) ? mDrawableThumbLeftOfPlayhead : mDrawablePlayheadLeftOfThumb;
                // This is a reference comparison. Because mCurrentProgressDrawable starts null,
                // the first update with a positive duration always switches. After that, a switch
                // happens only when the thumb crosses the playhead.
                if (mCurrentProgressDrawable != thumbDrawable) {
                    DLog.dev("Switching drawable");

                    // store the current bounds before switching the drawable
                    Rect driableBounds = mSeekBar.getProgressDrawable().getBounds();

                    mSeekBar.setProgressDrawable(thumbDrawable);

                    // apply the stored bounds to the new drawable
                    thumbDrawable.setBounds(driableBounds);

                    mCurrentProgressDrawable = thumbDrawable;
                }
            }
        }
    }
}
