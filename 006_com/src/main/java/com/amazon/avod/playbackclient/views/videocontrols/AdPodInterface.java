package com.amazon.avod.playbackclient.views.videocontrols;

import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.media.ads.AdPlan;

/**
 * A seek bar that marks the ad breaks of the ad plan.
 */
public interface AdPodInterface {
    /**
     * Sets the ad plan up for a playback.
     *
     * @param adPlan The ad plan.
     * @param adsTreatmentUx How ads are shown.
     * @param totalTime The duration of the video in milliseconds.
     */
    void initAdPlan(AdPlan adPlan, AdsTreatmentUx adsTreatmentUx, int totalTime);

    /**
     * Updates the marks after the ad plan changed (an ad break was played).
     */
    void updateAdsPlan(AdPlan adPlan);
}
