/*
 * Maps each LifecycleEvent class to a method declared on AsyncDependencyInjectingActivity and
 * wraps that method, a target activity and arguments into an invocation that calls it
 * reflectively. The method name is the event's simple name plus AfterInject with the first letter
 * lowercased, so OnCreate resolves to onCreateAfterInject. Resolved methods are cached per event
 * class, and getInstance hands out one shared factory. Each invocation holds its activity weakly,
 * does nothing once it is collected, and rethrows reflection failures as IllegalStateException.
 */
package amazon.android.di.internal;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.events.LifecycleEvent;

import com.amazon.avod.perf.Profiler;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory that creates {@link PostInjectionInvocation}s and caches the
 * underlying methods that will be invoked.
 */
public class CachingPostInjectionInvocationFactory implements PostInjectionInvocationFactory {
    private static final String AFTER_INJECT_METHOD_FORMAT = "%sAfterInject";
    /**
     * A plain HashMap with no locking, filled lazily the first time each event class is requested.
     */
    private final Map<Class<? extends LifecycleEvent>, Method> mMethodCache;

    public CachingPostInjectionInvocationFactory() {
        mMethodCache = new HashMap<Class<? extends LifecycleEvent>, Method>();
    }

    /**
     * Holder-class idiom: the shared instance is created when SingletonHolder is first loaded, on
     * the first call here.
     */
    static PostInjectionInvocationFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public PostInjectionInvocation getPostInjectionInvocation(final Class<? extends LifecycleEvent> eventType,
                                                              final AsyncDependencyInjectingActivity target,
                                                              final Object[] args) {
        Method method;

        // A lookup that fails throws before put, so failures are never cached and are retried on
        // each request.
        if (!mMethodCache.containsKey(eventType)) {
            method = createNewMethodForEvent(eventType);
            mMethodCache.put(eventType, method);
        } else {
            method = mMethodCache.get(eventType);
        }

        return new PostInjectionInvocationImpl(method, target, args);
    }

    private <T extends LifecycleEvent> Method createNewMethodForEvent(final Class<T> event) {
        final String postInjectMethodName = uncaptialize(String.format(AFTER_INJECT_METHOD_FORMAT, event.getSimpleName()));
        // getDeclaredMethods lists only methods declared on that class itself; the first name
        // match wins and parameter types are not compared, while Java does not specify the order
        // of the array.
        final Method[] methods = AsyncDependencyInjectingActivity.class.getDeclaredMethods();
        for (final Method method : methods) {
            if (stringEquals(postInjectMethodName, method.getName())) {
                // Lets non-public after-inject methods be invoked reflectively.
                method.setAccessible(true);
                return method;
            }
        }

        throw new IllegalArgumentException(String.format("%s does not have a corresponding AfterInject method (i.e. %s) in AsyncDependencyInjectingActivity.class", event.getName(), postInjectMethodName));
    }

    private static final boolean stringEquals(final String first, final String second)  {
        return ((first == null) ? (second == null) : first.equals(second));
    }

    /**
     * Returns null and the empty string unchanged; otherwise lowercases only the first character,
     * as in OnPause to onPause.
     */
    private static final String uncaptialize(String text) {
        if (text != null) {
            final int length = text.length();
            if (length != 0) {
                text = new StringBuilder(length).append(Character.toLowerCase(text.charAt(0))).append(text.substring(1)).toString();
            }
        }

        return text;
    }

    public static class PostInjectionInvocationImpl implements PostInjectionInvocation {
        private static final String ACTIVITY_LIFECYCLE = "ActivityLifecycle:";
        private final Method mAfterInjectMethod;
        private final WeakReference<AsyncDependencyInjectingActivity> mWeakActivity;
        private final Object[] mArgs;

        public PostInjectionInvocationImpl(final Method afterInjectMethod, final AsyncDependencyInjectingActivity target, final Object ... args) {
            mAfterInjectMethod = afterInjectMethod;
            mWeakActivity = new WeakReference<AsyncDependencyInjectingActivity>(target);
            mArgs = args;
        }

        private static final String getLifecycleTag(final Class<?> clazz, final String suffix) {
            // No separator is added, so onCreateAfterInject on MainActivity gives
            // ActivityLifecycle:onCreateAfterInjectMainActivity.
            return ACTIVITY_LIFECYCLE + suffix + clazz.getSimpleName();
        }

        @Override
        public void invoke() {
            final AsyncDependencyInjectingActivity target = mWeakActivity.get();

            if (target != null) {
                final String tag = getLifecycleTag(target.getClass(), mAfterInjectMethod.getName());
                try {
                    Profiler.beginTrace(tag);
                    // mArgs is passed as the whole argument array, so its length and types must
                    // match the method's parameters or IllegalArgumentException is thrown.
                    mAfterInjectMethod.invoke(target, mArgs);
                } catch (final IllegalAccessException e) {
                    // All three reflective failures are wrapped the same way, with the method and
                    // arguments in the message; the finally block still ends the trace.
                    throw new IllegalStateException(getMessageString(), e);
                } catch (final IllegalArgumentException e) {
                    throw new IllegalStateException(getMessageString(), e);
                } catch (final InvocationTargetException e) {
                    throw new IllegalStateException(getMessageString(), e);
                } finally {
                    Profiler.endTrace(tag);
                }
            }
        }

        private String getMessageString() {
            return String.format("Tried to invoke post-injection method %s with args [%s]", mAfterInjectMethod, Arrays.toString(mArgs));
        }
    }

    private static class SingletonHolder {
        public static final PostInjectionInvocationFactory INSTANCE = new CachingPostInjectionInvocationFactory();
    }
}
