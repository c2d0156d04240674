/*
 * Holds the values that every playback controller state reads or writes: the optional progress
 * listener, a playing flag and the thumb position. The scrubbing and speeding states write the
 * thumb position, and they reset it to INVALID_MILLIS_VALUE when they exit. The notify methods
 * forward mode, progress and speed changes to the listener, and skip it while none is set.
 */
package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * State shared among the playback controller states: the progress listener, the playing flag and the
 * current thumb position.
 */
public class PlaybackControllerContext {

    /**
     * The value -1 means no thumb position is active. It is the initial value and the value that
     * the scrubbing and speeding states restore in onExit.
     */
    @VisibleForTesting
    public static final int INVALID_MILLIS_VALUE = -1;

    /**
     * Used only by toString, to tell instances apart in logs.
     */
    private final String mName;

    /**
     * May be null, or reset to null later; each notify method then becomes a no-op instead of
     * failing.
     */
    private PlaybackProgressEventListener mProgressEventListener;

    /**
     * Only stored and returned here; none of the states shown reads or writes it.
     */
    private boolean mIsPlaying = false;

    /**
     * Position of the thumb while scrubbing or speeding, or {@link #INVALID_MILLIS_VALUE} when there is none.
     */
    private int mThumbPosition = INVALID_MILLIS_VALUE;

    public PlaybackControllerContext(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name);
    }

    public PlaybackControllerContext() {
        // With this constructor, toString gives "PlaybackControllerContext(Unnamed)".
        this("Unnamed");
    }

    public void setPlaybackProgressEventListener(@Nullable final PlaybackProgressEventListener listener) {
        mProgressEventListener = listener;
    }

    public void setIsPlaying(final boolean isPlaying) {
        this.mIsPlaying = isPlaying;
    }

    public boolean getIsPlaying() {
        return mIsPlaying;
    }

    /**
     * There is no range check: any int is stored, including INVALID_MILLIS_VALUE, which callers
     * use to clear the position.
     */
    public void setThumbPosition(final int position) {
        this.mThumbPosition = position;
    }

    public int getThumbPosition() {
        return mThumbPosition;
    }

    public void notifyModeChanged(final PlaybackProgressEventListener.Mode oldMode,
            final PlaybackProgressEventListener.Mode newMode) {
        if (mProgressEventListener != null) {
            mProgressEventListener.onModeChanged(oldMode, newMode);
        }
    }

    public void notifyProgressChanged() {
        if (mProgressEventListener != null) {
            mProgressEventListener.onProgressChanged();
        }
    }

    /**
     * Passes the arguments through unchanged; the speeding state supplies the previous speed
     * multiplier as the last argument.
     */
    public void notifySpeedChanged(final boolean isForward, final int speedLevel, final int speed) {
        if (mProgressEventListener != null) {
            mProgressEventListener.onSpeedChanged(isForward, speedLevel, speed);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + mName + ")";
    }
}
