/*
 * Forwards ad break and ad clip lifecycle callbacks to each listener registered through
 * SetListenerProxy. Each callback passes the same arguments to every listener, in the order
 * getListeners returns them. Listener registration and storage are handled by the base class.
 */
package com.amazon.avod.playbackclient.ads;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.playbackclient.control.PlaybackController;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of {@link AdLifecycleListener} which extends
 * {@link SetListenerProxy} and provides proxying of
 * {@link AdLifecycleListener} method calls.
 */
@ThreadSafe
public class AdLifecycleListenerProxy extends SetListenerProxy<AdLifecycleListener> implements AdLifecycleListener {

    @Override
    public void onBeginAdBreak(AdBreak adBreak) {
        // An exception thrown by one listener propagates out of this loop, so the listeners after
        // it are not called for that event.
        for (AdLifecycleListener listener : getListeners()) {
            listener.onBeginAdBreak(adBreak);
        }
    }

    @Override
    public void onAdBreakError(AdBreak adBreak, AdError error) {
        for (AdLifecycleListener listener : getListeners()) {
            listener.onAdBreakError(adBreak, error);
        }
    }

    @Override
    public void onEndAdBreak(AdBreak adBreak) {
        for (AdLifecycleListener listener : getListeners()) {
            listener.onEndAdBreak(adBreak);
        }
    }

    /**
     * The ad's playback controller is passed to each listener as received.
     */
    @Override
    public void onBeginAdClip(AdClip adClip, PlaybackController adController) {
        for (AdLifecycleListener listener : getListeners()) {
            listener.onBeginAdClip(adClip, adController);
        }
    }

    @Override
    public void onAdClipError(AdClip adClip, PlaybackController adController, AdError error) {
        for (AdLifecycleListener listener : getListeners()) {
            listener.onAdClipError(adClip, adController, error);
        }
    }

    @Override
    public void onEndAdClip(AdClip adClip, PlaybackController adController) {
        for (AdLifecycleListener listener : getListeners()) {
            listener.onEndAdClip(adClip, adController);
        }
    }
}
