package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * An InvocationHandler that can be used to add a proxy to any set of callbacks
 * <p>
 * It implements dynamic proxies because it can be used without adding a bunch of boilerplate code in the callers (the
 * callbacks) and because you rarely change the events you fire; you usually add/remove/modify the listeners. That way,
 * you hide the "change ripple" that you would otherwise get if the interface of the callbacks ever changed.
 * <p>
 * Calls made on the proxy are queued until startDispatchingEvents is called, and are then forwarded to every
 * registered listener, either on the calling thread or through the Handler given to the constructor.
 *
 * @see java.lang.reflect.InvocationHandler
 * @param <T> listener type (e.g. EventListener)
 */
public class EventListenerProxy<T> implements InvocationHandler {
    /**
     * Boxed defaults keyed by primitive class. A proxy must return a value of exactly the
     * primitive's boxed type: returning null throws NullPointerException, and a mismatched type
     * throws ClassCastException.
     */
    final static Map<Class<?>, Object> mPrimitiveReturnValues = new HashMap<>();

    private final EventListenerList<T> mListenerList = new EventListenerList<T>();
    private final Handler mHandler;
    private final ConditionalRunnableQueue mConditionalQueue;

    // Default values returned from the proxy for primitive return types; each must match its type exactly
    static {
        mPrimitiveReturnValues.put(boolean.class, false);
        mPrimitiveReturnValues.put(long.class, 0L);
        mPrimitiveReturnValues.put(int.class, 0);
        mPrimitiveReturnValues.put(short.class, (short) 0);
        mPrimitiveReturnValues.put(byte.class, (byte) 0);
        mPrimitiveReturnValues.put(char.class, '0');
        mPrimitiveReturnValues.put(double.class, 0.0);
        mPrimitiveReturnValues.put(float.class, 0.0f);
    }

    @VisibleForTesting
    EventListenerProxy(final Handler handler, final ConditionalRunnableQueue runnableQueue) {
        // A null handler means listeners run on whichever thread releases the queue or calls the
        // proxy.
        mHandler = handler;
        mConditionalQueue = runnableQueue;
    }

    /**
     * Convenience method used to add a listener to any proxy, regardless of its concrete type
     *
     * @param proxy the proxy which will be updated to notify the listener
     * @param listener listener of the expected callback type of the proxy
     * @param <T> interface of the listener
     */
    @SuppressWarnings("unchecked")
    public static <T> void addListener(final T proxy, final T listener) {
        // Proxy.getInvocationHandler throws IllegalArgumentException for an object that is not a
        // proxy. Proxies with another handler are ignored. The same holds for removeListener and
        // clearListeners.
        InvocationHandler ih = Proxy.getInvocationHandler(proxy);
        if (ih instanceof EventListenerProxy) {
            EventListenerProxy<T> proxyHandler = (EventListenerProxy<T>) ih;
            proxyHandler.addListener(listener);
        }
    }

    /**
     * Convenience method used to remove a listener from any proxy, regardless of its concrete type
     *
     * @param proxy the proxy which will be updated to remove the listener
     * @param listener the listener to remove
     * @param <T> interface of the listener
     */
    @SuppressWarnings("unchecked")
    public static <T> void removeListener(final T proxy, final T listener) {
        InvocationHandler ih = Proxy.getInvocationHandler(proxy);
        if (ih instanceof EventListenerProxy) {
            EventListenerProxy<T> proxyHandler = (EventListenerProxy<T>) ih;
            proxyHandler.removeListener(listener);
        }
    }

    /**
     * Convenience method used to clear all listeners from any proxy, regardless of its concrete type
     *
     * @param proxy the proxy which will be updated to remove all listeners
     * @param <T> interface of the listeners
     */
    @SuppressWarnings("unchecked")
    public static <T> void clearListeners(final T proxy) {
        InvocationHandler ih = Proxy.getInvocationHandler(proxy);
        if (ih instanceof EventListenerProxy) {
            EventListenerProxy<T> proxyHandler = (EventListenerProxy<T>) ih;
            proxyHandler.clearListeners();
        }
    }

    /**
     * Given a set of proxies, tell them that they should use dispatch events to listeners as they come in. This is used
     * to buffer accumulated events before the object can be properly configured to handle them.
     * <p>
     * Note: proxies whose invocation handler is not an EventListenerProxy are skipped
     *
     * @param proxies any listener proxies that should dispatch appropriately
     * @param <T> interface of the listener
     */
    public static <T> void startDispatchingEvents(final T... proxies) {
        // Queues are released one proxy at a time, so all buffered calls of an earlier proxy are
        // dispatched or posted before any of a later one.
        for (T proxy : proxies) {
            InvocationHandler ih = Proxy.getInvocationHandler(proxy);
            if (ih instanceof EventListenerProxy) {
                EventListenerProxy<T> listenerProxy = (EventListenerProxy<T>) ih;
                listenerProxy.startDispatchingEvents();
            }
        }
    }

    /**
     * Constructor. Listeners will be called on the thread that dispatches the events.
     */
    public EventListenerProxy() {
        // Without a handler, buffered calls run on the thread calling startDispatchingEvents, and
        // later calls run on the thread calling the proxy.
        this(null /* No Handler */);
    }

    /**
     * Constructor. Allows the caller to pass in a handler used to dispatch the callbacks
     *
     * @param handler (optional) Handler that this proxy will use. If it's null, listeners are called on the
     * dispatching thread
     */
    public EventListenerProxy(final Handler handler){
        this(handler, new ConditionalRunnableQueue());
    }

    /**
     * @param listener the listener to be notified when this callback is hit
     */
    public void addListener(final T listener) {
        mListenerList.add(listener);
    }

    /**
     * @param listener the listener to remove; if not previously present, will be ignored
     */
    public void removeListener(final T listener) {
        mListenerList.remove(listener);
    }

    /**
     * Clears the list of listeners, removing all of them
     */
    public void clearListeners() {
        mListenerList.clear();
    }

    /**
     * Signal that any caching should be stopped and that the listener list is ready to be informed of events
     */
    public void startDispatchingEvents() {
        mConditionalQueue.setConditionMet();
    }

    /**
     * Handles notifying the list of listeners of the triggered callback. The call is queued until dispatching
     * has started, and a default value is returned for the method's return type.
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // Listeners are looked up when the runnable runs, not now. Listeners added before
        // dispatching starts still receive calls buffered earlier, and removed ones miss them.
        final EventInvocation invocation = new EventInvocation(method, args);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mListenerList.invokeOnEach(invocation, mHandler);
            }
        };
        // Before startDispatchingEvents, this only queues. Either way, no listener's return value
        // reaches the caller.
        mConditionalQueue.addAction(runnable);

        // Requires that the `invoke` method returns something or worst case, null for anything
        Class<?> returnClassType = method.getReturnType();
        // Callers always get false or zero for primitive returns and null for object and void
        // returns, regardless of what listeners return.
        if (mPrimitiveReturnValues.containsKey(returnClassType)) {
            return mPrimitiveReturnValues.get(returnClassType);
        }

        // When the callback is expected to return a complex type
        // that's null
        return null;
    }

}
