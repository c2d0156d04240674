package com.amazon.avod.playbackclient.listeners;

import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.listeners.SetListenerProxy;

/**
 * A proxy that will propagate clicks to attached listeners of the ones it recieves.
 * {@link View.OnClickListener}
 *
 */
public class OnClickListenerProxy extends SetListenerProxy<View.OnClickListener> implements View.OnClickListener {

    /**
     * Clickstream is suppressed here because each listener records its own; all listeners receive
     * the same View.
     */
    @SuppressClickstreamReason("ClickStream will be handled in individual listeners")
    @Override
    public void onClick(final View view) {
        for (final View.OnClickListener listener : getListeners()) {
            listener.onClick(view);
        }
    }
}
