package com.amazon.avod.playbackclient.presenters;

import com.amazon.avod.playbackclient.control.PlaybackController;

import javax.annotation.Nonnull;

/**
 * Interface for presenting controls for manipulating the video.
 * 
 * Implementations should provide the means for user to manipulate the video, such as pause and seek, using the specified 
 * {@link com.amazon.avod.playbackclient.control.PlaybackController}.
 * For this to function properly, implementations must implement {@code setController}.
 */
public interface VideoControlPresenter {

    /**
     * Sets the controller.
     * Implementations should update themselves to reflect the current playback state of this controller.
     * @param controller A {@link com.amazon.avod.playbackclient.control.PlaybackController} which should be manipulated by this controls presenter
     * implementation.
     */
    void setController(@Nonnull final PlaybackController controller);

    /**
     * Clears any references to any objects. Should be used for making sure there is no resource leaks.
     */
    void clear();

    /**
     * Starts polling for position of the {@link PlaybackController} and updates its view.
     */
     void enablePolling();

    /**
     * Stops polling for position of the {@link PlaybackController} but does NOT update its view.
     */
     void disablePolling();
}
