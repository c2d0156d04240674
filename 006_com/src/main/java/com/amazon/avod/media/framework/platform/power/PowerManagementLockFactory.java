package com.amazon.avod.media.framework.platform.power;

import javax.annotation.Nonnull;

/**
 * Creates the locks that keep the CPU, the screen or the Wi-Fi radio awake.
 */
public interface PowerManagementLockFactory {
    /**
     * A lock that holds a power resource between {@link #acquire()} and {@link #release()}.
     */
    interface PowerManagementLock {
        void acquire();

        void release();
    }

    /**
     * @param lockName The name the lock is known by.
     * @return A lock that keeps the CPU running.
     */
    PowerManagementLock newCpuWakeLock(@Nonnull String lockName);

    /**
     * @param lockName The name the lock is known by.
     * @return A lock that keeps the screen on.
     */
    PowerManagementLock newScreenWakeLock(@Nonnull String lockName);

    /**
     * @param lockName The name the lock is known by.
     * @return A lock that keeps the Wi-Fi radio in high performance mode.
     */
    PowerManagementLock newWifiLock(@Nonnull String lockName);
}
