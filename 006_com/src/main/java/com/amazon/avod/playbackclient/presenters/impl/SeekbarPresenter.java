package com.amazon.avod.playbackclient.presenters.impl;

import android.widget.SeekBar;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.control.states.speeding.internal.SeekSpeedConfig;
import com.amazon.avod.playbackclient.control.states.speeding.internal.SeekSpeedConfigEntry;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.playbackclient.utils.LoopRunnerSwitcher;
import com.amazon.avod.util.ProgressUtils;
import com.amazon.avod.util.actions.Action;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Helper class to update the seek progress bar during playback.
 */
@NotThreadSafe
public class SeekbarPresenter implements VideoControlPresenter {

    @VisibleForTesting
    public static final int DEFAULT_SEEKBAR_MAX_STEPS = 100;

    private final PlaybackConfig mPlaybackConfig;
    private final SeekSpeedConfig mSeekSpeedConfig;
    private final SeekBar mSeekBar;
    private final Action<PlaybackController> mCustonOnUpdateAction;
    private final Action<PlaybackController> mDefaultOnUpdateAction;
    private final LoopRunner.Factory mLoopRunnerFactory;

    private PlaybackController mController;
    private LoopRunnerSwitcher<PlaybackProgressEventListener.Mode> mLoopRunnerSwitcher;
    private SeekThumbHandler mSeekThumbHandler;

    public boolean mIsPollingEnabled = true;
    public boolean mIsDragging = false;

    /**
     * Constructs an instance.  Note that {@link #setController} should be called.
     * @param playbackConfig Configs for playback applications.
     * @param seekSpeedConfig Configs for playback speeded control.
     * @param seekBar The seek bar to control.
     * @param onUpdateAction An Action to perform on seek bar update.
     * @param defaultUpdateAction the default Action to perform on seek bar update.
     * @param loopRunnerFactory factory for creating loop runners.
     */
    @VisibleForTesting
    SeekbarPresenter(@Nonnull final PlaybackConfig playbackConfig,
                     @Nonnull final SeekSpeedConfig seekSpeedConfig,
                     @Nonnull final SeekBar seekBar,
                     @Nonnull final Action<PlaybackController> onUpdateAction,
                     @Nonnull final Action<PlaybackController> defaultUpdateAction,
                     @Nonnull final LoopRunner.Factory loopRunnerFactory) {
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "Config cannot be null");
        mSeekSpeedConfig = Preconditions.checkNotNull(seekSpeedConfig, "SeekSpeedConfig cannot be null");
        mSeekBar = Preconditions.checkNotNull(seekBar, "SeekBar cannot be null");
        mCustonOnUpdateAction = Preconditions.checkNotNull(onUpdateAction, "Action<PlaybackController> cannot be null");
        mDefaultOnUpdateAction = Preconditions.checkNotNull(defaultUpdateAction, "Action<PlaybackController> cannot be null");
        mLoopRunnerFactory = Preconditions.checkNotNull(loopRunnerFactory, "LoopRunnerFactory cannot be null");

