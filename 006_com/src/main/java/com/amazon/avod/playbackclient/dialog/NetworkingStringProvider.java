package com.amazon.avod.playbackclient.dialog;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.playbackclient.R;
import com.google.common.annotations.VisibleForTesting;

/**
 * Provides appropriate strings for offline, no internet AlertDialog messages and toasts.
 */
public class NetworkingStringProvider {

    /**
     * Chooses between the ethernet and default strings, and between the download and nodownload
     * strings.
     */
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    
    /**
     * Gets the instance of the NetworkingStringProvider.
     *
     * @return Instance
     */
    public static NetworkingStringProvider getInstance() {
        // Holder idiom. The instance is built on the first call, and JVM class initialization
        // makes that happen once even across threads.
        return SingletonHolder.INSTANCE;
    }
    
    private NetworkingStringProvider() {
        this(DeviceCapabilityConfig.getInstance());
    }
    
    @VisibleForTesting
    NetworkingStringProvider(final DeviceCapabilityConfig deviceCapabilityConfig) {
        mDeviceCapabilityConfig = deviceCapabilityConfig;
    }    

    /**
     * Return most appropriate title text for No Internet alertDialog display.
     *
     * @return Title text string id.
     */
    public int getNoInternetDialogTitle() {
        // Devices with ethernet get the ethernet wording here and in the getters below. All others
        // get the default wording.
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_dialog_title_ethernet
                : R.string.no_internet_dialog_title;
    }
    
    /**
     * Return most appropriate body-text for No Internet alertDialog display.
     *
     * @return Body text string id.
     */
    public int getNoInternetDialogMessage() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_toast_ethernet : R.string.no_internet_toast;
    }
    
    /**
     * Return most appropriate button label text for No Internet alertDialog display.
     *
     * @return settings button label text string id.
     */
    public int getNoInternetDialogSettingsButtonLabel() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.no_internet_settings_ethernet : R.string.wifi_settings;
    }
    
    /**
     * Get most appropriate string to display when buffering stops due to network unavailability.
     *
     * @return String id.
     */
    public int getEndOfBufferMessage() {
        return mDeviceCapabilityConfig.hasEthernet() ? R.string.reached_end_of_buffer_ethernet : R.string.reached_end_of_buffer;
    }
    
    /**
     * Select the appropriate message for when no available online streams are found, depending on
     * whether the device supports downloading.
     * @return string id
     */
    public int getNoAvailableOnlineStreamsMessage() {
        return mDeviceCapabilityConfig.supportsDownloading() ? R.string.no_available_online_streams :
            R.string.no_available_online_streams_nodownload;
    }
    
    /**
     * Initialized only when getInstance first touches it.
     */
    private static class SingletonHolder {
        private static final NetworkingStringProvider INSTANCE = new NetworkingStringProvider();
    }
}
