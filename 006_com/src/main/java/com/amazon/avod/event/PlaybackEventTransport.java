package com.amazon.avod.event;

import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;

/**
 * Carries the events of one player (engine states, content session, QoS) to the handlers that
 * subscribe to them with {@link com.google.common.eventbus.Subscribe}.
 *
 * Events are delivered in the order they are posted, on one delivery thread of this transport, so
 * a handler never runs on (and never blocks) the thread that posted the event.
 */
public class PlaybackEventTransport implements EventDispatcher {
    private static final String THREAD_NAME = "AIV.Player.PlaybackEventTransport";

    private final ExecutorService mExecutor;
    private final EventBus mEventBus;

    public PlaybackEventTransport() {
        this(NamedExecutors.newSingleThreadExecutor(THREAD_NAME));
    }

    @VisibleForTesting
    PlaybackEventTransport(@Nonnull final ExecutorService executor) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mEventBus = new AsyncEventBus(THREAD_NAME, mExecutor);
    }

    /**
     * Posts an event to every handler registered for its type. Events posted after
     * {@link #shutdown()} are dropped.
     */
    @Override
    public void postEvent(@Nonnull final Object event) {
        Preconditions.checkNotNull(event, "event");
        if (mExecutor.isShutdown()) {
            DLog.warnf("Dropping %s posted after the event transport was shut down", event);
            return;
        }
        try {
            mEventBus.post(event);
        } catch (final RejectedExecutionException e) {
            DLog.warnf("Dropping %s posted while the event transport was shutting down", event);
        }
    }

    /**
     * Registers every {@link com.google.common.eventbus.Subscribe} method of the handler.
     */
    @Override
    public void registerEventBusHandler(@Nonnull final Object handler) {
        mEventBus.register(Preconditions.checkNotNull(handler, "handler"));
    }

    /**
     * Unregisters a handler. Unregistering a handler that is not registered does nothing.
     */
    @Override
    public void unregisterEventBusHandler(@Nonnull final Object handler) {
        try {
            mEventBus.unregister(Preconditions.checkNotNull(handler, "handler"));
        } catch (final IllegalArgumentException e) {
            DLog.warnf("%s was not registered with the event transport", handler);
        }
    }

    /**
     * Stops the transport: events already posted are still delivered, later ones are dropped.
     */
    public void shutdown() {
        mExecutor.shutdown();
    }
}
