package com.amazon.avod.playbackclient.presenters;

/**
 * Interface representing the view holding subtitle preferences.
 */
public interface SubtitlePanePresenter extends PanePresenter {

    /**
     * Callback indicating the effective ability to render subtitles been changed.
     *
     * @param newState True if subtitles are enabled for the current video.
     */
    void onSubtitlesEnabledStateChanged(boolean newState);

    /**
     * Affect UI depending on whether multiple simultaneous subtitle languages are supported or not.
     *
     * @param available True if multiple simultaneous subtitle languages were available.
     */
    void setMultipleLanguagesAvailable(boolean available);

    /**
     * Updates the UI based on the presence of subtitle text rendering controls.
     * @param available True if subtitle text rendering controls should be available.
     */
    void setRenderingControlsAvailability(final boolean available);
 }
