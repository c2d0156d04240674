package com.amazon.avod.media.framework.storage;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provider of generic ReadWriteLocks which are used to coordinate access to a file across different
 * clients attempting to access (read or write) that file.
 * 
 */
public class FileLockManager {

    /**
     * Locks are cached for at most 50 file paths; beyond that, older entries are evicted.
     */
    private static final int MAX_CAPACITY = 50;

    /**
     * The locks are reentrant, so a thread holding the write lock can also take the read lock.
     */
    private LoadingCache<String, ReadWriteLock> mLockCache = CacheBuilder.newBuilder()
            .maximumSize(MAX_CAPACITY).build(
                    new CacheLoader<String, ReadWriteLock>() {
                @Override
                public ReadWriteLock load(final String key) {
                    return new ReentrantReadWriteLock();
                }
            });

    /**
     * Retrieve lock for reading the given file, creating a new one if none is cached.
     */
    public Lock getReadLock(final String filePath) {
        // Runs any pending cache maintenance, such as evictions, before the lookup.
        mLockCache.cleanUp();
        // The lock is created on first request, and concurrent callers for one path share that
        // instance while it stays cached. After eviction the path maps to a new lock, so only
        // holders of the same instance exclude each other.
        return mLockCache.getUnchecked(filePath).readLock();
    }

    /**
     * Retrieve lock for writing to the given file, creating a new one if none is cached.
     */
    public Lock getWriteLock(final String filePath) {
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).writeLock();
    }


}
