package com.amazon.avod.connectivity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * The NetworkConnectionManager handles network change notifications. It processes the low level Android ConnectivityAction messages
 * and performs transformations of the network info for convenience. It also exposes all real-time network information to callers.
 * Callers can request the cached value of the network information, or directly listen for real-time network changes.
 */
public class NetworkConnectionManager implements DataConnection
{
    /**
     * Starting value before initialize() and the value used whenever the system reports no active
     * network, so the getters never return null.
     */
    private static final DetailedNetworkInfo DEFAULT_NETWORK_INFO = new DetailedNetworkInfo(NetworkType.NONE, NetworkState.NO_ACCESS);

    private final Object mListenersLock = new Object();
    private final Object mNetworkStateLock = new Object();

    @GuardedBy("mListenersLock") private final Set<ConnectionChangeListener> mListeners = new HashSet<ConnectionChangeListener>();

    /*
     * The reference to the Application context. This is set in initialize(). Because it belongs
     * to the Application there is no chance for this leaking the context.
     */
    private Context mContext;

    private Handler mHandler;

    private ConnectivityChangeReceiver mReceiver;

    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;

    /**
     * Volatile so the getters can read the latest info without taking mNetworkStateLock; it is
     * written only while that lock is held.
     */
    private volatile DetailedNetworkInfo mCurrentNetworkInfo = DEFAULT_NETWORK_INFO;

    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    /** Use {@link #getInstance()} instead to get an instance of {@link NetworkConnectionManager}. */
    NetworkConnectionManager()
    {
    }

