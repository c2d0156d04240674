/*
 * Turns clicks on optional step-forward and step-back views into relative seeks on a
 * PlaybackController. Each click adds or subtracts the step size, 10 seconds unless changed, to
 * the controller's thumb position, clamps the result to the range 0 to duration, and then asks the
 * controller to seek there. Clicks before setController or after clear do nothing. The polling
 * methods are empty because no view here is refreshed on a timer.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A basic VideoStepControlsPresenter implementation, supporting (step forward and step back) buttons.
 */
@NotThreadSafe
public class DefaultVideoStepControlsPresenter implements VideoControlPresenter {

    /**
     * 10 seconds is 10000 ms, which fits an int without loss.
     */
    private static final int DEFAULT_STEP_SIZE_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);
    private final View mStepForwardButton;
    private final View mStepBackButton;
    private int mStepSizeMillis = DEFAULT_STEP_SIZE_MILLIS;

    private PlaybackController mController;

    private final View.OnClickListener mOnStepForwardClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.VideoStepBack) {
                Profiler.trigger(Marker.PLAYBACK_SKIPBACK_BUTTON_CLICK);
            }
            // A positive step moves the thumb forward.
            updateSeekPosition(mStepSizeMillis);
        }
    });

    private final View.OnClickListener mOnStepBackClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.VideoStepBack) {
                Profiler.trigger(Marker.PLAYBACK_SKIPBACK_BUTTON_CLICK);
            }
            // The same step size, negated, so forward and back always move by equal amounts.
            updateSeekPosition(-mStepSizeMillis);
        }
    });

    /**
     * Note that either parameter may be null.
     *
     * @param stepForwardButton the user control to step forward.
     * @param stepBackButton the user control to step back.
     */
    public DefaultVideoStepControlsPresenter(@Nullable final View stepForwardButton,
                                             @Nullable final View stepBackButton) {
        mStepForwardButton = stepForwardButton;
        mStepBackButton = stepBackButton;
        initViews();
    }

    private void initViews() {
        if (mStepForwardButton != null) {
            mStepForwardButton.setOnClickListener(mOnStepForwardClickListener);
        }
        if (mStepBackButton != null) {
            mStepBackButton.setOnClickListener(mOnStepBackClickListener);
        }
    }

    /**
     * Sets the step size in ms
     * @param stepSizeMillis The time to step either forward or backward in milliseconds
     */
    public void setStepSizeMillis(final int stepSizeMillis) {
        // Zero or negative sizes throw IllegalArgumentException, so the direction of a step comes
        // only from which button was clicked.
        Preconditions.checkArgument(stepSizeMillis > 0, "Step size must be positive; got %d instead.", stepSizeMillis);
        mStepSizeMillis = stepSizeMillis;
    }

    @Override
    public void setController(final PlaybackController controller) {
        // A null controller is rejected; a new one replaces any earlier one.
        mController = Preconditions.checkNotNull(controller);
    }

    @Override
    public void clear() {
        // With no controller, later clicks fall through the null check in updateSeekPosition and
        // do nothing.
        mController = null;
    }

    @Override
    public void enablePolling() {
       // Empty
    }

    /**
     * Disable polling related to updates on the view
     */
    @Override
    public void disablePolling() {
        // Empty
    }

    private void updateSeekPosition(final int stepMillis) {
        if (mController != null) {
            final int duration = mController.getDuration();
            final int position = mController.getThumbPosition();
            // Clamps to the range 0 to duration, for example position 5000 with step -10000 gives
            // -5000 and becomes 0, and position 95000 with step 10000 and duration 100000 gives
            // 105000 and becomes 100000.
            final int newPosition = Math.min(Math.max(position + stepMillis, 0), duration);
            // seekToThumbPosition takes no argument, so the thumb has to be moved before the seek
            // is requested.
            mController.setThumbPosition(newPosition);
            mController.seekToThumbPosition();
        }
    }
}
