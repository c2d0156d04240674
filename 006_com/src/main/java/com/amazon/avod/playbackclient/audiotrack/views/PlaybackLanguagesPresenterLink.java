/*
 * Makes show and hide requests act on every controller in the link at once, and does nothing while
 * the link has no controllers.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

/** Link that shows or hides all of its linked presented views together. */
public class PlaybackLanguagesPresenterLink extends PresenterLink {

    @Override
    public void showAllPresentedViews() {
        changeBoth(true);
    }

    @Override
    public void hideAllPresentedViews() {
        changeBoth(false);
    }

    /**
     * true calls showPresentedView on each controller and false calls hidePresentedView; the order
     * follows the map's iteration.
     */
    private void changeBoth(final boolean render) {
        if (isActive()) {
            for (LinkedPresenterController controller : getControllerMap().values()) {
                if (render) {
                    controller.showPresentedView();
                } else {
                    controller.hidePresentedView();
                }
            }
        }
    }
}
