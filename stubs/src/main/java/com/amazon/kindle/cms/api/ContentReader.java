/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * Reads the entries of a list kept by the service, one at a time.
 *
 * @param <T> the entry type.
 */
public abstract class ContentReader<T> {
    /**
     * Called once for each entry.
     */
    protected abstract void processItem(T item);
}
