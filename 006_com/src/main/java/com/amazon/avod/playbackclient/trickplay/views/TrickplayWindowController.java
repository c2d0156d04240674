package com.amazon.avod.playbackclient.trickplay.views;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Interface class which defines common operations with the Trickplay display.
 */
@NotThreadSafe
public interface TrickplayWindowController {
    /**
     * Set video duration for formatting purposes.
     *
     * @param durationMillis The asset's duration, in milliseconds.
     */
    void setVideoDuration(long durationMillis);

    /**
     * Update the text in the Trickplay window with the given time.
     *
     * @param positionMillis The time to show in the Trickplay window, in milliseconds.
     */
    void updateTimecode(long positionMillis);

    /**
     * Move the Trickplay window to the given point on the screen.
     *
     * @param xPosition Location, on screen, of the seekbar progress marker (horizontal value).
     * @param yPosition Location, on screen, of the seekbar progress marker (vertical value).
     */
    void moveToPosition(int xPosition, int yPosition);

    /**
     * Show the Trickplay window.
     */
    void show();

    /**
     * Hide the Trickplay window.
     */
    void hide();

    /**
     * Add a listener to listen for show/hide events.
     *
     * @param listener The listener to add.
     */
    void addOnShowHideListener(@Nonnull UserControlsPresenter.OnShowHideListener listener);

    /**
     * Remove a listener which listens for show/hide events.
     *
     * @param listener The listener to remove.
     */
    void removeOnShowHideListener(@Nonnull UserControlsPresenter.OnShowHideListener listener);

    /**
     * Switch the Trickplay window to compact mode.
     */
    void switchToCompact();

    /**
     * Switch the Trickplay window to full mode.
     */
    void switchToFull();
}
