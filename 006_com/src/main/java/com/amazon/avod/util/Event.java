package com.amazon.avod.util;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents a key-based event in which a notify will be sent out when the number of
 * keys associated with this event have all been triggered. This is introduced to coordinate between
 * two or more views or callbacks, each having their own behaviour in the initial transition.
 *
 * While not required, this class makes the most sense when used with an EventTracker that will
 * track the keys associated with this event.
 */
public class Event {
    private final String mName;
    private final List<Event> mDownstreamEvents;
    /**
     * Observers are notified in registration order. Adding one twice notifies it twice, and remove
     * drops only one occurrence.
     */
    private final List<EventObserver> mObserverList;

    private int mNumKeys = 0;
    private int mNumTriggeredKeys = 0;

    public Event(final String name, final Event... downstreamEvents) {
        mName = name;
        // Fixed-size view of the varargs array, so downstream events cannot be added later.
        mDownstreamEvents = Arrays.asList(downstreamEvents);
        mObserverList = Lists.newLinkedList();
    }

    /** Register an observer of this event */
    public void addObserver(final EventObserver observer) {
        mObserverList.add(observer);
    }

    /** Deregister an observer of this event */
    public void removeObserver(final EventObserver observer) {
        mObserverList.remove(observer);
    }

    /** Notify registered observers */
    public void notifyObservers() {
        for (final EventObserver observer : mObserverList) {
            observer.onEvent();
        }
    }

    /** We treat an event as a tree, and we allow recursive event "triggers" to downstream events */
    public List<Event> getDownstreamEvents() {
        return mDownstreamEvents;
    }

    /** Track key count as you add them on the fly (package-level, and mostly only for {@link EventTracker}) */
    void incrementKeys() {
        mNumKeys++;
    }

    /** Track triggered  key count as you add them on the fly */
    void incrementTriggeredKeys() {
        mNumTriggeredKeys++;
    }

    /** Reset triggered key count */
    void reset() {
        // Only the triggered count is cleared. The key count stays, so bound keys remain bound.
        mNumTriggeredKeys = 0;
    }

    /** Provide whether or not your number of triggered keys matches your pre-tracked number of total keys */
    boolean isFullyTriggered() {
        // Also true when no keys are bound (0 == 0).
        return mNumKeys == mNumTriggeredKeys;
    }

    /** Observer callback */
    public interface EventObserver {
        void onEvent();
    }

    // Java Object related

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                      .add("name", mName)
                      .toString();
    }
}
