package amazon.android.di.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a {@link Feature} as a listener of the given lifecycle events. The
 * method takes one parameter, the event; it is called for events of the named classes and of
 * their subclasses.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ListensTo {
    /**
     * @return the event classes the method listens to
     */
    Class<? extends LifecycleEvent>[] value();
}
