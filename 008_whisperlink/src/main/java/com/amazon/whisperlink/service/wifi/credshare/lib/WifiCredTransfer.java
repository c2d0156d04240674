package com.amazon.whisperlink.service.wifi.credshare.lib;

import android.content.Context;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * Device discovery and Wi-Fi credential exchange. Events are reported through the
 * WifiCredStateListener passed to initialize.
 */
public interface WifiCredTransfer {

    /**
     * Callbacks for devices found or removed, per-explorer discovery and find completion, explorer
     * availability changes, incoming credential requests, and Wi-Fi on/off changes.
     */
    public interface WifiCredStateListener {
        void deviceFound(Device device);

        void deviceRemoved(Device device);

        void discoveryComplete(String explorerId);

        void explorerAvailabilityChanged(String explorerId, boolean available);

        void findComplete(String explorerId);

        void incomingWifiCredRequest(Device device);

        void wifiStateChange(boolean enabled);
    }

    void acceptWifiCredRequest(Device device);

    void cancelFind() throws WifiCredTransferException;

    void cancelRequestCredential(Device device);

    void denyAllRequests(Device device);

    void denyWifiCredRequest(Device device);

    void findWifiCredEnabledDevices() throws WifiCredTransferException;

    List<Device> getWifiCredRequests() throws WifiCredTransferException;

    void initialize(Context context, WifiCredStateListener wifiCredStateListener, List<String> explorers);

    boolean isMagicSharingEnabled();

    void makeDiscoverable() throws WifiCredTransferException;

    List<WifiCredSharingUtility.AddWifiNetworkResult> requestCredentials(Device device, boolean enable) throws WifiCredTransferException;

    void setMagicSharingEnabled(boolean enabled);

    void start() throws WifiCredTransferException;

    void stop();

    void transferCredentials(Device device, List<String> ssids) throws WifiCredTransferException;
}
