package com.amazon.avod.playbackclient.audiotrack.views;

/** Link whose show and hide requests do nothing. */
public class SimplePresenterLink extends PresenterLink {

    /**
     * With this link, requests to show or hide all views change nothing.
     */
    @Override
    public void showAllPresentedViews() {
        // No-op.
    }

    @Override
    public void hideAllPresentedViews() {
        // No-op.
    }
}
