package com.amazon.avod.media.framework.storage;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;

import org.junit.After;
import org.junit.Test;

/** The file locks that keep a reader and a writer of one path apart. */
public class FileLockManagerTest {
    private final FileLockManager mManager = new FileLockManager();
    private final ExecutorService mOtherThread = Executors.newSingleThreadExecutor();

    @After
    public void shutDownThread() {
        mOtherThread.shutdownNow();
    }

    @Test
    public void aHeldWriteLockKeepsOutAReaderAfterManyOtherPathsWereLocked() throws Exception {
        final Lock writeLock = mManager.getWriteLock("content/a");
        writeLock.lock();
        try {
            for (int i = 0; i < 200; i++) {
                final Lock other = mManager.getReadLock("content/" + i);
                other.lock();
                other.unlock();
            }
            System.gc();

            assertFalse(mOtherThread.submit(() -> mManager.getReadLock("content/a").tryLock()).get());
        } finally {
            writeLock.unlock();
        }
    }
}
