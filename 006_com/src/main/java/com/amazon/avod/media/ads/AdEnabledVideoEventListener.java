package com.amazon.avod.media.ads;

import com.amazon.avod.media.MediaApi;

import javax.annotation.Nonnull;

/**
 * Receives the ad events of an {@link AdEnabledVideoPresentation}: the beginning and end of each
 * ad break and of each ad clip within it, and their errors.
 */
@MediaApi
public interface AdEnabledVideoEventListener {
    /**
     * An ad break begins.
     */
    void onBeginAdBreak(AdBreak adBreak);

    /**
     * An ad break ended.
     */
    void onEndAdBreak(AdBreak adBreak);

    /**
     * An ad break could not be presented (in full).
     */
    void onAdBreakError(@Nonnull AdBreak adBreak, @Nonnull AdError error);

    /**
     * An ad clip begins playing.
     */
    void onBeginAdClip(AdClip adClip);

    /**
     * An ad clip ended.
     */
    void onEndAdClip(AdClip adClip);

    /**
     * An ad clip failed; it is ended right after.
     */
    void onAdClipError(@Nonnull AdClip adClip, @Nonnull AdError error);
}
