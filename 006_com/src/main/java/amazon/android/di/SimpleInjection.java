package amazon.android.di;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * A small injector usable before the object graph is ready: {@link #bind(Class)} names the class
 * that implements a type, and {@link #getInstance(Class)} makes a new instance of it through its
 * no-argument constructor. An unbound concrete class is made as it is.
 */
public final class SimpleInjection {
    private static final Map<Class<?>, Class<?>> BINDINGS = new ConcurrentHashMap<Class<?>, Class<?>>();

    private SimpleInjection() {
    }

    /**
     * Starts a binding: {@code SimpleInjection.bind(Type.class).to(Impl.class)}.
     *
     * @param type the type callers ask for
     * @return the binder that takes the implementing class
     */
    @Nonnull
    public static <T> Binder<T> bind(@Nonnull final Class<T> type) {
        return new Binder<T>(Preconditions.checkNotNull(type, "type"));
    }

    /**
     * @param type the type wanted
     * @return a new instance of the class bound to the type (or of the type itself if unbound)
     * @throws IllegalStateException if the class can't be made
     */
    @Nonnull
    public static <T> T getInstance(@Nonnull final Class<T> type) {
        Preconditions.checkNotNull(type, "type");
        final Class<?> implementation = BINDINGS.containsKey(type) ? BINDINGS.get(type) : type;
        try {
            return type.cast(implementation.getDeclaredConstructor().newInstance());
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(String.format("Can't make %s for %s (bound: %s)",
                    implementation.getName(), type.getName(), BINDINGS.containsKey(type)), e);
        }
    }

    /**
     * The second half of a binding.
     *
     * @param <T> the bound type
     */
    public static final class Binder<T> {
        private final Class<T> mType;

        private Binder(@Nonnull final Class<T> type) {
            mType = type;
        }

        /**
         * Binds the type to the implementing class, replacing any earlier binding.
         *
         * @param implementation the class to make for the type
         */
        public void to(@Nonnull final Class<? extends T> implementation) {
            BINDINGS.put(mType, Preconditions.checkNotNull(implementation, "implementation"));
        }
    }
}
