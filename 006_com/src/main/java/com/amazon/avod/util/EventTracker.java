package com.amazon.avod.util;

import android.util.Log;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Class used to keep track of one or more keys associated with a given notifiable event.
 */
public final class EventTracker {

    /**
     * For each event, maps every bound key to whether it has been triggered since the last reset.
     */
    private final Map<Event, Map<String, Boolean>> mEvents = Maps.newHashMap();

    /**
     * Bind a unique, non-null key to an Event such that you want to wait on duration of that key
     * prior to firing that event. Additionally, bind that same key to downstream events, if any.
     *
     * @param uniqueKey Key that will distinguish this key from other keys in this tracker
     * @param key The Event to bind the uniqueKey to
     */
    public void bind(final String uniqueKey, final Event key) {
        // Downstream events are bound one level deep only; their own downstream events are not
        // visited.
        innerBind(uniqueKey, key);
        for (final Event downstreamKey : key.getDownstreamEvents()) {
            innerBind(uniqueKey, downstreamKey);
        }
    }

    /**
     * Call after a uniqueKey attempts to indicate that it's been "fired". That is to say, once you
     * indicate that it's skipped or completed the requirement, you can signal that it's been done.
     * The tracker will update the appropriate flag for appropriate downstream events. See
     * {@link #fire(Event)} if you want to trigger all keys bound to an event at the same time.
     *
     * @param uniqueKey The unique key that has skipped/completed that you want to update
     * @param key The Event that tied to the uniqueKey
     */
    public void trigger(final String uniqueKey, final Event key) {
        // For a downstream event the key was not bound to, the trigger is silently ignored.
        innerTrigger(uniqueKey, key);
        for (final Event downstreamKey : key.getDownstreamEvents()) {
            innerTrigger(uniqueKey, downstreamKey);
        }
    }

    /**
     * Trigger every key bound to the event immediately (see {@link #trigger(String, Event)}).
     *
     * @param key The Event that has firing
     */
    public void fire(final Event key) {
        if (!mEvents.containsKey(key)) {
            Log.e("EventTracker", String.format("%s wasn't bound prior to fire attempt (not recording)", key));
            return;
        }

        final Map<String, Boolean> eventMap = mEvents.get(key);
        // trigger only replaces values of keys that already exist, which is not a structural
        // change, so iterating the key set here stays valid.
        for (final String eventKey : eventMap.keySet()) {
            trigger(eventKey, key);
        }
    }

    /**
     * Reset the tracker such that we clear any triggered keys
     */
    public void reset() {
        for (final Map.Entry<Event, Map<String, Boolean>> entry : mEvents.entrySet()) {
            entry.getKey().reset();
            final Map<String, Boolean> eventMap = entry.getValue();
            for (final String eventKey : eventMap.keySet()) {
                // Replacing values of existing keys is not structural, so writing while iterating
                // keySet is allowed.
                eventMap.put(eventKey, Boolean.FALSE);
            }
        }
    }

    private void innerBind(final String uniqueKey, final Event key) {
        if (!mEvents.containsKey(key)) {
            mEvents.put(key, Maps.<String, Boolean>newHashMap());
        }
        final Map<String, Boolean> eventMap = mEvents.get(key);

        // A duplicate key is logged and ignored so the event's key count is not inflated.
        if (eventMap.containsKey(uniqueKey)) {
            Log.e("EventTracker", String.format("%s already bound to %s", uniqueKey, key));
            return;
        }

        eventMap.put(uniqueKey, Boolean.FALSE);
        key.incrementKeys();
    }

    private void innerTrigger(final String uniqueKey, final Event key) {
        if (!mEvents.containsKey(key)) {
            Log.e("EventTracker", String.format("%s wasn't bound prior to trigger attempt (not recording)", key));
            return;
        }

        final Map<String, Boolean> eventMap = mEvents.get(key);

        if (!eventMap.containsKey(uniqueKey)) {
            // Keys not bound to this event are ignored without logging.
            return;
        }

        // A key already TRUE is not counted again, so observers fire only on the trigger that
        // completes the set, once per reset.
        if (!eventMap.get(uniqueKey).equals(Boolean.TRUE)) {
            eventMap.put(uniqueKey, Boolean.TRUE);
            key.incrementTriggeredKeys();
            if (key.isFullyTriggered()) {
                key.notifyObservers();
            }
        }
    }
}
