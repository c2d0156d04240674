package com.amazon.sau;

/**
 * A pool of reusable objects of one kind.
 *
 * @param <T> Type of objects held by the pool.
 */
public interface IObjectPool<T> {

    /**
     * Creates and destroys the objects of a pool.
     *
     * @param <T> Type of objects created.
     */
    public interface IFactory<T> {
        /** @return A new object for the pool. */
        T create();

        /** @param object An object the pool no longer holds. */
        void destroy(T object);

        /**
         * @param size Length of the array.
         * @return A new, empty array of the pool's type.
         */
        T[] createArray(int size);
    }

    /** @return The number of objects the pool has created and not destroyed. */
    int getCapacity();

    /** @return The number of objects idle in the pool. */
    int getSize();

    /** @return The number of objects handed out and not yet released. */
    int getUseCount();

    /** @return An object from the pool, created when none is idle. */
    T obtain();

    /**
     * @param size Number of objects.
     * @return An array of objects from the pool.
     */
    T[] obtainArray(int size);

    /** @param object An object obtained from this pool, given back to it. */
    void release(T object);

    /** @param objects Objects obtained from this pool, given back to it. */
    void releaseArray(T[] objects);

    /** Destroys the idle objects. */
    void freeExtraSpace();

    /** Destroys every object of the pool. */
    void destroy();
}
