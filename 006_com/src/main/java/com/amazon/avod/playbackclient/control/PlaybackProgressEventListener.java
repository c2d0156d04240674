package com.amazon.avod.playbackclient.control;

/**
 * Listener for the progress of the playback controller: its mode, the position and the speed.
 */
public interface PlaybackProgressEventListener {

    /**
     * The modes of the playback controller.
     */
    enum Mode {
        /**
         * No playback is being controlled.
         */
        IDLE,
        /**
         * Normal playback.
         */
        NORMAL,
        /**
         * The user is moving the seek bar.
         */
        SCRUBBING,
        /**
         * Fast forward or rewind.
         */
        SPEEDING
    }

    /**
     * Called when the controller changes mode.
     *
     * @param oldMode The mode left.
     * @param newMode The mode entered.
     */
    void onModeChanged(Mode oldMode, Mode newMode);

    /**
     * Called when the position has changed.
     */
    void onProgressChanged();

    /**
     * Called when the speed changes while speeding.
     *
     * @param isForwardDirection true for fast forward, false for rewind.
     * @param speedLevel The speed level, starting at 1.
     * @param playbackSpeed The playback speed (multiplier of the normal speed).
     */
    void onSpeedChanged(boolean isForwardDirection, int speedLevel, int playbackSpeed);
}
