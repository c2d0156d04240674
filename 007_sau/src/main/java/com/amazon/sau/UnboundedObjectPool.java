package com.amazon.sau;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.locks.Lock;

/**
 * An unbounded object pool of a particular category of object. This pool will never throw an
 * exception to the calling code to denote that the pool is empty.
 * 
 * <h3>Pool Size</h3> The initial size of the pool represents the number of objects it should
 * create during construction. And in case of an attempt to obtain an object instance from an
 * initially empty pool <i>(which might happen more than once)</i>, the pool automatically grows.
 * <br>
 * The determining of how much more space should be allocated in such cases is left to one of the
 * two growth methods supported.
 * 
 * @param <T> Type of objects held by the pool.
 * 
 * @see GrowthMethod#QUADRATIC_GROWTH
 * @see GrowthMethod#PER_ITEM_GROWTH
 */
public final class UnboundedObjectPool<T> implements IObjectPool<T> {

    /**
     * Number of objects the single-argument constructor creates up front, before any call to
     * obtain().
     */
    public static final int DEFAULT_INITIAL_POOL_SIZE = 4;

    /**
     * Growth method determines how much to grow a pool when it runs out of objects.
     */
    public static enum GrowthMethod {

        /**
         * This is the default behavior.
         * <p>
         * The logic used is:<br>
         * <code>if (poolSize == 0) then newSize = 1<br>
         * else newSize = poolSize * 2</code>
         */
        QUADRATIC_GROWTH,

        /** The pool is grown by the size of one object holder. */
        PER_ITEM_GROWTH,
    }

    /** The tag for this class. */
    private static final String TAG = Utils.getTag(UnboundedObjectPool.class);

    /**
     * A shared instance for no-op locks.
     */
    private static final Lock NO_OP_LOCK = new NoOpLock();

    // Variables regarding the object pool

    /** The lock used for synchronization purposes. */
    private final Lock lock;

    /** Container for object holder instances ready to be allocated. */
    private final ArrayDeque<T> pool;

    /**
     * Current size of the pool, which is supposed to be equal the number of objects it holds, and
     * is a non-negative number.
     */
    private int poolSize;

    /** Factory method for creating and destroying objects. */
    private final IObjectPool.IFactory<T> factory;

    /**
     * Never null after construction, because the constructor substitutes QUADRATIC_GROWTH for a
     * null argument.
     */
    private final GrowthMethod growthMethod;

    /**
     * Constructor for setting the factory method and the non-default initial pool size.
     * 
     * @param factory Factory method for creating and destroying objects.
     * @param initialPoolSize The initial size for the pool, and must be a non-negative number.
     * 
     * @throws IllegalArgumentException When {@code poolSize} parameter is a negative number, or the
     *         factory is missing.
     */
    public UnboundedObjectPool(IFactory<T> factory, int initialPoolSize) {
        this(null, factory, initialPoolSize, null);
    }

    /**
     * Constructor for setting the factory methods and the non-default initial pool size.
     * 
     * @param lock The lock to be used to synchronize access to the pool; {@code null} means a
     *        no-op lock.
     * @param factory Factory method for creating and destroying objects.
     * @param initialPoolSize The initial size for the pool, and must be a non-negative number.
     * 
     * @throws IllegalArgumentException When {@code poolSize} parameter is a negative number, or the
     *         factory is missing.
     */
    public UnboundedObjectPool(Lock lock, IFactory<T> factory, int initialPoolSize) {
        this(lock, factory, initialPoolSize, null);
    }

    /**
     * Constructor for setting all the initial parameters.
     * 
     * @param lock The lock to be used to synchronize access to the pool; {@code null} means a
     *        no-op lock.
     * @param factory Factory method for creating and destroying objects.
     * @param initialPoolSize The initial size for the pool, and must be a non-negative number.
     * @param growthMethod What method is to be used when the pool needs to grow in size, and
     *        {@code null} is the same as not supplying it.
     * 
     * @throws IllegalArgumentException When {@code poolSize} parameter is a negative number, or the
     *         factory is missing.
     * 
     * @see GrowthMethod
     */
    public UnboundedObjectPool(Lock lock, IFactory<T> factory, int initialPoolSize,
            GrowthMethod growthMethod) {
        ParamCheck.notNull(factory);

        if (initialPoolSize < 0) {
            throw new IllegalArgumentException("Initial pool size must be positive or zero.");
        }

        // A null lock becomes the shared no-op lock, so every method can lock unconditionally.
        // Such a pool gives no synchronization between threads.
        this.lock = (lock == null) ? NO_OP_LOCK : lock;
        this.growthMethod = (growthMethod == null) ? GrowthMethod.QUADRATIC_GROWTH : growthMethod;

        this.pool = new ArrayDeque<T>();
        // Starting from zero makes increasePoolSize() below create exactly initialPoolSize
        // objects. A size of 0 creates none, and the first obtain() grows the pool.
        this.poolSize = 0;
        this.factory = factory;

        increasePoolSize(initialPoolSize);
    }

    /**
     * Constructor for setting factory methods with the default initial pool size.
     * 
     * @param factory Factory method for creating and destroying objects.
     * 
     * @throws IllegalArgumentException When the factory is missing.
     * 
     * @see #DEFAULT_INITIAL_POOL_SIZE
     */
    public UnboundedObjectPool(IFactory<T> factory) {
        this(null, factory, DEFAULT_INITIAL_POOL_SIZE, null);
    }

    //
    // Public interface
    //

    @Override
    public int getCapacity() {
        // An unbounded pool has no capacity
        return -1;
    }

