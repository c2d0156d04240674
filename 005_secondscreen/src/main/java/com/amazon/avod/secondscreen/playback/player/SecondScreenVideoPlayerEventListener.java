package com.amazon.avod.secondscreen.playback.player;

/**
 * Video player event listener which will be called upon video player event notifications.
 */
public interface SecondScreenVideoPlayerEventListener {

    /**
     * Called whenever the player starts playback.
     */
    void onStart();

    /**
     * Called whenever the player pauses playback.
     */
    void onPause();

    /**
     * Called whenever the player seeks to a position.
     *
     * @param positionInMs The position in milliseconds to seek to.
     */
    void onSeekTo(int positionInMs);
}
