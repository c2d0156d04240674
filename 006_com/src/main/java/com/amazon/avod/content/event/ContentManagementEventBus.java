package com.amazon.avod.content.event;

import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The event bus of one content session. The session's parts post its events here (downloads
 * starting and stopping, fragments requested and downloaded, errors, the session starting), and
 * listeners such as the QoS reporters register to receive them.
 */
@ThreadSafe
public class ContentManagementEventBus implements EventDispatcher {
    private final EventBus mEventBus = new EventBus("AIV.Content.EventBus");

    @Override
    public void registerEventBusHandler(@Nonnull final Object handler) {
        mEventBus.register(Preconditions.checkNotNull(handler, "handler"));
    }

    @Override
    public void unregisterEventBusHandler(@Nonnull final Object handler) {
        try {
            mEventBus.unregister(Preconditions.checkNotNull(handler, "handler"));
        } catch (final IllegalArgumentException e) {
            DLog.warnf("%s was not registered with the content event bus", handler);
        }
    }

    /**
     * Delivers the event, on the calling thread, to every registered handler that subscribes to
     * its type.
     *
     * @param event The event to post.
     */
    public void postEvent(@Nonnull final Object event) {
        mEventBus.post(Preconditions.checkNotNull(event, "event"));
    }
}
