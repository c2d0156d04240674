package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.playback.VideoPlayer;

import javax.annotation.Nonnull;

/**
 * PlaybackController is the main point by which the {@link com.amazon.avod.media.playback.VideoPlayer}
 * instance is exposed to the UI.  Much of the control is the result of user-interaction and should
 * be translated here into {@link com.amazon.avod.media.playback.VideoPlayer} calls.
 * Any collaborator components may also be exposed via the controller.
 */
public interface PlaybackController {

    /**
     * Set whether this controller is actively controlling control operations and emitting
     * events from its point of view.  Clients of the controller should maintain a single
     * enabled (i.e. 'active') controller in order to reduce confusion.
     * @param enabled true if this controller is in control of the video player
     */
    void setEnabled(final boolean enabled);
    
    
    /**
     * @return The current client playback mode being displayed to the user
     */
    @Nonnull
    PlaybackProgressEventListener.Mode getMode();

    /**
     * Start (or resume) video playback
     */
    void play();

    /**
     * Pause video (if playing)
     */
    void pause();

    /**
     * @return Returns whether the video is actively playing
     */
    boolean isPlaying();

    /**
     * Set the thumb position, on the video time line to the specified milliseconds
     * @param positionMillis new position to seek to
     */
    void setThumbPosition(final int positionMillis);

    /**
     * Seek to the current thumb position.
     */
    void seekToThumbPosition();

    /**
     * Cancels any pending thumb seeks being performed to the video player
     */
    void cancelThumbUpdate();

    /**
     * @return the current playback thumb position, in milliseconds
     */
    int getThumbPosition();
    
    /**
     * @return the current video playback position, in milliseconds
     */
    int getVideoPosition();
    
    /**
     * @return the current buffer percentage
     */
    int getBufferPercentage();

    /**
     * @return get the duration of the video
     */
    int getDuration();

    /**
     * Implementation may include incrementing playback speed
     */
    void fastForward();

    /**
     * Implementation may include decrementing playback speed
     */
    void rewind();
    
    /**
     * @return PlaybackEventDispatch used in this playback controller
     */
    PlaybackEventDispatch getEventDispatch();

    /**
     * The use of this method is generally discouraged.
     * @return Encapsulated VideoPlayer instance
     */
    @Deprecated
    VideoPlayer getPlayer();
}
