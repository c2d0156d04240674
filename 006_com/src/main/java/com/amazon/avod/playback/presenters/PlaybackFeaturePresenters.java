package com.amazon.avod.playback.presenters;

import com.amazon.avod.client.views.playback.SecondScreenIconController;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;

/**
 * Contains common playback feature presenters.
 * This interface can be used to extend the presenter objects declared in {@link PlaybackPresenters}
 */
public interface PlaybackFeaturePresenters extends PlaybackPresenters {
    /**
     * Fetches feature specific presenter that shows the second screen playback icon.
     *
     * @return Presenter Object.
     */
    SecondScreenIconController getSecondScreenIconController();
}
