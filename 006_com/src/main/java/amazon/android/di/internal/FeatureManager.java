package amazon.android.di.internal;

import amazon.android.di.events.Feature;
import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Holds the features of one host (an activity) and hands each lifecycle event to the feature
 * methods that {@link ListensTo} it.
 *
 * <p>{@link #register(Object)} reads the host's {@link Feature} fields (its own and its
 * superclasses'); each non-null value's public {@link ListensTo} methods are then called by
 * {@link #invoke(LifecycleEvent)} for events of the named classes or their subclasses, in the
 * order the features were registered.
 */
public class FeatureManager {
    private final Multimap<Class<? extends LifecycleEvent>, FeatureMethod> mListeners = Multimap.create();
    private final List<Object> mFeatures = Lists.newArrayList();
    private int mNextOrder = 0;

    /**
     * Registers the features held in the host's {@link Feature} fields. Superclass fields come
     * first. A feature object met twice is registered once.
     *
     * @param host the object whose feature fields are read
     */
    public synchronized void register(@Nonnull final Object host) {
        Preconditions.checkNotNull(host, "host");
        final List<Class<?>> hierarchy = Lists.newArrayList();
        for (Class<?> clazz = host.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            hierarchy.add(0, clazz);
        }
        for (final Class<?> clazz : hierarchy) {
            for (final Field field : clazz.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Feature.class)) {
                    continue;
                }
                final Object feature = readField(field, host);
                if (feature == null) {
                    DLog.devf("Feature field %s.%s is null; not registered", clazz.getSimpleName(), field.getName());
                    continue;
                }
                registerFeature(feature);
            }
        }
    }

    /**
     * Registers one feature object.
     *
     * @param feature the feature whose {@link ListensTo} methods get the events
     */
    public synchronized void registerFeature(@Nonnull final Object feature) {
        Preconditions.checkNotNull(feature, "feature");
        for (final Object registered : mFeatures) {
            if (registered == feature) {
                return;
            }
        }
        mFeatures.add(feature);
        for (final Method method : feature.getClass().getMethods()) {
            final ListensTo listensTo = method.getAnnotation(ListensTo.class);
            if (listensTo == null) {
                continue;
            }
            Preconditions.checkState(method.getParameterTypes().length == 1,
                    "@ListensTo method %s must take exactly one event parameter", method);
            method.setAccessible(true);
            final FeatureMethod featureMethod = new FeatureMethod(feature, method, mNextOrder++);
            for (final Class<? extends LifecycleEvent> eventType : listensTo.value()) {
                Preconditions.checkState(method.getParameterTypes()[0].isAssignableFrom(eventType),
                        "@ListensTo method %s can't take a %s", method, eventType.getSimpleName());
                mListeners.put(eventType, featureMethod);
            }
        }
    }

    /**
     * Hands the event to every registered method that listens to its class or a superclass of it.
     *
     * @param event the event
     */
    public void invoke(@Nonnull final LifecycleEvent event) {
        Preconditions.checkNotNull(event, "event");
        final List<FeatureMethod> targets = Lists.newArrayList();
        synchronized (this) {
            for (Class<?> type = event.getClass(); type != null && LifecycleEvent.class.isAssignableFrom(type);
                    type = type.getSuperclass()) {
                for (final FeatureMethod method : mListeners.get(type.asSubclass(LifecycleEvent.class))) {
                    if (!targets.contains(method)) {
                        targets.add(method);
                    }
                }
            }
        }
        Collections.sort(targets, FeatureMethod.BY_ORDER);
        for (final FeatureMethod method : targets) {
            method.invoke(event);
        }
    }

    private static Object readField(@Nonnull final Field field, @Nonnull final Object host) {
        try {
            field.setAccessible(true);
            return field.get(host);
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException("Can't read feature field " + field, e);
        }
    }

    private static final class FeatureMethod {
        static final Comparator<FeatureMethod> BY_ORDER = new Comparator<FeatureMethod>() {
            @Override
            public int compare(final FeatureMethod first, final FeatureMethod second) {
                return Integer.compare(first.mOrder, second.mOrder);
            }
        };

        private final Object mFeature;
        private final Method mMethod;
        private final int mOrder;

        FeatureMethod(final Object feature, final Method method, final int order) {
            mFeature = feature;
            mMethod = method;
            mOrder = order;
        }

        void invoke(final LifecycleEvent event) {
            try {
                mMethod.invoke(mFeature, event);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException("Can't call " + mMethod, e);
            } catch (final InvocationTargetException e) {
                final Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(mMethod + " failed on " + event, cause);
            }
        }
    }
}
