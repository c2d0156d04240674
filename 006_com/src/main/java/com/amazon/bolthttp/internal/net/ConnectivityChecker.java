package com.amazon.bolthttp.internal.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.ConnectivityTimeoutException;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.util.TimeUtils;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Determines whether a network connection is available. If necessary, waits for the connection to be established,
 * up to a configured timeout duration.
 */
@ThreadSafe
public final class ConnectivityChecker {

    /**
     * Wait after each refresh is min(100 + failedChecks * 100, 500) ms: 100 ms after a connected
     * check, 300 ms after two failures, 500 ms from four failures on.
     */
    private static final long MIN_REFRESH_MILLIS = 100;
    private static final long INCREMENT_INTERVAL_MILLIS = 100;
    private static final long MAX_REFRESH_MILLIS = 500;

    private final Object mLock = new Object();

    private final ConnectivityManager mConnectivityManager;
    private final Logger mLogger;

    /**
     * Volatile because the wait loop reads mCurrentState outside mLock.
     */
    private volatile NetworkInfo.State mCurrentState = NetworkInfo.State.UNKNOWN;
    private volatile int mNumFailedChecks = 0;
    private volatile long mNextCheckTimestamp = 0;

    public ConnectivityChecker(@Nonnull final BoltConfig config, @Nonnull final Logger logger) {
        if (config == null) {
            throw new NullPointerException("config == null");
        }
        if (logger == null) {
            throw new NullPointerException("logger == null");
        }
        mConnectivityManager = config.getConnectivityManager();
        mLogger = logger;
    }

    /**
     * Waits until the network is available.
     *
     * @param timeoutMillis timeout duration
     * @throws InterruptedException,           if client thread is interrupted
     * @throws ConnectivityTimeoutException,   if connectivity timeout occurs
     */
    public void waitUntilConnected(@Nonnegative final long timeoutMillis)
            throws InterruptedException, ConnectivityTimeoutException {
        // Implementation notes:
        // - A null ConnectivityManager disables timeout checking.
        // - This routine checks for a timeout once before blocking, then again any time it wakes up.

        if (mConnectivityManager != null) {
            final long startTimeMillis = TimeUtils.getTimeMillis();
            long currTimeMillis = startTimeMillis;
            // Zero makes the first pass check the state at once.
            long nextUpdateMillis = 0;
            do {

                // Stop blocking once the timeout duration has elapsed.

                if (startTimeMillis + timeoutMillis < currTimeMillis) {
                    throw new ConnectivityTimeoutException(
                        String.format("Connectivity timeout occurred after %sms", timeoutMillis));
                }

                // Sleep until the state needs to be refreshed.

                TimeUtils.sleep(nextUpdateMillis);

                // Check if the state needs to be refreshed.

                currTimeMillis = TimeUtils.getTimeMillis();
                // Shared by all waiting threads: only the first caller past the due time
                // refreshes, the others get the remaining wait and read the cached state.
                nextUpdateMillis = checkIfRefreshNeeded(currTimeMillis);
            } while (mCurrentState != NetworkInfo.State.CONNECTED);
        }
    }

    /**
     * Determines if the cached connectivity state needs to be refreshed. This routine returns a non-zero value if
     * an update is not required yet, which represents the amount of time to wait until another check is done.
     *
     * @param currTimeMillis current timestamp
     * @return wait duration, if an update is not already required
     */
    private long checkIfRefreshNeeded(final long currTimeMillis) {
        synchronized (mLock) {
            if (mNextCheckTimestamp <= currTimeMillis) {
                refreshNetworkState();
                if (mCurrentState == NetworkInfo.State.CONNECTED) {
                    // Any connected result resets the back-off to its minimum.
                    mNumFailedChecks = 0;
                } else {
                    mNumFailedChecks += 1;
                }

                // Schedule the next refresh attempt using a linearly increasing back-off interval.

                final long backOffInterval = (mNumFailedChecks * INCREMENT_INTERVAL_MILLIS);
                final long backOffMillis = Math.min(MIN_REFRESH_MILLIS + backOffInterval, MAX_REFRESH_MILLIS);
                mNextCheckTimestamp = currTimeMillis + backOffMillis;
            }
            return Math.max(mNextCheckTimestamp - currTimeMillis, 0);
        }
    }

    /**
     * Updates the current state of the network connection. This routine is designed to be invoked only from a
     * synchronized method. It also logs whenever the connectivity state changes.
     */
    private void refreshNetworkState() {
        // No active network is treated as UNKNOWN, which counts as not connected.
        final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        final NetworkInfo.State networkState;
        if (networkInfo != null) {
            networkState = networkInfo.getState();
        } else {
            networkState = NetworkInfo.State.UNKNOWN;
        }

        // Note: networkState can be CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING, SUSPENDED, UNKNOWN

        if (networkState != mCurrentState) {
            mLogger.log(Logger.Type.INFO, "ConnectivityChecker: Network state changed: %s --> %s", mCurrentState,
                    networkState);
        }
        // Caller must hold mLock; the write is volatile so the unlocked loop check sees it.
        mCurrentState = networkState;
    }
}
