package com.amazon.avod.http;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds a Wi-Fi lock while service calls are running, so the radio does not sleep in the middle
 * of a call. Calls that overlap share the lock; it is released when the last one ends.
 */
@ThreadSafe
public class ServiceCallPolicyWifiLockPlugin implements ServiceCallPolicyPlugin {

    private static final String LOCK_TAG = "AIV.ServiceCall";

    private final Object mLock = new Object();
    private WifiManager.WifiLock mWifiLock;
    private int mActiveCalls;

    /**
     * Creates the lock. Before this is called the plugin does nothing.
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        synchronized (mLock) {
            if (wifiManager != null && mWifiLock == null) {
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, LOCK_TAG);
                mWifiLock.setReferenceCounted(false);
            }
        }
    }

    @Override
    public void beforeCall() {
        synchronized (mLock) {
            if (mWifiLock == null) {
                return;
            }
            if (mActiveCalls == 0) {
                mWifiLock.acquire();
            }
            mActiveCalls++;
        }
    }

    @Override
    public void afterCall() {
        synchronized (mLock) {
            if (mWifiLock == null || mActiveCalls == 0) {
                return;
            }
            mActiveCalls--;
            if (mActiveCalls == 0) {
                mWifiLock.release();
            }
        }
    }
}
