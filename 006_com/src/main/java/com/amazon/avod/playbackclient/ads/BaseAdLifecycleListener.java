package com.amazon.avod.playbackclient.ads;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.playbackclient.control.PlaybackController;

/**
 * An {@link AdLifecycleListener} that does nothing; subclasses override the events they need.
 */
public class BaseAdLifecycleListener implements AdLifecycleListener {
    @Override
    public void onBeginAdBreak(final AdBreak adBreak) {
    }

    @Override
    public void onAdBreakError(final AdBreak adBreak, final AdError error) {
    }

    @Override
    public void onEndAdBreak(final AdBreak adBreak) {
    }

    @Override
    public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
    }

    @Override
    public void onAdClipError(final AdClip adClip, final PlaybackController adController, final AdError error) {
    }

    @Override
    public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
    }
}
