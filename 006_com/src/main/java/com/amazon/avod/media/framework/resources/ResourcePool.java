package com.amazon.avod.media.framework.resources;

import javax.annotation.Nonnull;

/**
 * A pool of reusable resources, such as download buffers. Each resource requested is released back
 * to the pool when its user is done with it.
 *
 * @param <T> The resource type.
 */
public interface ResourcePool<T> {
    /**
     * @return A resource for the caller's exclusive use until it is released.
     */
    @Nonnull
    T requestResource();

    /**
     * Returns a resource obtained from {@link #requestResource()} to the pool.
     */
    void releaseResource(@Nonnull T resource);

    /**
     * @return true if a request can be served right away.
     */
    boolean hasFreeCapacity();
}
