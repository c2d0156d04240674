package com.amazon.avod.app;

import amazon.android.di.events.LifecycleEvent;

import javax.annotation.Nonnull;

/**
 * Told by the {@link ActivityLifecycleEventDispatcher} about the lifecycle events of the type it
 * was registered for, from every activity of the app.
 *
 * @param <E> the type of event
 */
public abstract class ActivityLifecycleEventCallback<E extends LifecycleEvent> {
    /**
     * @param event the event
     */
    public abstract void onLifecycleEvent(@Nonnull E event);
}
