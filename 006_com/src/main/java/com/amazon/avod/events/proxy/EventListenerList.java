package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A list of event listeners that will be hit with method calls through dynamic proxies for any
 * method defined in their interface.
 * <p>
 * The reflection {@link java.lang.reflect.Method} call that is intercepted in
 * {@link EventListenerProxy#invoke(Object, java.lang.reflect.Method, Object[])} is turned into an
 * actual method call on each listener through {@link EventInvocation}.
 * <p>
 * The overall structure is like this:
 *
 * EventListenerProxy ---(holds a list of)---> EventListenerList
 *
 *         methodA(String arg) --->          notify all listeners of a call to methodA
 *                                                             |
 *                                                            \|/
 * EventListener (interface)            EventListenerImplementation (e.g. Activity)
 *
 *          methodA(String arg)   <---      receives the forwarded callback
 *
 * @param <T> interface of the event listeners we are proxying
 * @see java.lang.reflect.Proxy
 * @see java.lang.reflect.Method
 * @see java.lang.reflect.InvocationHandler
 */
@ThreadSafe
public class EventListenerList<T> {
    /**
     * A synchronized list locks on itself. invokeOnEach takes the same lock, so add, remove and
     * clear cannot interleave with an iteration.
     */
    private final List<T> mListeners = Collections.synchronizedList(newArrayList());

    private List<T> newArrayList() {
        return Lists.newArrayList();
    }

    public void add(final T listener) {
        mListeners.add(listener);
    }

    public void remove(final T listener) {
        mListeners.remove(listener);
    }

    public void clear() {
        mListeners.clear();
    }

    /**
     * Dispatches the invocation to each listener, with the given handler responsible for dispatching events, if
     * any
     *
     * @param invocation an EventInvocation describing the call to make
     * @param handler the Handler to use for dispatching, if this class does dispatching; will be null if dispatching
     * is performed by another class
     */
    public void invokeOnEach(final EventInvocation invocation, final Handler handler) {
        synchronized (mListeners) {
            // The lock is held for every call. Without a handler, listeners run inside it. A
            // listener that adds or removes a listener from its own callback modifies the list
            // mid-iteration and gets ConcurrentModificationException.
            for (T listener : mListeners) {
                invocation.invoke(listener, handler);
            }
        }
    }

}
