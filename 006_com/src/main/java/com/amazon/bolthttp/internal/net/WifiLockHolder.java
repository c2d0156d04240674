package com.amazon.bolthttp.internal.net;

import android.net.wifi.WifiManager;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages a Wi-Fi lock that keeps the radio active and prevents it from going to sleep.
 */
@ThreadSafe
public final class WifiLockHolder {

    private final Object mLock = new Object();

    private final WifiManager mWifiManager;
    private final WifiManager.WifiLock mWifiLock;

    /**
     * Number of outstanding acquisitions. The underlying lock is held while this count is above zero.
     */
    private volatile int mLockCount = 0;

    public WifiLockHolder(@Nonnull final BoltConfig config) {
        if (config == null) {
            throw new NullPointerException("config == null");
        }
        mWifiManager = config.getWifiManager();
        // Without a WifiManager, acquireLock and releaseLock do nothing.
        if (mWifiManager != null) {
            mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "BoltHttp.WifiLockHolder");
            // Counting is done by mLockCount instead of the platform lock, so one release() frees
            // the radio however many acquires came before.
            mWifiLock.setReferenceCounted(false);
        } else {
            mWifiLock = null;
        }
    }

    /**
     * Acquire the Wi-Fi lock.
     */
    public void acquireLock() {
        if (mWifiLock != null) {
            synchronized (mLock) {
                // Only the transition from zero to one acquires the platform lock.
                if (mLockCount == 0) {
                    mWifiLock.acquire();
                }
                mLockCount += 1;
            }
        }
    }

    /**
     * Release the Wi-Fi lock.
     */
    public void releaseLock() {
        if (mWifiLock!= null) {
            synchronized (mLock) {
                // The count never drops below zero; a call at zero still releases the platform
                // lock.
                if (mLockCount > 0) {
                    mLockCount -= 1;
                }
                if (mLockCount == 0) {
                    mWifiLock.release();
                }
            }
        }
    }
}
