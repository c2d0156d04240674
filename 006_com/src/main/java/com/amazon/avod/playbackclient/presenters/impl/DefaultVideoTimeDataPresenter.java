/*
 * Shows the current and total playback time by polling a PlaybackController on a LoopRunner.
 * setController stops any running loop, builds an UpdateRunnable bound to that controller and the
 * optional views, and starts a new loop at the configured poll interval. Each run reads the
 * position and the duration, rewrites only the labels whose value changed, and sets the
 * container's accessibility description. enablePolling and disablePolling start and stop the
 * existing loop without replacing it, while clear discards it.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.util.playback.DurationUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A basic VideoTimeDataPresenter implementation, which supports (current time and total time)
 */
@NotThreadSafe
public class DefaultVideoTimeDataPresenter implements VideoControlPresenter {

    private final View mTimeTextContainer;
    private final TextView mCurrentTimeTextView;
    private final TextView mTotalTimeTextView;
    /**
     * Null until setController is called and again after clear; every method that touches it
     * checks for null first.
     */
    private LoopRunner mLoopRunner = null;
    private final PlaybackConfig mConfig;

    private final LoopRunner.Factory mLoopRunnerFactory;

    public DefaultVideoTimeDataPresenter(@Nullable final View timeTextContainer,
                                         @Nullable final TextView currentTimeTextView,
                                         @Nullable final TextView totalTimeTextView) {
        // Uses the shared config and a default factory; the package constructor lets tests inject
        // both.
        this(PlaybackConfig.getInstance(), new LoopRunner.Factory(),
                timeTextContainer, currentTimeTextView, totalTimeTextView);
    }

    @VisibleForTesting
    DefaultVideoTimeDataPresenter(final @Nonnull PlaybackConfig config,
                                  final @Nonnull LoopRunner.Factory loopRunnerFactory,
                                  final @Nullable View timeTextContainer,
                                  final @Nullable TextView currentTimeTextView,
                                  final @Nullable TextView totalTimeTextView) {
        mConfig = Preconditions.checkNotNull(config, "Config cannot be null");

        mLoopRunnerFactory = loopRunnerFactory;
        // The check runs after the assignment, but a null still makes the constructor throw, so no
        // half-built presenter is returned.
        Preconditions.checkNotNull(loopRunnerFactory, "LoopRunnerFactory cannot be null");

        mTimeTextContainer = timeTextContainer;
        mCurrentTimeTextView = currentTimeTextView;
        mTotalTimeTextView = totalTimeTextView;
    }

    @Override
    public void setController(final PlaybackController controller) {
        // Stops the previous loop first, so this presenter never has two runnables polling at
        // once.
        clear();
        Runnable runnable = new UpdateRunnable(controller, mTimeTextContainer,
                    mCurrentTimeTextView, mTotalTimeTextView);
        // The poll period comes from PlaybackConfig's time-data poll setting, in milliseconds.
        mLoopRunner = mLoopRunnerFactory.newLoopRunner(mConfig.getTimeDataPollMillis(), runnable);
        mLoopRunner.start();
    }

    @Override
    public void clear() {
        if (mLoopRunner != null) {
            mLoopRunner.stop();
            mLoopRunner = null;
        }
    }

    @Override
    public void enablePolling() {
        // Does nothing before setController or after clear, since there is no loop yet.
        if (mLoopRunner != null) {
            mLoopRunner.start();
        }
    }

    @Override
    public void disablePolling() {
        if (mLoopRunner != null) {
            mLoopRunner.stop();
        }
    }

    @VisibleForTesting
    /* package */ static class UpdateRunnable implements Runnable {

        /**
         * A reading is clamped to 0 or more, so -1 never matches it and the first run always
         * writes both labels.
         */
        private static final long INVALID_CACHED_TIME = -1;

        private final PlaybackController mController;
        private final View mTimeTextContainer;
        private final TextView mCurrentTimeTextView;
        private final TextView mTotalTimeTextView;

        /**
         * One buffer reused by every DurationUtils.format call in this runnable.
         */
        private final StringBuilder mVideoTimeBuilder;

        private long mLastTotalTimeMillis  = INVALID_CACHED_TIME;
        private long mLastCurrentTimeMillis = INVALID_CACHED_TIME;
        /**
         * Format suggested from the total duration; the current-time label reuses it, so both
         * labels share one layout.
         */
        private String mFormat;

        public UpdateRunnable(@Nonnull final PlaybackController controller,
                              @Nullable final View timeTextContainer,
                              @Nullable final TextView currentTimeTextView,
                              @Nullable final TextView totalTimeTextView) {
            mController = Preconditions.checkNotNull(controller);
            mTimeTextContainer = timeTextContainer;
            mCurrentTimeTextView = currentTimeTextView;
            mTotalTimeTextView = totalTimeTextView;
            mVideoTimeBuilder = new StringBuilder();
        }

        @Override
        public void run() {
            // Negative readings from the controller are clamped to 0 before they are compared or
            // formatted.
            final long currentTimeMillis = Math.max(0, mController.getVideoPosition());
            final long totalTimeMillis = Math.max(0, mController.getDuration());

            // Only update total time if it has changed
            if (totalTimeMillis != mLastTotalTimeMillis) {
                mFormat = DurationUtils.getSuggestedFormat(totalTimeMillis);
                updateDurationTextView(mTotalTimeTextView, totalTimeMillis, mFormat, mVideoTimeBuilder);
            }

            // Only update current time if it has changed
            if (currentTimeMillis != mLastCurrentTimeMillis) {
                updateDurationTextView(mCurrentTimeTextView, currentTimeMillis, mFormat, mVideoTimeBuilder);
            }

            // Caches both values only after both comparisons, so each label is compared against
            // the previous run.
            mLastTotalTimeMillis = totalTimeMillis;
            mLastCurrentTimeMillis = currentTimeMillis;

            // The spoken description is built only when all three views exist, and it is rebuilt
            // on every run even when nothing changed.
            if (mTimeTextContainer != null && mCurrentTimeTextView != null && mTotalTimeTextView != null) {
                final Resources resources = mTimeTextContainer.getContext().getResources();
                final String currentTimeString = DurationUtils.format(currentTimeMillis,
                        resources.getString(R.string.description_playback_time_format), mVideoTimeBuilder, true);
                final String totalTimeString = DurationUtils.format(totalTimeMillis,
                        resources.getString(R.string.description_playback_time_format), mVideoTimeBuilder, true);
                // The description template receives the current time first and the total time
                // second.
                final String textToRead = String.format(resources.getString(R.string.description_playback_time),
                        currentTimeString, totalTimeString);
                AccessibilityUtils.setDescription(mTimeTextContainer, textToRead);
            }
        }

        private static void updateDurationTextView(final TextView textView,
                                                      final long currentDuration,
                                                      final String format,
                                                      final StringBuilder builder) {
            // A missing label is skipped, but its cached value is still updated by run.
            if (textView != null) {
                final String durationText = DurationUtils.format(currentDuration, format, builder, true);
                textView.setText(durationText);
            }
        }
    }
}
