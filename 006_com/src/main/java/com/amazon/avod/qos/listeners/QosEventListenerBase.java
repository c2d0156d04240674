package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.framework.event.EventDispatcher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class for registering and unregistering the object with the
 * {@link EventDispatcher}, since the two operations should be handled
 * as a pair.
 */
public class QosEventListenerBase {

    private final AtomicReference<EventDispatcher> mEventDispatcher = new AtomicReference<>(null);

    /**
     * Keeps track of the {@link EventDispatcher} and register the object
     * if the current dispatcher hasn't been set yet.
     */
    protected void bind(final EventDispatcher eventDispatcher) {
        // Only the first dispatcher is kept. Later bind calls while one is held are ignored, so
        // this object is registered at most once until release.
        boolean hasBound = mEventDispatcher.compareAndSet(null, eventDispatcher);
        if (hasBound) {
            eventDispatcher.registerEventBusHandler(this);
        }
    }
    
    /**
     * Clears the current {@link EventDispatcher} and unregisters the listener
     * from the {@link EventDispatcher}.
     */
    public void release() {
        // getAndSet makes release idempotent: a second call sees null and does not unregister
        // again. After release, bind can register with a dispatcher again.
        EventDispatcher dispatcher = mEventDispatcher.getAndSet(null);

        if (dispatcher != null) {
            dispatcher.unregisterEventBusHandler(this);
        }
    }

}