        // start with a default number of steps; the update action adjusts it once the duration is known
        mSeekBar.setMax(DEFAULT_SEEKBAR_MAX_STEPS);
    }

    /**
     * Constructs an instance.  Note that {@link #setController} should be called.
     * @param playbackConfig Configs for playback applications.
     * @param seekSpeedConfig Configs for playback speeded control.
     * @param seekBar The seek bar to control.
     * @param onUpdateAction An Action to perform on seek bar update.
     */
    /* package */ SeekbarPresenter(@Nonnull final PlaybackConfig playbackConfig,
                     @Nonnull final SeekSpeedConfig seekSpeedConfig,
                     @Nonnull final SeekBar seekBar,
                     @Nonnull final Action<PlaybackController> onUpdateAction) {
        this(playbackConfig, seekSpeedConfig, seekBar, onUpdateAction, new DefaultUpdateAction(playbackConfig, seekBar), new LoopRunner.Factory());
    }

    @Override
    public void setController(@Nonnull final PlaybackController controller) {
        Preconditions.checkNotNull(controller);
        // Detach any previously bound controller first. Otherwise a second call leaves the old
        // progress listener registered and its loop runners still running.
        clear();
        mController = controller;
        mController.getEventDispatch().addPlaybackProgressEventListener(mProgressListener);
        // This replaces any handler injected earlier, so a custom SeekThumbHandler has to be set
        // after each setController call.
        setSeekThumbHandler(new DefaultSeekThumbHandler(mSeekBar, mController));
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // The switcher is rebuilt for every controller. Its speeding refresh rate comes from the
        // SeekSpeedConfig entry that is current at this moment.
        mLoopRunnerSwitcher = createLoopRunnerSwitcher();
        // This applies flags that enablePolling or disablePolling may have recorded while no
        // controller was bound.
        updatePollingState();
    }

    /**
     * Visible for testing
     * @return a {@link LoopRunnerSwitcher} to switch between polling rates
     */
    @VisibleForTesting
    LoopRunnerSwitcher<PlaybackProgressEventListener.Mode> createLoopRunnerSwitcher() {
        final long defaultPollMillis = mPlaybackConfig.getTimeDataPollMillis();
        final LoopRunner defaultLoopRunner = mLoopRunnerFactory.newLoopRunner(defaultPollMillis, mUpdateRunnable);

        // Later changes to the current entry take effect only at the next setController call.
        final SeekSpeedConfigEntry entry = mSeekSpeedConfig.getCurrentEntry();
        final int speedingRefreshMillis = entry.getSeekPositionRefreshRateMillis();
        final LoopRunner speedingLoopRunner = mLoopRunnerFactory.newLoopRunner(speedingRefreshMillis, mUpdateRunnable);

        return new LoopRunnerSwitcher.Builder<PlaybackProgressEventListener.Mode>()
                .withLoopRunnerMapping(PlaybackProgressEventListener.Mode.SPEEDING, speedingLoopRunner)
                .withDefaultLoopRunner(defaultLoopRunner)
                .build();
    }

    @Override
    public void clear() {
        // With no controller bound this does nothing, so a repeated clear is a no-op.
        if (mController != null) {
            mController.getEventDispatch().removePlaybackProgressEventListener(mProgressListener);
            mSeekBar.setOnSeekBarChangeListener(null);
            // mLoopRunnerSwitcher is non-null here because setController assigns it whenever it
            // assigns mController.
            mLoopRunnerSwitcher.stop();
            mController = null;
            mLoopRunnerSwitcher = null;
        }
    }

    /**
     * Enables polling.
     * Polling is enabled on the PlaybackController when the PlaybackPresenter becomes visible.
     */
    @Override
    public void enablePolling() {
        mIsPollingEnabled = true;
        updatePollingState();
    }

    /*
     * Disables polling.
     * Polling is disabled on the PlaybackController, typically when the PlaybackPresenter is no longer visible.
     */
    @Override
    public void disablePolling() {
        mIsPollingEnabled = false;
        updatePollingState();
    }

    /**
     * Updates the playback controller's polling state to whatever is appropriate,
     * based on whether or not polling is enabled and if we are currently dragging.
     */
    private void updatePollingState() {
        // Without a controller only the flags change. setController applies them later through
        // this method.
        if (mController != null) {

            // if polling is enabled and we're not dragging then start polling.
            if (mIsPollingEnabled && !mIsDragging) {
                mLoopRunnerSwitcher.start();
            }
            else {
                mLoopRunnerSwitcher.stop();
            }
        }
    }

    /**
     * Injects an custom seek thumb handler.
     * @param seekThumbHandler A {@link SeekThumbHandler}.
     */
    public void setSeekThumbHandler(@Nonnull final SeekThumbHandler seekThumbHandler) {
        mSeekThumbHandler = Preconditions.checkNotNull(seekThumbHandler);
    }

    @VisibleForTesting
    final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Polling stops while the finger is down, so update actions that set progress from the
            // controller cannot move the thumb under the user.
            mIsDragging = true;
            updatePollingState();
            // Upon startTracking the user has already selected a new destination on the seek bar.
            // This destination will be reported via onProgressChanged() callbacks, but here we immediately
            // set the thumb and remember the location in the seek controller.
            mController.setThumbPosition(mSeekThumbHandler.getThumbPositionForScrubbing());
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean isUser) {
            // Progress set from code, as the update actions do, arrives with isUser false and
            // never triggers a seek.
            if (isUser) { // true if initiated by user interaction, false if by code
                if (mIsDragging) {
                    // dragging, just scrub - the actual seek will occur at onStopTracking
                    mController.setThumbPosition(mSeekThumbHandler.getThumbPositionForScrubbing());
                } else {
                    // not dragging, so move the thumb to the new location and seek the video there
                    mController.setThumbPosition(mSeekThumbHandler.getThumbPositionForSeeking());
                    mController.seekToThumbPosition();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // The flag is cleared before updatePollingState so that polling restarts.
            mIsDragging = false;
            updatePollingState();
            // End of drag event, seek to the current position of the thumb.
            mController.setThumbPosition(mSeekThumbHandler.getThumbPositionForSeeking());
            mController.seekToThumbPosition();
        }
    };

    private final PlaybackProgressEventListener mProgressListener = new PlaybackProgressEventListener() {

        @Override
        public void onSpeedChanged(
                final boolean forward,
                final int speedExponent,
                final int actualSpeed) {
        }

        @Override
        public void onModeChanged(Mode oldMode, Mode newMode) {
            // Mode events can still arrive after clear() has nulled the switcher, so they are
            // ignored then.
            if (mLoopRunnerSwitcher != null) {
                mLoopRunnerSwitcher.selectLoopRunner(newMode);
            }
        }

        @Override
        public void onProgressChanged() {
            // no-op
        }
    };

    /**
     * Runs the default and then the custom update action on each loop iteration.
     * */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The default action runs first so that getMax() already matches the current duration
            // when the custom action scales progress by it.
            mDefaultOnUpdateAction.perform(mController);
            mCustonOnUpdateAction.perform(mController);
        }
    };

    /** Handles commands to update the thumb position on the seek bar. */
    public interface SeekThumbHandler {
        /**
         * Obtains the time target for scrubbing.
         * @return Time target for scrubbing.
         */
        int getThumbPositionForScrubbing();

        /**
         * Obtains the time target for seeking.
         * @return Time target for seeking.
         */
        int getThumbPositionForSeeking();
    }

    /** Default seek thumb handler, which delegates directly to the seek bar. */
    @VisibleForTesting
    static class DefaultSeekThumbHandler implements SeekThumbHandler {
        private final SeekBar mSeekBar;
        private final PlaybackController mPlaybackController;

        public DefaultSeekThumbHandler(@Nonnull final SeekBar seekBar, @Nonnull final PlaybackController playbackController) {
            mSeekBar = Preconditions.checkNotNull(seekBar);
            mPlaybackController = Preconditions.checkNotNull(playbackController);
        }

        @Override
        public int getThumbPositionForScrubbing() {
            return ProgressUtils.getProgressDuration(mSeekBar.getProgress(), mSeekBar.getMax(), mPlaybackController.getDuration());
        }

        @Override
        public int getThumbPositionForSeeking() {
            return ProgressUtils.getProgressDuration(mSeekBar.getProgress(), mSeekBar.getMax(), mPlaybackController.getDuration());
        }
    }

    /** Updates the seek bar by setting its maximum.  */
    @VisibleForTesting
    static class DefaultUpdateAction implements Action<PlaybackController> {

        private final PlaybackConfig mPlaybackConfig;
        private final SeekBar mSeekBar;

        DefaultUpdateAction(final PlaybackConfig playbackConfig, final SeekBar seekBar) {
            mPlaybackConfig = playbackConfig;
            mSeekBar = seekBar;
        }

        @Override
        public void perform(final PlaybackController playbackController) {

            // A null controller or a duration that is not yet known falls back to
            // DEFAULT_SEEKBAR_MAX_STEPS.
            final long durationMillis = playbackController == null ? 0L : playbackController.getDuration();

            // Divide the duration by the time data poll millis to get a 'max steps' value.
            final int maxSteps = (durationMillis <= 0L) ? DEFAULT_SEEKBAR_MAX_STEPS : (int)(durationMillis / mPlaybackConfig.getTimeDataPollMillis());

            mSeekBar.setMax(maxSteps);
        }
    }
}
