package com.amazon.sau;

/**
 * An object created on first use. {@link #get()} is thread safe and creates it once.
 *
 * @param <T> Type of the object.
 */
public abstract class LazyObject<T> {

    private volatile T object;

    /** @return The object, created by {@link #create()} on the first call. */
    public final T get() {
        T result = object;
        if (result == null) {
            synchronized (this) {
                result = object;
                if (result == null) {
                    result = create();
                    object = result;
                }
            }
        }
        return result;
    }

    /** @return A new instance of the object. */
    protected abstract T create();
}
