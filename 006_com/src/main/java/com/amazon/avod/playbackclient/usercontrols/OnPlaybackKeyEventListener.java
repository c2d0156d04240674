package com.amazon.avod.playbackclient.usercontrols;

import javax.annotation.Nullable;

/**
 * Listener for the playback keys the user presses (play, pause, skip, speed). Each call carries the
 * ref marker to report for the press, if any.
 */
public interface OnPlaybackKeyEventListener {
    /**
     * A play key was pressed (or a speeding was committed).
     */
    void onPlayKeyEvent(@Nullable String refMarker);

    /**
     * A pause key was pressed.
     */
    void onPauseKeyEvent(@Nullable String refMarker);

    /**
     * A skip key was pressed (short press).
     *
     * @param isForward true to skip forward, false to skip back.
     */
    void onSkipKeyEvent(boolean isForward, @Nullable String refMarker);

    /**
     * A speed key was held (long press): speeding starts.
     *
     * @param isForward true to fast forward, false to rewind.
     */
    void onSpeedKeyEvent(boolean isForward, @Nullable String refMarker);

    /**
     * A speed key was pressed while speeding: the speed changes.
     *
     * @param isForward true for forward, false for back.
     */
    void onContinuedSpeedKeyEvent(boolean isForward, @Nullable String refMarker);
}
