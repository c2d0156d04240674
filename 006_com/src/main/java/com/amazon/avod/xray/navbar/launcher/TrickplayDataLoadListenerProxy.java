/*
 * Fans out trickplay load events to many listeners. Each callback loops over the listeners held by
 * the SetListenerProxy base and forwards the same call, so one object can be registered as the
 * listener and still reach every subscriber.
 */
package com.amazon.avod.xray.navbar.launcher;

import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;

/**
 * This listener is a Proxy class that forwards events to a list of listeners.
 *
 */
public class TrickplayDataLoadListenerProxy extends SetListenerProxy<PlaybackXrayFeature.TrickplayDataLoadListener>
        implements PlaybackXrayFeature.TrickplayDataLoadListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrickplayReady(final TrickplayIndex manifestWrapper) {
        // The same TrickplayIndex instance is handed to every listener in the order getListeners
        // yields them.
        for (final PlaybackXrayFeature.TrickplayDataLoadListener listener : getListeners()) {
            listener.onTrickplayReady(manifestWrapper);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrickplayUnavailable() {
        // The unavailable signal carries no payload and goes to every listener that getListeners
        // returns.
        for (final PlaybackXrayFeature.TrickplayDataLoadListener listener : getListeners()) {
            listener.onTrickplayUnavailable();
        }
    }

}
