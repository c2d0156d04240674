package com.amazon.avod.playbackclient.overlays;

import com.amazon.avod.client.views.overlays.Overlay;

/**
 * An overlay for handling input events.
 */
public interface PlaybackInputOverlay extends Overlay {

    /**
     * Set whether the overlay should show the controls on touch (rather than use the touch to show/hide all UI widgets)
     * @param allowShowOnTouch True if the user should be allowed to show the controls (but not hide them)
     */
    void setShowOnTouchEnabled(boolean allowShowOnTouch);

    /**
     * Set whether the overlay allows keyboard events to be dispatched
     * @param areKeyEventsEnabled True if keyboard events should be dispatched through this overlay
     */
    void setKeyEventsEnabled(boolean areKeyEventsEnabled);

    /**
     * Sets the reference marker values for the overlay. Previously set reference marker values will be overridden
     * @param showControlsRefMarker ref marker reported when the controls are shown
     * @param hideControlsRefMarker ref marker reported when the controls are hidden
     */
    void setRefMarkers(String showControlsRefMarker, String hideControlsRefMarker);
}
