package com.amazon.avod.playbackclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.google.common.base.Preconditions;

import java.lang.reflect.Proxy;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Creates listener proxies that deliver every call to their listener through a {@link Handler}.
 * <p>
 * A proxy holds the calls it receives until {@link EventListenerProxy#startDispatchingEvents(Object[])}
 * is called on it, and then delivers them, and every later call, in order.
 */
@ThreadSafe
public class HandlerBasedListenerProxyFactory {
    private static final HandlerBasedListenerProxyFactory INSTANCE = new HandlerBasedListenerProxyFactory();

    /**
     * @return The shared factory.
     */
    @Nonnull
    public static HandlerBasedListenerProxyFactory getInstance() {
        return INSTANCE;
    }

    protected HandlerBasedListenerProxyFactory() {
    }

    /**
     * Creates a proxy that delivers the calls to {@code listener} on the UI (main) thread.
     *
     * @param listenerClass The listener interface.
     * @param listener The listener that receives the calls.
     * @return The proxy; events are held until dispatching starts.
     */
    @Nonnull
    public <T> T createUiProxy(@Nonnull final Class<T> listenerClass, @Nonnull final T listener) {
        return createProxy(new Handler(Looper.getMainLooper()), listenerClass, listener);
    }

    /**
     * Creates a proxy that delivers the calls to {@code listener} through {@code handler}.
     *
     * @param handler The handler whose thread receives the calls.
     * @param listenerClass The listener interface.
     * @param listener The listener that receives the calls.
     * @return The proxy; events are held until dispatching starts.
     */
    @Nonnull
    public <T> T createProxy(@Nonnull final Handler handler, @Nonnull final Class<T> listenerClass,
            @Nonnull final T listener) {
        Preconditions.checkNotNull(handler, "handler");
        Preconditions.checkNotNull(listenerClass, "listenerClass");
        Preconditions.checkNotNull(listener, "listener");
        Preconditions.checkArgument(listenerClass.isInterface(), "%s is not an interface", listenerClass);

        final EventListenerProxy<T> invocationHandler = new EventListenerProxy<>(handler);
        invocationHandler.addListener(listener);
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[] {listenerClass}, invocationHandler));
    }
}
