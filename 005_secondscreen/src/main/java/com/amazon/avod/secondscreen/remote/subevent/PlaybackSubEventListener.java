package com.amazon.avod.secondscreen.remote.subevent;

import com.amazon.avod.media.ads.AdBreak;

/**
 * An interface to receive playback sub-events processed using a remote player state.
 */
public interface PlaybackSubEventListener {

    /**
     * Called when a remote player reaches the begin of an ad break.
     */
    public void onBeginAdBreak(final AdBreak adBreak);

    /**
     * Called when a remote player reaches the end of an ad break.
     */
    public void onEndAdBreak(final AdBreak adBreak);

}
