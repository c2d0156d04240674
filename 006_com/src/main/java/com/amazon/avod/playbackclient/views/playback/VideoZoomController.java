package com.amazon.avod.playbackclient.views.playback;

import javax.annotation.Nullable;

/**
 * The control that zooms the video in (filling the screen) or out (native size).
 */
public interface VideoZoomController {
    /**
     * The zoom levels the user picks from.
     */
    enum VideoZoom {
        ZOOM_IN,
        ZOOM_OUT
    }

    /**
     * Listener for the zoom the user picks.
     */
    interface OnZoomSelectedListener {
        void onZoomSelected(VideoZoom videoZoom);
    }

    /**
     * Shows the control.
     */
    void show();

    /**
     * Sets the listener of the zoom picked; null removes it.
     */
    void setOnZoomSelectedListener(@Nullable OnZoomSelectedListener listener);
}
