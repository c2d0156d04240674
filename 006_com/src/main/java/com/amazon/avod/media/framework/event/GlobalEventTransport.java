package com.amazon.avod.media.framework.event;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The process-wide event bus of the media framework, for events that concern more than one
 * content session, such as a session starting or finishing.
 */
@ThreadSafe
public final class GlobalEventTransport implements EventDispatcher {
    public static final GlobalEventTransport INSTANCE = new GlobalEventTransport();

    private final EventBus mEventBus = new EventBus("AIV.Media.GlobalEventTransport");

    private GlobalEventTransport() {
    }

    @Override
    public void registerEventBusHandler(@Nonnull final Object handler) {
        mEventBus.register(Preconditions.checkNotNull(handler, "handler"));
    }

    @Override
    public void unregisterEventBusHandler(@Nonnull final Object handler) {
        try {
            mEventBus.unregister(Preconditions.checkNotNull(handler, "handler"));
        } catch (final IllegalArgumentException e) {
            DLog.warnf("%s was not registered with the global event transport", handler);
        }
    }

    /**
     * Delivers the event to every registered handler that subscribes to its type, on the calling
     * thread.
     *
     * @param event The event to post.
     */
    public void postEvent(@Nonnull final Object event) {
        mEventBus.post(Preconditions.checkNotNull(event, "event"));
    }
}
