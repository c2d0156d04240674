package com.amazon.avod.app;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Hands the lifecycle events of every activity of the app to app-wide callbacks. Each activity
 * takes part by holding the {@link #getFeature() forwarding feature} as one of its features.
 */
public class ActivityLifecycleEventDispatcher {
    private static class SingletonHolder {
        private static final ActivityLifecycleEventDispatcher INSTANCE = new ActivityLifecycleEventDispatcher();
    }

    /**
     * @return the app's dispatcher
     */
    public static ActivityLifecycleEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @GuardedBy("mCallbacks")
    private final ListMultimap<Class<? extends LifecycleEvent>, ActivityLifecycleEventCallback<?>> mCallbacks =
            LinkedListMultimap.create();

    ActivityLifecycleEventDispatcher() {
    }

    /**
     * Registers a callback for events of the given type (and its subtypes). A callback registered
     * twice for a type is called once.
     *
     * @param eventType the type of event
     * @param callback the callback
     */
    public <E extends LifecycleEvent> void registerCallback(@Nonnull final Class<E> eventType,
            @Nonnull final ActivityLifecycleEventCallback<E> callback) {
        Preconditions.checkNotNull(eventType, "eventType");
        Preconditions.checkNotNull(callback, "callback");
        synchronized (mCallbacks) {
            if (!mCallbacks.containsEntry(eventType, callback)) {
                mCallbacks.put(eventType, callback);
            }
        }
    }

    /**
     * @return a new feature that forwards its activity's events to this dispatcher
     */
    @Nonnull
    public ActivityLifecycleEventForwardingFeature getFeature() {
        return new ActivityLifecycleEventForwardingFeature(this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void dispatch(@Nonnull final LifecycleEvent event) {
        final List<ActivityLifecycleEventCallback<?>> targets;
        synchronized (mCallbacks) {
            final ImmutableList.Builder<ActivityLifecycleEventCallback<?>> builder = ImmutableList.builder();
            for (Class<?> type = event.getClass(); type != null && LifecycleEvent.class.isAssignableFrom(type);
                    type = type.getSuperclass()) {
                builder.addAll(mCallbacks.get(type.asSubclass(LifecycleEvent.class)));
            }
            targets = builder.build();
        }
        for (final ActivityLifecycleEventCallback callback : targets) {
            callback.onLifecycleEvent(event);
        }
    }

    /**
     * The feature an activity holds to send its lifecycle events to the dispatcher.
     */
    public static class ActivityLifecycleEventForwardingFeature {
        private final ActivityLifecycleEventDispatcher mDispatcher;

        ActivityLifecycleEventForwardingFeature(@Nonnull final ActivityLifecycleEventDispatcher dispatcher) {
            mDispatcher = Preconditions.checkNotNull(dispatcher, "dispatcher");
        }

        /**
         * @param event an event of the activity that holds this feature
         */
        @ListensTo(LifecycleEvent.class)
        public void forwardEvent(@Nonnull final LifecycleEvent event) {
            mDispatcher.dispatch(event);
        }
    }
}
