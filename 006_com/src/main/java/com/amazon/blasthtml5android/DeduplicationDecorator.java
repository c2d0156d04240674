package com.amazon.blasthtml5android;

/**
 * Passes an event on to the wrapped listener only when it differs from the event passed before, so
 * a repeated event reaches the listener once.
 *
 * @param <E> the event type; events are compared with {@link Object#equals(Object)}
 */
public class DeduplicationDecorator<E> implements Listener<E> {

    private final Listener<E> listener;

    private boolean hasLastEvent = false;
    private E lastEvent;

    public DeduplicationDecorator(Listener<E> listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void onEvent(E event) {
        if (hasLastEvent && (lastEvent == null ? event == null : lastEvent.equals(event))) {
            return;
        }
        hasLastEvent = true;
        lastEvent = event;
        listener.onEvent(event);
    }
}
