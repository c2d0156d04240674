package com.amazon.whisperlink.android.listener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;

/**
 * "onReceive" will be called on state changes Register this receiver with ConnectivityManager.CONNECTIVITY_ACTION
 * intent. This receiver then posts a connectivity State change on a new handler
 * 
 */
public class NetworkStateChangeListener extends BroadcastReceiver {
    /**
     * Holds TYPE_DUMMY when no internet network is recorded. Otherwise it holds only TYPE_WIFI or
     * TYPE_ETHERNET, because it is set only after isNetworkConnected returns true.
     */
    private static final String TAG = "NetworkStateChangeListener";

    private int lastKnownActiveNetwork = ConnectivityManager.TYPE_DUMMY;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Starts a thread for handling network change requests (non UI-thread)
     */
    public void start() {
        // Calling start() again replaces the thread. Looper.quit drops messages still queued, so
        // connectivity changes posted to the old thread but not yet run are lost.
        if (handlerThread != null) {
            int threadid = handlerThread.getThreadId();
            handlerThread.quit();
            handlerThread.interrupt();
            Log.info(TAG, "restarting handlerThread, stopping threadid " + threadid);
        }

        handlerThread = new HandlerThread("NetworkStateChangeHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Log.info(TAG, "started handlerThread, threadid: " + handlerThread.getThreadId());
    }

    public void stop() {
        if (handlerThread != null) {
            int threadid = handlerThread.getThreadId();
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
            Log.info(TAG, "stopped handlerThread, threadid: " + threadid);
        }

        handler = null;
        Log.info(TAG, "handler is unset");
    }

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.info(TAG, "onReceive intent : " + action);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleConnectivityAction(context, intent);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            handleBluetoothStateChanges(context, intent);
        } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            handleWifiDirectStateChanges(context, intent);
        }
    }

    /**
     * Triggers appropriate event on the state of the WifiDirect hardware.
     * 
     * @param context
     * @param intent
     *            containing the state of the WifiDirect hardware.
     */
    private void handleWifiDirectStateChanges(Context context, Intent intent) {
        // A missing extra reads as disabled, and every state other than ENABLED is reported as
        // disconnected. Unlike the internet path, this calls the platform on the receiving thread
        // rather than through the handler.
        int wifiDirectStatus = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE,
                WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        if (wifiDirectStatus == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
            PlatformManager.getPlatform().onNetworkConnected("wfd");
        } else {
            PlatformManager.getPlatform().onNetworkDisconnected("wfd");
        }
    }

    /**
     * Triggers appropriate event on the state of the BT hardware.
     * 
     * @param context
     * @param intent
     *            containing the state of the BT hardware.
     */
    private void handleBluetoothStateChanges(Context context, Intent intent) {
        // A missing extra gives -1, which falls to default. Transitional states such as TURNING_ON
        // and TURNING_OFF are ignored, so only settled on/off states reach the platform.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
        case BluetoothAdapter.STATE_ON:
            PlatformManager.getPlatform().onNetworkConnected("bt");
            break;

        case BluetoothAdapter.STATE_OFF:
            PlatformManager.getPlatform().onNetworkDisconnected("bt");
            break;

        default:
            break;
        }
    }

    /**
     * Post events on Internet State changes to the handler thread (non-UI thread)
     * 
     * @param context
     *            application context
     * @param intent
     *            containing the connectivity state
     */
    private void handleConnectivityAction(Context context, Intent intent) {
        int currActiveNetwork;
        NetworkInfo currNetworkInfo = null;
        final boolean currNoConnectivity = intent
                .getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        ConnectivityManager connectivityManager = null;
        if (!currNoConnectivity) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Log.error(TAG, "No connectivity manager found on platform");
            }
        }

        // The disconnect is posted only when an internet network was recorded, so repeated
        // no-connectivity broadcasts do not repeat the event.
        if (currNoConnectivity || connectivityManager == null) {
            if (lastKnownActiveNetwork == ConnectivityManager.TYPE_ETHERNET
                    || lastKnownActiveNetwork == ConnectivityManager.TYPE_WIFI) {
                postConnectivityChange(false /* disconnected */);
            }
            lastKnownActiveNetwork = ConnectivityManager.TYPE_DUMMY;
            Log.debug(TAG, "No connectivity, returning");
            return;
        }

        // Check that the last active network is connected
        boolean isLastActiveNetworkConnected = isNetworkConnected(lastKnownActiveNetwork,
                connectivityManager);
        Log.debug(TAG, "lastActiveNetwork, " + lastKnownActiveNetwork + ", is connected? "
                + isLastActiveNetworkConnected);

        // While the recorded network stays connected nothing is posted, even if another network
        // became active. Otherwise a disconnect is always posted first, even when nothing was
        // recorded. The handler runs posts in order, so a switch from Wi-Fi to Ethernet reaches
        // the platform as disconnected, then connected.
        if (!isLastActiveNetworkConnected) {
            postConnectivityChange(false /* disconnected */);
            lastKnownActiveNetwork = ConnectivityManager.TYPE_DUMMY;

            currNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (currNetworkInfo != null) {
                Log.debug(TAG, "currActiveNetwork: " + currNetworkInfo.getType() + " "
                        + currNetworkInfo.getTypeName());
                currActiveNetwork = currNetworkInfo.getType();

                if (isNetworkConnected(currActiveNetwork, connectivityManager)) {
                    Log.debug(TAG, "currActiveNetwork: " + currNetworkInfo.getType() + " "
                            + currNetworkInfo.getTypeName() + " is connected");
                    postConnectivityChange(true /* connected */);
                    lastKnownActiveNetwork = currNetworkInfo.getType();
                }
            }
        }
    }

    /**
     * Check whether the given network is connected
     * 
     * @param activeNetwork
     *            network type given by {@link NetworkInfo#getType()}
     * @param connectivityManager
     * @return <code>true<code> if connectivity to the given network is available, <code>false<code> otherwise
     */
    private boolean isNetworkConnected(int activeNetwork, ConnectivityManager connectivityManager) {
        // Only Wi-Fi and Ethernet count as internet. Mobile, TYPE_DUMMY and any other type return
        // false without querying the manager.
        if (activeNetwork == ConnectivityManager.TYPE_WIFI
                || activeNetwork == ConnectivityManager.TYPE_ETHERNET) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(activeNetwork);
            if (networkInfo == null || !networkInfo.isConnected()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Post connectivity change to the handler thread
     * 
     * @param networkConnected
     */
    private void postConnectivityChange(final boolean networkConnected) {
        Log.debug(TAG, "Posting Connectivity Change to: " + networkConnected);
        // handler is set only by start(); it is null before start() and after stop().
        handler.post(new Runnable() {
            @Override
            public void run() {
                setConnectivity(networkConnected);
            }
        });
    }

    /**
     * Notifies the platform that the internet interface got connected or disconnected.
     * 
     * @param isConnected
     */
    private synchronized void setConnectivity(boolean isConnected) {
        Log.debug(TAG, "trigger network connected/disconnected event to connectivity : "
                + isConnected);
        if (isConnected) {
            PlatformManager.getPlatform().onNetworkConnected("inet");
        } else {
            PlatformManager.getPlatform().onNetworkDisconnected("inet");
        }
    }
}