    @Override
    public T obtain() {
        return getOrCreate();
    }

    @Override
    public T[] obtainArray(int size) {
        T[] array = null;

        // A size of 0 yields an empty array. A negative size is logged and returns null rather
        // than throwing.
        if (size >= 0) {
            array = factory.createArray(size);
        } else {
            Log.e(TAG, "Invalid array size requested: " + size);
            return null;
        }

        int i = 0;
        int length = array.length;

        // The lock is held for the whole batch, so the array is filled without other threads
        // taking objects in between. obtain() locks again inside, so a supplied lock must allow
        // reentrant acquisition.
        lock.lock();
        try {
            while (i < length) {
                array[i++] = obtain();
            }
        } finally {
            lock.unlock();
        }

        return array;
    }

    @Override
    public void release(T object) {
        // Null is ignored. Every other call appends one entry, with no check that the object came
        // from this pool or is not already idle.
        if (object != null) {
            lock.lock();
            try {
                // add() appends at the tail while pop() takes from the head, so a released object
                // is handed out only after the objects already idle.
                pool.add(object);
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void releaseArray(T[] objects) {
        if (objects != null) {
            int i = 0;
            int length = objects.length;

            // Holds the lock across the batch, and release() re-acquires it per element, which
            // needs a reentrant lock. Null elements are skipped by release().
            lock.lock();
            try {
                while (i < length) {
                    release(objects[i++]);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void freeExtraSpace() {
        lock.lock();
        try {
            // The target size is the count of objects currently handed out, so every idle object
            // is destroyed. For example, poolSize 8 with 3 idle gives resizePool(5), which
            // destroys the 3. The next obtain() then grows from 5.
            resizePool(poolSize - pool.size());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void destroy() {
        lock.lock();
        try {
            // Only idle objects are destroyed. poolSize drops once per object, so it ends equal to
            // the number still handed out.
            while (!pool.isEmpty()) {
                factory.destroy(pool.pop());
                poolSize--;
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public int getSize() {
        lock.lock();
        try {
            return poolSize;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getUseCount() {
        lock.lock();
        try {
            // Objects created minus objects idle.
            return poolSize - pool.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    //
    // Helper methods
    //

    private T getOrCreate() {
        lock.lock();

        T object;
        try {
            if (pool.isEmpty()) {
                if (growthMethod == GrowthMethod.QUADRATIC_GROWTH) {
                    // The pool is empty here, so all poolSize objects are out. Going from 4 to 8
                    // creates 4 new objects, and going from 0 to 1 creates one.
                    resizePool((poolSize == 0) ? 1 : poolSize * 2);
                } else if (growthMethod == GrowthMethod.PER_ITEM_GROWTH) {
                    // Creates a single object per obtain() that finds the pool empty.
                    resizePool(poolSize + 1);
                } else {
                    // Reached only if a GrowthMethod constant has no branch above.
                    throw new IllegalStateException("Unknown growth method detected: "
                            + ((growthMethod == null) ? "null" : growthMethod));
                }
            }

            // Growth has just created at least one object, so the deque is not empty here.
            object = pool.pop();
        } finally {
            lock.unlock();
        }

        return object;
    }

    /**
     * Changes the pool size to a new value.
     * <p>
     * If the new size is greater than the current size, {@link UnboundedObjectPool#increasePoolSize(int)}
     * is called. If it is smaller, {@link UnboundedObjectPool#decreasePoolSize(int)} is called. If
     * sizes are the same, nothing is done.
     * 
     * @param newSize The size for the pool.
     */
    private void resizePool(int newSize) {
        if (newSize != poolSize) {
            if (newSize > poolSize) {
                increasePoolSize(newSize);
            } else if (newSize < poolSize) {
                decreasePoolSize(newSize);
            }
        }
    }

    /**
     * Increases the pool size to {@code newSize}.
     * 
     * @param newSize The pool size to increase to.
     * 
     * @throws IllegalArgumentException When {@code newSize} is smaller than the current size.
     */
    private void increasePoolSize(int newSize) {
        if (newSize < poolSize) {
            throw new IllegalArgumentException("Cannot increase pool size from " + poolSize + " to "
                    + newSize);
        }

        // For example, poolSize 4 and newSize 8 give 4 objects to create. Equal sizes create none.
        int newSpots = newSize - poolSize;

        for (int i = 0; i < newSpots; i++) {
            // push() inserts at the head, so freshly created objects are handed out before
            // previously released ones.
            pool.push(factory.create());
        }

        poolSize += newSpots;
    }

    /**
     * Decreases the pool size to {@code newSize}.
     * 
     * @param newSize The pool size to shrink to.
     * 
     * @throws IllegalArgumentException When {@code newSize} is greater than the current size; or
     *         when number of object released so far is less than the difference between pool size
     *         and {@code newSize}, which is essentially means some objects are still in use.
     */
    private void decreasePoolSize(int newSize) {
        if (newSize > poolSize) {
            throw new IllegalArgumentException("Cannot decrease pool size from " + poolSize + " to "
                    + newSize + ": requested size is large.");
        }

        // Only idle objects can be destroyed. Shrinking by more than the idle count would mean
        // destroying objects still in use.
        if (poolSize - newSize > pool.size()) {
            throw new IllegalArgumentException("Cannot decrease pool size from " + poolSize + " to "
                    + newSize + ": not enough object released.");
        }

        int extraSpots = poolSize - newSize;

        for (int i = 0; i < extraSpots; i++) {
            // Destroys from the head, which holds the most recently created objects first.
            factory.destroy(pool.pop());
        }

        poolSize -= extraSpots;
    }
}
