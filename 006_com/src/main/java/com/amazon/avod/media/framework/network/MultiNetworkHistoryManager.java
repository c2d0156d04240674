/*
 * Maps the device's active connection to a network key, then reads or writes a stored bandwidth
 * value under that key. Both public methods first derive the key with getCurrentNetworkName and
 * then delegate to NetworkHistoryPersistence, which owns all database access. All Ethernet
 * connections share the single key "ethernet", while Wi-Fi connections get one key per SSID and
 * access point. Any other connection type, or a missing system service, yields no key, so reads
 * return null and writes are dropped with a warning.
 */
package com.amazon.avod.media.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manager for getting and setting {@link NetworkHistory}. Values are fetched according to the
 * currently active network, such as Ethernet or Wifi SSID/BSSID. These values are persisted
 * locally, organized as one {@link NetworkHistory} per network.
 */
@Singleton
public class MultiNetworkHistoryManager implements NetworkHistoryManager {
    /**
     * Local representation of the Ethernet connectivity type.
     */
    private static final int TYPE_ETHERNET = 9;
    private static final String ETHERNET_NAME = "ethernet";

    private final NetworkHistoryPersistence mPersistence;
    private final ConnectivityManager mConnectivityManager;
    private final WifiManager mWifiManager;

    @Inject
    public MultiNetworkHistoryManager(final Context context) {
        // getSystemService can return null for either service; getCurrentNetworkName checks both
        // before using them, so construction still succeeds.
        this(new NetworkHistoryPersistence(context),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE));
    }

    @VisibleForTesting
    MultiNetworkHistoryManager(final NetworkHistoryPersistence persistence,
            final ConnectivityManager connectivityManager,
            final WifiManager wifiManager) {
        mPersistence = persistence;
        mConnectivityManager = connectivityManager;
        mWifiManager = wifiManager;
    }

    @Override
    public @Nullable NetworkHistory getCurrentNetworkHistory() {
        final String networkName = getCurrentNetworkName();
        final NetworkHistory history;
        if (networkName != null) {
            // Still null when no row is stored for this key or the database read fails.
            history = mPersistence.getNetworkHistory(networkName);
        } else {
            DLog.log("There is currently no active network, so NetworkHistory cannot be loaded.");
            history = null;
        }

        return history;
    }

    @Override
    public void setHistoricalAverageBandwidth(int bandwidthBps) {
        final String networkName = getCurrentNetworkName();
        if (!Strings.isNullOrEmpty(networkName)) {
            // The given value is stored as is and replaces any earlier value for this network; no
            // averaging happens here.
            final NetworkHistory networkHistory = new NetworkHistory(networkName, bandwidthBps);
            this.mPersistence.putNetworkHistory(networkHistory);
        } else {
            DLog.warn("There is currently no active network, so NetworkHistory can not be saved.");
        }
    }

    /**
     * Returns null unless the active network is Ethernet, or Wi-Fi with a WifiManager and
     * connection info available.
     */
    private String getCurrentNetworkName() {
        if (mConnectivityManager == null) {
            return null;
        }

        final NetworkInfo currentNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (currentNetwork == null) {
            return null;
        }

        final int networkType = currentNetwork.getType();
        // Checked before Wi-Fi, so Ethernet never needs the WifiManager.
        if (networkType == TYPE_ETHERNET) {
            return ETHERNET_NAME;
        } else if ((networkType != ConnectivityManager.TYPE_WIFI) || (mWifiManager == null)) {
            return null;
        }

        final WifiInfo currentWifi = mWifiManager.getConnectionInfo();
        if (currentWifi == null) {
            return null;
        }

        // The name will be "SSID#BSSID", where BSSID is the MAC address of the access point,
        // so access points sharing an SSID are told apart.
        return String.format("%s#%s", currentWifi.getSSID(), currentWifi.getBSSID());
    }
}
