/*
 * Records, for each remote device key, the elapsed-realtime instant until which a pullback against
 * that device counts as active; the window length comes from SecondScreenConfig. One lazily
 * created instance is shared through getInstance, and every map access synchronizes on the map
 * itself. Keys are held weakly, so an entry can vanish once its key is no longer referenced
 * elsewhere.
 */
package com.amazon.avod.secondscreen;

import android.os.SystemClock;

import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps track of pullbacks initiated against remote devices.
 */
@ThreadSafe
public class PullbackRegistry {

    private final SecondScreenConfig mSecondScreenConfig;

    @GuardedBy("mPullbackDevices")
    private final WeakHashMap<RemoteDeviceKey, Long> mPullbackDevices;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization publishes it to all threads.
     */
    private static class SingletonHolder {
        private static final PullbackRegistry INSTANCE = new PullbackRegistry(SecondScreenConfig.getInstance());
    }

    /**
     * Get the singleton instance of the PullbackRegistry.
     */
    public final static PullbackRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    PullbackRegistry(@Nonnull final SecondScreenConfig secondScreenConfig) {
        mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
        mPullbackDevices = new WeakHashMap<RemoteDeviceKey, Long>();
    }

    /**
     * Registers a pullback device.
     */
    public void registerPullbackDevice(@Nonnull final RemoteDeviceKey remoteDeviceKey) {
        Preconditions.checkNotNull(remoteDeviceKey);

        synchronized (mPullbackDevices) {
            // elapsedRealtime is monotonic, so wall-clock changes do not shift the expiry.
            // Registering a device again replaces its earlier expiry. Example: a 30000 ms window
            // registered at 100000 stores 130000.
            final long expiryTime = SystemClock.elapsedRealtime() + mSecondScreenConfig.getPullbackExpiryDurationMillis();
            mPullbackDevices.put(remoteDeviceKey, expiryTime);
        }
    }

    /**
     * Checks if the given device is a pullback device whose registration has not yet expired.
     */
    public boolean isPullbackDevice(@Nonnull final RemoteDeviceKey remoteDeviceKey) {
        Preconditions.checkNotNull(remoteDeviceKey);
        boolean isPullbackDevice = false;
        synchronized (mPullbackDevices) {
            // Expired entries are not removed here; they just report false. Example: at exactly
            // 130000 against a stored 130000, the strict comparison gives false.
            if (mPullbackDevices.containsKey(remoteDeviceKey)) {
                final long currentTime = SystemClock.elapsedRealtime();
                final long expiryTime = mPullbackDevices.get(remoteDeviceKey);
                isPullbackDevice = currentTime < expiryTime;
            }
        }

        return isPullbackDevice;
    }

    /**
     * Removes all entries from this registry.
     **/
    public void clear() {
        synchronized (mPullbackDevices) {
            mPullbackDevices.clear();
        }
    }
}
