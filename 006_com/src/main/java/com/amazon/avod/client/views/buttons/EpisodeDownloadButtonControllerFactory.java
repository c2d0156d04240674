package com.amazon.avod.client.views.buttons;

/**
 * Factory to create episode download button view controller.
 */
public class EpisodeDownloadButtonControllerFactory {

    /**
     * Returns a new controller on every call.
     */
    public EpisodeDownloadButtonContoller createController() {
        return new DefaultEpisodeDownloadButtonController();
    }

}
