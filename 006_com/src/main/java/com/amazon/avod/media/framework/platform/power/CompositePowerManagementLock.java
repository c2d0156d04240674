package com.amazon.avod.media.framework.platform.power;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * A lock made of several locks: acquiring it acquires each of them in order, and releasing it
 * releases them in reverse order.
 */
public class CompositePowerManagementLock implements PowerManagementLockFactory.PowerManagementLock {
    private final ImmutableList<PowerManagementLockFactory.PowerManagementLock> mLocks;

    public CompositePowerManagementLock(@Nonnull final PowerManagementLockFactory.PowerManagementLock... locks) {
        Preconditions.checkNotNull(locks, "locks");
        mLocks = ImmutableList.copyOf(locks);
    }

    @Override
    public void acquire() {
        for (final PowerManagementLockFactory.PowerManagementLock lock : mLocks) {
            lock.acquire();
        }
    }

    @Override
    public void release() {
        for (final PowerManagementLockFactory.PowerManagementLock lock : mLocks.reverse()) {
            lock.release();
        }
    }
}
