package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

/**
 * Server-driven flags for the device's playback capabilities and for the options the app offers.
 * Each getter reads the current value on every call, and nothing is cached in this class.
 */
public class DeviceCapabilityConfig extends ConfigBase {
    /**
     * Created eagerly when the class initializes, so the constructor runs on first access to any
     * static member.
     */
    private static final DeviceCapabilityConfig INSTANCE = new DeviceCapabilityConfig();

    /** Whether the device can play HD natively */
    private final ConfigurationValue<Boolean> mCanPlayHD;

    /** Whether the device can play 1080P HD natively */
    private final ConfigurationValue<Boolean> mCanPlay1080pHD;

    /** Whether the device can play Ultra HD natively */
    private final ConfigurationValue<Boolean> mCanPlayUltraHD;
    
    /** Whether the device supports DOLBY 5.1 mode */
    private final ConfigurationValue<Boolean> mSupportsDolby5dot1;

    /** Whether the device supports closed captions */
    private final ConfigurationValue<Boolean> mSupportsSubtitles;

    /** Whether we can show WAN streaming quality options in the Settings view */
    private final ConfigurationValue<Boolean> mSupportsWANStreamingQualityInSettings;

    /** Whether we can show the HD download quality option in the Settings view */
    private final ConfigurationValue<Boolean> mSupportsHDDownloadQualityInSettings;

    /** Whether we can show the SD download quality option in the Settings view */
    private final ConfigurationValue<Boolean> mSupportsSDDownloadQualityInSettings;

    /** Whether to support streaming over WAN */
    private final ConfigurationValue<Boolean> mSupportsWANStreaming;

    /** Whether to support downloading over WAN */
    private final ConfigurationValue<Boolean> mSupportsWANDownloading;

    /** Whether or not downloading is enabled. */
    private final ConfigurationValue<Boolean> mSupportsDownloading;
    
    /** Whether the device has Ethernet. */
    private final ConfigurationValue<Boolean> mHasEthernet;

    /** Whether or not the EAC Prime HD badges should be used */
    private final ConfigurationValue<Boolean> mShouldUseEACPrimeHDBadge;

    /**
     * Returns a singleton instance of the config.
     *
     * @return Instance of {@link DeviceCapabilityConfig}.
     */
    public static final DeviceCapabilityConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private so tests can build their own instances. Other code goes through getInstance.
     */
    @VisibleForTesting
    DeviceCapabilityConfig() {
        super("com.amazon.avod.config.DeviceCapabilityConfig");

        // Playback and network capabilities default to false. Captions, the settings quality
        // options and downloading default to true.
        mCanPlayHD = newBooleanConfigValue("canPlayHD", false, ConfigType.SERVER);
        mCanPlay1080pHD = newBooleanConfigValue("canPlay1080pHD", false, ConfigType.SERVER);
        mCanPlayUltraHD = newBooleanConfigValue("canPlayUltraHD", false, ConfigType.SERVER);
        mSupportsDolby5dot1 = newBooleanConfigValue("supportsDolby5dot1", false, ConfigType.SERVER);
        // The server key is "supportsClosedCaptions" although the getter is supportsSubtitles. The
        // key must stay as it is to keep reading the same value.
        mSupportsSubtitles = newBooleanConfigValue("supportsClosedCaptions", true, ConfigType.SERVER);
        // These three server keys differ from their field names. Renaming a field is fine, but the
        // strings must stay unchanged.
        mSupportsWANStreamingQualityInSettings = newBooleanConfigValue("shouldSeeWANStreamingOptionsInSettings", true, ConfigType.SERVER);
        mSupportsHDDownloadQualityInSettings = newBooleanConfigValue("shouldSeeHDQualityOption", true, ConfigType.SERVER);
        mSupportsSDDownloadQualityInSettings = newBooleanConfigValue("shouldSeeSDQualityOption", true, ConfigType.SERVER);
        mSupportsWANStreaming = newBooleanConfigValue("supportsWANStreaming", false, ConfigType.SERVER);
        mSupportsWANDownloading = newBooleanConfigValue("supportsWANDownloading", false, ConfigType.SERVER);
        mSupportsDownloading = newBooleanConfigValue("supportsDownloading", true, ConfigType.SERVER);
        mHasEthernet = newBooleanConfigValue("hasEthernet", false, ConfigType.SERVER);
        // The server key is plural ("Badges") while the field and getter are singular.
        mShouldUseEACPrimeHDBadge = newBooleanConfigValue("shouldUseEACPrimeHDBadges", false, ConfigType.SERVER);
    }

    /**
     * Returns whether or not the device can play HD quality.
     *
     * @return True if this device supports HD quality.
     */
    public boolean canPlayHD() {
        return mCanPlayHD.getValue();
    }

    /**
     * Returns whether or not the device can play 1080p quality.
     *
     * @return True if this device supports 1080p quality.
     */
    public boolean canPlay1080pHD() {
        return mCanPlay1080pHD.getValue();
    }

    /**
     * Returns whether or not the device can play UHD quality.
     *
     * @return True if this device supports UHD quality.
     */
    public boolean canPlayUltraHD() {
        return mCanPlayUltraHD.getValue();
    }

    /**
     * Returns true if the device supports DOLBY 5.1, false otherwise.
     */
    public boolean supportsDolby51() {
        return mSupportsDolby5dot1.getValue();
    }

    /**
     * Returns true if the device supports subtitles, false otherwise.
     */
    public boolean supportsSubtitles() {
        return mSupportsSubtitles.getValue();
    }

    /**
     * Returns true if we should see the WAN streaming Quality options in the
     * Settings view. False otherwise.
     */
    public boolean supportsWANStreamingQualityInSettings() {
        return mSupportsWANStreamingQualityInSettings.getValue();
    }

    /**
     * @return True if should support streaming over WAN.
     */
    public boolean supportsWANStreaming() {
        return mSupportsWANStreaming.getValue();
    }

    /**
     * @return True if should support downloading over WAN.
     */
    public boolean supportsWANDownloading() {
        return mSupportsWANDownloading.getValue();
    }

    /**
     * Returns whether or not the device needs to support the
     * HD download quality option in settings.
     *
     * @return Whether or not the device needs to support the
     * HD download quality option in settings.
     */
    public boolean supportsHDDownloadQualityInSettings() {
        // The HD option also requires canPlayHD. For example, shouldSeeHDQualityOption=true with
        // canPlayHD at its default of false returns false.
        return canPlayHD() && mSupportsHDDownloadQualityInSettings.getValue();
    }

    /**
     * Returns whether or not the device needs to support the
     * SD download quality option in settings.
     *
     * @return Whether or not the device needs to support the
     * SD download quality option in settings.
     */
    public boolean supportsSDDownloadQualityInSettings() {
        // Unlike the HD option, this has no capability gate and depends only on the server flag.
        return mSupportsSDDownloadQualityInSettings.getValue();
    }

    /**
     * Returns whether or not downloading is supported.
     *
     * @return True if downloading is supported, false otherwise.
     */
    public boolean supportsDownloading() { 
        return mSupportsDownloading.getValue();
    }
    
    /**
     * Returns true if the Ethernet is available, false otherwise.
     */
    public boolean hasEthernet() {
        return mHasEthernet.getValue();
    }

    /**
     * Returns whether or not the EAC Prime HD badges should be used.
     */
    public boolean shouldUseEACPrimeHDBadge() {
        return mShouldUseEACPrimeHDBadge.getValue();
    }
}
