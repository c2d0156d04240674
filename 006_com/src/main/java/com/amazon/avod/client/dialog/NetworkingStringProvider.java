package com.amazon.avod.client.dialog;

import com.amazon.avod.R;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.google.common.annotations.VisibleForTesting;

/**
 * Provides the correct string resource based on client capability. For example, one set of strings
 * may be given to devices with Ethernet, and another to devices without Ethernet.
 */
public class NetworkingStringProvider {
    
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    
    /**
     * The holder class creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    public static NetworkingStringProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private NetworkingStringProvider() {
        // The capability config is read from DeviceCapabilityConfig's singleton once. Its
        // hasEthernet and supportsDownloading results are queried again on each getter call.
        this(DeviceCapabilityConfig.getInstance());
    }
    
    @VisibleForTesting
    NetworkingStringProvider(final DeviceCapabilityConfig deviceCapabilityConfig) {
        mDeviceCapabilityConfig = deviceCapabilityConfig;
    }
    
    /**
     * Dialog title for no Internet alerts
     * @return String resource
     */
    public int getNoInternetDialogTitle() {
        // Each getter returns a resource ID, not text; callers resolve it against their own
        // Resources.
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_dialog_title_ethernet : R.string.no_internet_dialog_title;
    }
    
    /**
     * Dialog message for no Internet alerts
     * @return String resource
     */
    public int getNoInternetDialogMessage() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_toast_ethernet : R.string.no_internet_toast;
    }
    
    /**
     * Settings button label for no Internet alerts
     * @return String resource
     */
    public int getNoInternetDialogSettingsButtonLabel() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_settings_ethernet : R.string.wifi_settings;
    }

    /**
     * End of buffer message for failed Internet connection
     * @return String resource
     */
    public int getEndOfBufferMessage() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.reached_end_of_buffer_ethernet : R.string.reached_end_of_buffer;
    }

    /**
     * Message shown when no online streams are available
     * @return String resource
     */
    public int getNoAvailableOnlineStreamsMessage() {
        // Picks the variant by download support, not Ethernet like the other getters.
        return mDeviceCapabilityConfig.supportsDownloading() ? R.string.no_available_online_streams : R.string.no_available_online_streams_nodownload;
    }

    
    private static class SingletonHolder {
        private static final NetworkingStringProvider INSTANCE = new NetworkingStringProvider();
    }
}
