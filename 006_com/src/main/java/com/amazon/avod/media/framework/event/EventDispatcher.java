package com.amazon.avod.media.framework.event;

import javax.annotation.Nonnull;

/**
 * A bus that objects register with to receive its events. Handlers receive events through their
 * methods annotated with {@link com.google.common.eventbus.Subscribe}.
 */
public interface EventDispatcher {
    /**
     * Registers every {@link com.google.common.eventbus.Subscribe} method of the given object.
     *
     * @param handler The object to register.
     */
    void registerEventBusHandler(@Nonnull Object handler);

    /**
     * Unregisters an object registered with {@link #registerEventBusHandler(Object)}.
     *
     * @param handler The object to unregister.
     */
    void unregisterEventBusHandler(@Nonnull Object handler);

    /**
     * Delivers an event to the registered handlers that subscribe to its type.
     *
     * @param event The event to deliver.
     */
    void postEvent(@Nonnull Object event);
}
