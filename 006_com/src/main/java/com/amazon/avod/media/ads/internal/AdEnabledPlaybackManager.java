package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;

import javax.annotation.Nullable;

/**
 * Controls the state of the primary content and advertisements of an {@link AdPlan}.
 */
public interface AdEnabledPlaybackManager {

    /**
     * Initialize the {@link AdPlan}.
     */
    void initialize(VideoPresentation primaryPresentation, String adType);

    /**
     * Shutdown the {@link AdEnabledPlaybackManager}.
     */
    void shutdown();

    /**
     * Set the presentation event listener.
     */
    void setPresentationEventListener(VideoPresentation presentation,
            VideoPresentationEventListener presentationEventListener);

    /**
     * Sets the rendering settings.
     */
    void setRenderingSettings(VideoRenderingSettings videoRenderingSettings);

    /**
     * @return The current AdPlan; can be null if not initialized.
     */
    @Nullable
    AdPlan getPlan();

    /**
     * Time seek to the requested position.
     */
    void seekTo(TimeSpan playerPosition);

    /**
     * Pause the playback
     */
    void pause();

    /**
     * resume from a pause
     */
    void play();

    /**
     * Sets the customer directed id.
     */
    void setCustomerDirectedId(String customerDirectedId);

    /**
     * Sets the listener for getting ad event information from our internal players.
     *
     * @param listener  An event listener for getting ad related events
     */
    void setAdEventListener(final AdEnabledVideoEventListener listener);

    /**
     * Skips the current ad which should cause the next ad break to begin (if there is one).
     */
    void skipCurrentAdBreak();
}