    public static NetworkConnectionManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Meant to be called during {@link Application#onCreate()}. Loads the initial network information.
     */
    public void initialize(@Nonnull final Application application)
    {
        if (application == null)
        {
            throw new NullPointerException("application == null");
        }

        // Only the first call gets past this check; any later call, including a concurrent one,
        // throws instead of registering a second receiver.
        if (!mIsInitialized.compareAndSet(false, true))
        {
            throw new IllegalStateException("already initialized");
        }

        mContext = application.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Listener callbacks are posted to the main looper, so listeners always run on the main
        // thread, whichever thread saw the change.
        mHandler = new Handler(Looper.getMainLooper());

        mReceiver = new ConnectivityChangeReceiver();
        // Registered before the first refresh, so a change that arrives after the initial read
        // still triggers another refresh.
        mReceiver.register(application);

        refreshNetworkInfo();
    }

    /**
     * Refreshes the cached network information. This will reload the latest info from the system and share it with the registered listeners.
     */
    public void refreshNetworkInfo()
    {
        if (!mIsInitialized.get())
        {
            throw new IllegalStateException("class not initialized yet");
        }

        synchronized (mNetworkStateLock)
        {
            final NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            final DetailedNetworkInfo newNetworkInfo;
            if (activeNetworkInfo == null)
            {
                newNetworkInfo = DEFAULT_NETWORK_INFO;
            }
            else
            {
                newNetworkInfo = DetailedNetworkInfo.createFromNetworkInfo(activeNetworkInfo);
            }

            // The cached info is replaced and listeners notified only when equalsIgnoreState
            // reports a difference; otherwise the current value is kept, including any state set
            // through setLimitedState.
            if (!mCurrentNetworkInfo.equalsIgnoreState(newNetworkInfo))
            {
                final DetailedNetworkInfo oldNetworkInfo = mCurrentNetworkInfo;
                mCurrentNetworkInfo = newNetworkInfo;

                notifyListeners(oldNetworkInfo, mCurrentNetworkInfo);
            }
        }
    }

    /**
     * If the network is currently OPEN/FULL_ACCESS, then the limited state can be forced. If the network is currently LIMITED_ACCESS, then it
     * is "removed" from the connection state. This may not be something that regular callers will want to do, since it is usually decided by the
     * Android code when a captive portal event happens.
     */
    public void setLimitedState(final boolean isLimitedState)
    {
        // Shares mNetworkStateLock with refreshNetworkInfo, so this read-modify-write of
        // mCurrentNetworkInfo cannot interleave with a refresh.
        synchronized (mNetworkStateLock)
        {
            DetailedNetworkInfo newNetworkInfo = null;

            // Only full-to-limited and limited-to-full transitions happen. Any other current
            // state, such as no access, is left unchanged and produces no notification.
            if (isLimitedState && mCurrentNetworkInfo.hasFullNetworkAccess())
            {
                newNetworkInfo =
                        new DetailedNetworkInfo(mCurrentNetworkInfo.getNetworkType(), NetworkState.LIMITED_ACCESS,
                                mCurrentNetworkInfo.getExtraInfo());
            }
            else if (!isLimitedState && mCurrentNetworkInfo.hasLimitedNetworkAccess())
            {
                newNetworkInfo =
                        new DetailedNetworkInfo(mCurrentNetworkInfo.getNetworkType(), NetworkState.FULL_ACCESS, mCurrentNetworkInfo
                                .getExtraInfo());
            }

            if (newNetworkInfo != null)
            {
                final DetailedNetworkInfo oldNetworkInfo = mCurrentNetworkInfo;
                mCurrentNetworkInfo = newNetworkInfo;

                notifyListeners(oldNetworkInfo, mCurrentNetworkInfo);
            }
        }
    }

    /**
     * Changes the limited state only if the network info matches what we expect. This is a check-then-act operation that is atomic.
     * @return boolean Returns true if the appropriate state was set. False otherwise.
     */
    public boolean setLimitedStateIfSameNetwork(final boolean isLimitedState, @Nonnull final DetailedNetworkInfo intendedNetworkInfo)
    {
        boolean didSetValue;
        synchronized (mNetworkStateLock)
        {
            // The check and the change happen under one lock. Java monitors are reentrant, so
            // setLimitedState can take the same lock again. The result is true even when
            // setLimitedState changes nothing.
            if (mCurrentNetworkInfo.equalsIgnoreState(intendedNetworkInfo))
            {
                setLimitedState(isLimitedState);
                didSetValue = true;
            }
            else
            {
                didSetValue = false;
            }
        }

        return didSetValue;
    }

    /**
     * Returns the detailed network info such as network type and network state.
     */
    @Nonnull
    public DetailedNetworkInfo getNetworkInfo()
    {
        return mCurrentNetworkInfo;
    }

    /**
     * Get the {@link NetworkType} Note: this call may be more performant than calling getNetworkInfo directly since the network info object
     * wraps a {@link NetworkInfo} object.
     */
    @Nonnull
    public NetworkType getNetworkType()
    {
        return mCurrentNetworkInfo.getNetworkType();
    }

    /**
     * Get the {@link NetworkState} Note: this call may be more performant than calling getNetworkInfo directly since the network info object
     * wraps a {@link NetworkInfo} object.
     */
    @Nonnull
    public NetworkState getNetworkState()
    {
        return mCurrentNetworkInfo.getNetworkState();
    }

    @Override
    public boolean hasDataConnection()
    {
        // Limited access counts as having no data connection.
        return mCurrentNetworkInfo.hasFullNetworkAccess();
    }

    @Deprecated
    @Override
    public boolean hasWANConnection()
    {
        return mCurrentNetworkInfo.hasWanConnection() && mCurrentNetworkInfo.hasFullNetworkAccess();
    }

    @Deprecated
    @Override
    public boolean hasWifiConnection()
    {
        return mCurrentNetworkInfo.hasWifiConnection() && mCurrentNetworkInfo.hasFullNetworkAccess();
    }

    @Deprecated
    @Override
    public boolean hasEthernetConnection()
    {
        return mCurrentNetworkInfo.hasEthernetConnection() && mCurrentNetworkInfo.hasFullNetworkAccess();
    }

    /**
     * Estimates the signal strength of the current wifi connection.
     * If no WIFI connection exists, the returned value is -1.
     */
    @Override
    public int getSignalStrength()
    {
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        if (wifiInfo == null)
        {
            return -1;
        }

        // calculateSignalLevel buckets the RSSI into levels 0 to 4 for 5 levels, matching
        // MAX_NUM_WIFI_BARS. -1 is returned only when getConnectionInfo() gives null.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), MAX_NUM_WIFI_BARS);
    }

    @Deprecated
    @Override
    public boolean isBackgroundSyncEnabled()
    {
        return mConnectivityManager.getBackgroundDataSetting();
    }

    public void registerListener(@Nonnull final ConnectionChangeListener connectionChangeListener)
    {
        if (connectionChangeListener == null)
        {
            throw new NullPointerException("listener == null");
        }

        synchronized (mListenersLock)
        {
            mListeners.add(connectionChangeListener);
        }
    }

    public void unregisterListener(@Nonnull final ConnectionChangeListener connectionChangeListener)
    {
        if (connectionChangeListener == null)
        {
            throw new NullPointerException("listener == null");
        }

        synchronized (mListenersLock)
        {
            mListeners.remove(connectionChangeListener);
        }
    }

    private void notifyListeners(final DetailedNetworkInfo oldInfo, final DetailedNetworkInfo newInfo)
    {
        DLog.logf("Network Change: %s --> %s", oldInfo, newInfo);

        // Posting defers the callbacks until after mNetworkStateLock is released. Each post
        // carries the old and new pair captured at change time, and posts run in order on the main
        // thread.
        mHandler.post(new NotifyListenersRunnable(oldInfo, newInfo));
    }

    private void notifyListenersFromMainThread(final DetailedNetworkInfo oldInfo, final DetailedNetworkInfo newInfo)
    {
        // Listeners run while mListenersLock is held, so register and unregister calls from other
        // threads wait until the loop ends. A listener must not register or unregister from inside
        // onConnectionChange, because that would change the set during iteration.
        synchronized (mListenersLock)
        {
            for (final ConnectionChangeListener listener : mListeners)
            {
                listener.onConnectionChange(oldInfo, newInfo);
            }
        }
    }

    /**
     * The instance is created on the first getInstance() call, and class initialization makes that
     * creation thread-safe.
     */
    private static class SingletonHolder
    {
        private static final NetworkConnectionManager INSTANCE = new NetworkConnectionManager();
    }

    private class ConnectivityChangeReceiver extends BroadcastReceiver
    {
        public void register(final Application application)
        {
            application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                DLog.log("Received CONNECTIVITY_ACTION intent. Refreshing network info.");
                // Registered without a Handler, so onReceive and this refresh run on the main
                // thread.
                refreshNetworkInfo();
            }
        }
    }

    private class NotifyListenersRunnable implements Runnable
    {
        private final DetailedNetworkInfo mFrom;
        private final DetailedNetworkInfo mTo;

        private NotifyListenersRunnable(final DetailedNetworkInfo from, final DetailedNetworkInfo to)
        {
            mFrom = from;
            mTo = to;
        }

        @Override
        public void run()
        {
            notifyListenersFromMainThread(mFrom, mTo);
        }
    }

    /** This defines the number of bars a signal strength call should return for wifi connections. See {@link #getSignalStrength()} */
    public static final int MAX_NUM_WIFI_BARS = 5;
}
