package amazon.android.di.internal;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.events.LifecycleEvent;

/**
 * Defines a factory that can construct callbacks (i.e. post-injection invocations)
 * for post-injection lifecycle events.
 */
public interface PostInjectionInvocationFactory {
    /**
     * Interface that allows us to invoke a callback given a target
     * {@link LifecycleEvent}, the {@link AsyncDependencyInjectingActivity} that needs
     * to receive the callback, and the arguments that the callback needs.
     */
    public static interface PostInjectionInvocation {
        /**
         * Runs the event's AfterInject method. Implementations here may do nothing: when the
         * activity was collected, or when an earlier onCreate left it finishing.
         */
        public void invoke();
    }

    /**
     * Creates a {@link PostInjectionInvocation} for a given {@link AsyncDependencyInjectingActivity}, the {@link LifecycleEvent}
     * that corresponds to the callback that needs to be invoked, and the arguments that
     * the callback will need.
     */
    public PostInjectionInvocation getPostInjectionInvocation(Class<? extends LifecycleEvent> event, AsyncDependencyInjectingActivity activity, Object[] args);
}
