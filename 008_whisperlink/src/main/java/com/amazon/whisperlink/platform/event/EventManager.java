package com.amazon.whisperlink.platform.event;

import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes platform events to the registered listeners, in registration order, on the caller's
 * thread. A listener that throws is logged and the others still hear the event.
 */
public class EventManager {
    private static final String TAG = "EventManager";

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    public void registerListener(EventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void deregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void sendOnNetworkConnectedEvent(String channelId) {
        for (EventListener listener : listeners) {
            try {
                listener.onNetworkConnected(channelId);
            } catch (RuntimeException e) {
                Log.warning(TAG, "Listener failed on network connected: " + listener, e);
            }
        }
    }

    public void sendOnNetworkDisconnectedEvent(String channelId) {
        for (EventListener listener : listeners) {
            try {
                listener.onNetworkDisconnected(channelId);
            } catch (RuntimeException e) {
                Log.warning(TAG, "Listener failed on network disconnected: " + listener, e);
            }
        }
    }

    public void sendOnSleepEvent() {
        for (EventListener listener : listeners) {
            try {
                listener.onSleep();
            } catch (RuntimeException e) {
                Log.warning(TAG, "Listener failed on sleep: " + listener, e);
            }
        }
    }

    public void sendOnWakeUpEvent() {
        for (EventListener listener : listeners) {
            try {
                listener.onWakeUp();
            } catch (RuntimeException e) {
                Log.warning(TAG, "Listener failed on wake up: " + listener, e);
            }
        }
    }

    public void sendSystemTimeChangedEvent() {
        for (EventListener listener : listeners) {
            try {
                listener.onSystemTimeChanged();
            } catch (RuntimeException e) {
                Log.warning(TAG, "Listener failed on time change: " + listener, e);
            }
        }
    }
}
