/*
 * Hands out CPU, screen and Wi-Fi locks behind the PowerManagementLock interface, using the
 * PowerManager and WifiManager looked up once from the Context. Each factory method wraps a new
 * platform lock in an inner adapter. The adapter's acquire and release post work to the shared UI
 * handler, so the calls return at once and take effect later, in posting order, on that thread.
 * When a system service is missing, the factory returns the shared no-op lock instead of failing.
 */
package com.amazon.avod.media.framework.platform.power;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Factory for acquiring CPU, Screen and Wifi locks on Android.
 * 
 * <p>Only useful on Android platform.
 * 
 */
public class AndroidLockFactory implements PowerManagementLockFactory {

    /**
     * Mode passed to createWifiLock for every lock that newWifiLock creates.
     */
    private static final int WIFI_MODE_FULL_HIGH_PERF = 3; 

    /**
     * Single stateless lock returned whenever a system service is unavailable, so callers can
     * acquire and release without null checks.
     */
    @VisibleForTesting
    static final PowerManagementLock NOOP_POWER_LOCK = new PowerManagementLock() {
        @Override
        public void acquire() { }

        @Override
        public void release() { }
    };
    
    /** The Android system power manager. */
    private final PowerManager mPowerManager;
    
    /** The Android system wifi manager */
    private final WifiManager mWifiManager;

    /**
     * Shared by all adapters; every acquire and release runs on this handler's thread, which keeps
     * them in the order they were posted.
     */
    private final Handler mUIHandler;
    
    @Inject
    public AndroidLockFactory(@Nonnull final Context context) {
        // getSystemService may return null; the factory methods check for that rather than failing
        // here.
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mUIHandler = Handlers.getUIHandler();
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public PowerManagementLock newCpuWakeLock(@Nonnull final String lockName) {
        PowerManagementLock powerLock = null;

        if (mPowerManager == null) {
            DLog.errorf("Couldn't get reference to PowerManager - returning no-op lock");

            powerLock = NOOP_POWER_LOCK;
        } else {
            // A partial wake lock keeps the CPU running while the screen may turn off; the
            // caller's name is used unchanged as the tag.
            final PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
            powerLock = new AndroidWakeLockAdapter(wakeLock, lockName);
        }
        
        return powerLock;
    }

    @Override
    public PowerManagementLock newScreenWakeLock(@Nonnull final String lockName) {
        PowerManagementLock powerLock = null;

        if (mPowerManager == null) {
            DLog.errorf("Couldn't get reference to PowerManager - returning no-op lock");

            powerLock = NOOP_POWER_LOCK;
        } else {
            // Suffixes the tag, so lockName "Player" gives "Player_WakeOnRelease", used both for
            // the platform lock and in the adapter's log lines.
            final String surfaceTag = lockName + "_WakeOnRelease";
            // The flags keep the screen on at full brightness, turn it on when the lock is
            // acquired, and keep it lit briefly after release.
            final PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    surfaceTag);
            powerLock = new AndroidWakeLockAdapter(wakeLock, surfaceTag);
        }

        return powerLock;
    }

    @Override
    public PowerManagementLock newWifiLock(@Nonnull final String lockName) {
        PowerManagementLock powerLock = null;
        if (mWifiManager == null) {
            DLog.errorf("Couldn't get reference to WifiManager - returning no-op lock");
            powerLock = NOOP_POWER_LOCK;
        } else {
            // As with screen locks, the tag gets a suffix, so "Player" becomes
            // "Player_HighPerfMode".
            final String surfaceTag = lockName + "_HighPerfMode";
            final WifiManager.WifiLock wifiLock;
            wifiLock = mWifiManager.createWifiLock(WIFI_MODE_FULL_HIGH_PERF, surfaceTag);
            powerLock = new AndroidWifiLockAdapter(wifiLock, surfaceTag);
        }
        return powerLock;
    }

    /**
     * Adapts the Android WifiLock API to our 'more straight-forward'
     * abstraction based on locks.
     */
    private class AndroidWifiLockAdapter implements PowerManagementLock {
        private final WifiManager.WifiLock mWifiLock;
        
        private final String mName;
        
        public AndroidWifiLockAdapter(@Nonnull final WifiManager.WifiLock lock, @Nonnull final String name) {
            mWifiLock = lock;
            mName = name;
        }
        
        /**
         * Posting means the lock is not yet held when this returns; a release posted afterwards
         * still runs after it because the handler keeps order.
         */
        @Override
        public void acquire() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWifiLock) {
                        // Platform wake and Wi-Fi locks are reference-counted by default, so
                        // skipping acquire while held keeps the count at one and lets a single
                        // release free it.
                        if (!mWifiLock.isHeld()) {
                            DLog.logf("Acquiring wifi lock %s (%s)", mName, mWifiLock);
                            mWifiLock.acquire();
                        }
                    }
                }
            });
        }
        
        @Override
        public void release() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWifiLock) {
                        // Releasing only while held makes extra release calls do nothing, instead
                        // of reaching a platform lock that is not held, which the platform
                        // rejects.
                        if (mWifiLock.isHeld()) {
                            DLog.logf("Releasing wifi lock %s (%s)", mName, mWifiLock);
                            mWifiLock.release();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adapts the Android WakeLock API to our 'more straight-forward'
     * abstraction based on locks.
     */
    private class AndroidWakeLockAdapter implements PowerManagementLock {
        private final PowerManager.WakeLock mWakeLock;

        private final String mName;

        public AndroidWakeLockAdapter(@Nonnull final PowerManager.WakeLock lock, @Nonnull final String name) {
            mWakeLock = lock;
            mName = name;
        }

        /**
         * Same posting and held-check scheme as the Wi-Fi adapter, applied to a PowerManager wake
         * lock.
         */
        @Override
        public void acquire() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWakeLock) {
                        if (!mWakeLock.isHeld()) {
                            DLog.logf("Acquiring wake lock %s (%s)", mName, mWakeLock);
                            mWakeLock.acquire();
                        }
                    }
                }
            });
        }

        @Override
        public void release() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mWakeLock) {
                        if (mWakeLock.isHeld()) {
                            DLog.logf("Releasing wake lock %s (%s)", mName, mWakeLock);
                            mWakeLock.release();
                        }
                    }
                }
            });
        }
    }
}
