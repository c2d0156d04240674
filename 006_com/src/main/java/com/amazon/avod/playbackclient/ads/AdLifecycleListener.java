package com.amazon.avod.playbackclient.ads;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.playbackclient.control.PlaybackController;

/**
 * Listener for the ad breaks and ad clips of an ad-enabled playback.
 */
public interface AdLifecycleListener {
    /**
     * Called when an ad break starts.
     */
    void onBeginAdBreak(AdBreak adBreak);

    /**
     * Called when an ad break fails.
     */
    void onAdBreakError(AdBreak adBreak, AdError error);

    /**
     * Called when an ad break ends.
     */
    void onEndAdBreak(AdBreak adBreak);

    /**
     * Called when an ad clip starts.
     *
     * @param adClip The clip.
     * @param adController The controller of the clip's playback.
     */
    void onBeginAdClip(AdClip adClip, PlaybackController adController);

    /**
     * Called when an ad clip fails.
     */
    void onAdClipError(AdClip adClip, PlaybackController adController, AdError error);

    /**
     * Called when an ad clip ends.
     */
    void onEndAdClip(AdClip adClip, PlaybackController adController);
}
