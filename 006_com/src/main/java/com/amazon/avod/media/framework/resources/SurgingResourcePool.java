package com.amazon.avod.media.framework.resources;

import com.amazon.avod.util.DLog;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * A type of {@link ResourcePool} which monitors capacity and allocates
 * additional resources to keep up with demand.
 */
@ThreadSafe
public class SurgingResourcePool<T> implements ResourcePool<T> {

    /** Synchronizes access to the pool of free and claimed resources. */
    private final Object mPoolMutex = new Object();

    /** List of free Resources in the pool. */
    private final List<T> mFreeResources;

    /** List of claimed Resources in the pool. */
    private final List<T> mClaimedResources;

    /** Provider for individual Resources. */
    private final Provider<T> mResourceProvider;

    /** Resource pool size. */
    private final int mPoolSize;

    /**
     * Constructs a new resource pool instance.
     * @param poolSize Pool size
     * @param resourceProvider Provider which returns individual Resources.
     */
    public SurgingResourcePool(final int poolSize,  final Provider<T> resourceProvider) {
        mResourceProvider = resourceProvider;
        mFreeResources = new LinkedList<T>();
        mClaimedResources = new LinkedList<T>();
        mPoolSize = poolSize;

        DLog.devf("Creating surging resource pool with initial capacity of %d objects.", mPoolSize);

        // Every initial resource is created eagerly. With a poolSize of zero or less, nothing is
        // preallocated and every request creates a new one.
        for (int i = 0; i < mPoolSize; i++) {
            mFreeResources.add(mResourceProvider.get());
        }
    }

    @Override
    public T requestResource() {
        synchronized (mPoolMutex) {
            // Check if we can satisfy the request by making another resource.
            if (mFreeResources.isEmpty()) {
                // The pool never refuses or blocks for lack of capacity. The provider runs while
                // the mutex is held, so other callers wait for it.
                DLog.devf("All resources claimed (%s), adding another.", mClaimedResources.size());
                mFreeResources.add(mResourceProvider.get());
            }

            // Fetch a resource from the free list, add it to the claimed list, and return it.
            T requestedBuffer = mFreeResources.remove(0);
            mClaimedResources.add(requestedBuffer);
            return requestedBuffer;
        }
    }

    @Override
    public void releaseResource(final T resource) {
        synchronized (mPoolMutex) {
            // Sanity check
            if (!mClaimedResources.contains(resource)) {
                throw new IllegalStateException("Tried to release an unclaimed resource.");
            }

            // Return an element to the free element pool if we have capacity, otherwise discard it
            // (de-allocate).
            mClaimedResources.remove(resource);
            // The free list never holds more than poolSize resources; surplus ones are dropped.
            // Example: with poolSize 4 and 6 claimed, releasing all 6 keeps 4 and drops 2.
            if (mFreeResources.size() < mPoolSize) {
                mFreeResources.add(resource);
            } else {
                DLog.devf("Already have %d free resources, de-allocating one.", mPoolSize);
            }
        }
    }

    @Override
    public boolean hasFreeCapacity() {
        // There are always "free" resources in a surging pool as long as sufficient memory is
        // available.
        return true;
    }

    /**
     * Snapshot taken under the mutex; it can be out of date as soon as it is returned.
     */
    int getFreeCapacity() {
        synchronized (mPoolMutex) {
            return mFreeResources.size();
        }
    }

    int getClaimedCapacity() {
        synchronized (mPoolMutex) {
            return mClaimedResources.size();
        }
    }
}
