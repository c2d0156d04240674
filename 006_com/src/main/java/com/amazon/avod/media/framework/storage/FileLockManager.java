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
     * The locks are reentrant, so a thread holding the write lock can also take the read lock.
     * Locks are held weakly, so a path's entry goes only once no caller holds its lock or a view of it.
     */
    private LoadingCache<String, ReadWriteLock> mLockCache = CacheBuilder.newBuilder()
            .weakValues().build(
                    new CacheLoader<String, ReadWriteLock>() {
                @Override
                public ReadWriteLock load(final String key) {
                    return new HeldReadWriteLock();
                }
            });

    /**
     * Retrieve lock for reading the given file, creating a new one if none is cached.
     */
    public Lock getReadLock(final String filePath) {
        // Runs any pending cache maintenance, such as evictions, before the lookup.
        mLockCache.cleanUp();
        // The lock is created on first request, and every caller for one path shares that
        // instance while anyone still holds it or one of its views.
        return mLockCache.getUnchecked(filePath).readLock();
    }

    /**
     * Retrieve lock for writing to the given file, creating a new one if none is cached.
     */
    public Lock getWriteLock(final String filePath) {
        mLockCache.cleanUp();
        return mLockCache.getUnchecked(filePath).writeLock();
    }

    /**
     * A lock whose read and write views refer back to it. The views of a plain ReentrantReadWriteLock
     * refer only to its inner state, so a weakly held lock could go while a caller still held a view.
     */
    private static final class HeldReadWriteLock extends ReentrantReadWriteLock {
        private final ReadLock mReadLock = new ReadLock(this) {
            private final ReadWriteLock mOwner = HeldReadWriteLock.this;
        };
        private final WriteLock mWriteLock = new WriteLock(this) {
            private final ReadWriteLock mOwner = HeldReadWriteLock.this;
        };

        @Override
        public ReadLock readLock() {
            return mReadLock;
        }

        @Override
        public WriteLock writeLock() {
            return mWriteLock;
        }
    }

}
