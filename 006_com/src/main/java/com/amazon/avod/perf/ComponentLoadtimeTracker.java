package com.amazon.avod.perf;

import com.amazon.avod.util.Event;
import com.amazon.avod.util.EventTracker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Use a ComponentLoadtime tracker to help creation of an event when some components of a system
 * finish loading. It uses the EventTracker class to help to do that.
 */
public class ComponentLoadtimeTracker {
    /** Component whose loading is tracked, identified by its key. */
    public interface LoadtimeComponent {

        /** Get key for given loadtime component.
         * @return key associated with component
         */
        String getKey();
    }

    private final Marker mBeginMarker;
    private final Marker mEndMarker;
    private final EventTracker mEventTracker;
    private final Event mEventToTrack;

    public ComponentLoadtimeTracker(@Nonnull final Marker beginMarker, @Nonnull final Marker endMarker) {
        // The event is named from the begin marker's toString(), prefixed with "EventFor".
        this(beginMarker, endMarker, new EventTracker(), new Event("EventFor".concat(beginMarker.toString())));
    }

    @VisibleForTesting
    ComponentLoadtimeTracker(@Nonnull final Marker beginMarker,
                             @Nonnull final Marker endMarker,
                             @Nonnull final EventTracker eventTracker,
                             @Nonnull final Event eventToTrack) {
        this.mBeginMarker = Preconditions.checkNotNull(beginMarker);
        this.mEndMarker = Preconditions.checkNotNull(endMarker);
        this.mEventTracker = Preconditions.checkNotNull(eventTracker);
        this.mEventToTrack = Preconditions.checkNotNull(eventToTrack);
    }

    public void initializeComponents(final LoadtimeComponent... components) {
        // A null array throws NullPointerException. An empty array binds no keys but still
        // registers the end-marker observer.
        Preconditions.checkNotNull(components);

        for (LoadtimeComponent component : components) {
            bindComponent(component);
        }

        mEventToTrack.addObserver(new Event.EventObserver() {

            @Override
            public void onEvent() {
                // The end marker is triggered without an extra, unlike the begin/end pair in
                // ActivityLoadtimeTracker.
                Profiler.trigger(mEndMarker);
            }
        });
    }

    public void startTracking() {
        // The tracker is reset before the begin marker, so reports from an earlier run do not
        // count toward this one.
        mEventTracker.reset();
        Profiler.trigger(mBeginMarker);
    }

    private void bindComponent(final LoadtimeComponent component) {
        // reportComponentLoaded must pass a component whose getKey() returns this same key.
        mEventTracker.bind(component.getKey(), mEventToTrack);
    }

    /**
     * Report that we have finished loading for given loadtime component
     * @param component finished loading component
     */
    public void reportComponentLoaded(final LoadtimeComponent component) {
        mEventTracker.trigger(component.getKey(), mEventToTrack);
    }

}
