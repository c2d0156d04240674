package com.amazon.avod.xray;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Exposes configuration values Xray.
 * Values should be added as needed.
 */
public class XrayConfig extends ServerConfigBase {

    /**
     * The single shared instance. The constructor is private, so values are only read through
     * getInstance.
     */
    private static final XrayConfig INSTANCE = new XrayConfig();

    /**
     * The two details-card flags use separate keys, so each screen can be toggled on its own. Both
     * default to off.
     */
    private final ConfigurationValue<Boolean> mIsDetailsCardEnabledOnPrimaryScreen =
            newBooleanConfigValue("xray_isDetailsCardEnabledOnPrimaryScreen", false);

    private final ConfigurationValue<Boolean> mIsDetailsCardEnabledOnSecondScreen =
            newBooleanConfigValue("xray_isDetailsCardEnabledOnSecondScreen", false);

    /**
     * The second argument is the default. Documents allow 3 retries and images 1.
     */
    private final ConfigurationValue<Integer> mXrayDocumentRetryCount = 
            newIntConfigValue("XRayMaxNetworkRetries", 3);
    
    private final ConfigurationValue<Integer> mXrayImagesRetryCount = 
            newIntConfigValue("XrayImagesMaxNetworkRetries", 1);

    private final ConfigurationValue<Boolean> mIsXrayDetailPageLayoutEnabled =
            newBooleanConfigValue("XRayDetailPageLayoutEnabled", true);

    /**
     * The default of 1000 ms checks the visible scene once per second.
     */
    private final ConfigurationValue<Long> mXraySceneUpdatePollMillis =
            newLongConfigValue("XRaySceneUpdatePollMillis", 1000L);

    /**
     * Unlike the other timeouts this key names no unit. It is read as an int.
     */
    private final ConfigurationValue<Integer> mMediaControlsFadeOutTimeOutWithXray =
            newIntConfigValue("Config_MediaControls_With_XRay_Timeout", 10000);

    private final ConfigurationValue<Long> mXrayImageTransitionDurationMillis =
            newLongConfigValue("XrayImageTransitionDurationMillis", 500L);
    
    /**
     * Offline availability and WAN downloads both default to on.
     */
    private final ConfigurationValue<Boolean> mIsXrayAvailableOffline = 
            newBooleanConfigValue("XrayOfflineEnabled", true);

    private final ConfigurationValue<Boolean> mIsXrayDownloadOverWanEnabled =
            newBooleanConfigValue("XrayDownloadOverWanEnabled", true);

    /**
     * The default of 10000 ms gives each request up to 10 seconds.
     */
    private final ConfigurationValue<Integer> mXrayRequestTimeoutMillis =
            newIntConfigValue("XrayRequestTimeoutMilliseconds", 10000);

    /**
     * The key XrayAnimateLeftNav is read by isXrayLeftNavAnimationEnabled. It is off by default.
     */
    private final ConfigurationValue<Boolean> mAnimateXrayNavbar =
            newBooleanConfigValue("XrayAnimateLeftNav", false);

    public static final XrayConfig getInstance() {
        return INSTANCE;
    }

    private XrayConfig() { }

    /**
     *
     * @return If true, show the details button on the primary screen.
     */
    public boolean isDetailsCardEnabledOnPrimaryScreen() {
      // Each getter calls getValue on every call, and nothing is cached in this class.
      return mIsDetailsCardEnabledOnPrimaryScreen.getValue();
    }

    /**
     *
     * @return If true, show the details button on the second screen.
     */
    public boolean isDetailsCardEnabledOnSecondaryScreen() {
      return mIsDetailsCardEnabledOnSecondScreen.getValue();
    }
    
    /**
     * @return Number of retries to perform on Xray Document Object loading
     */
    public int getXrayDocumentRetryCount() {
        return mXrayDocumentRetryCount.getValue();
    }    
    
    /**
     * @return Number of retries to perform on Xray image loading
     */
    public int getXrayImageRetryCount() {
        return mXrayImagesRetryCount.getValue();
    }

    /**
     * Get the maximum time for any Xray network request.
     */
    public int getXrayTimeoutTimeInMillis() { return mXrayRequestTimeoutMillis.getValue(); }

    /**
     * @return Whether the xray detail page layout is enabled (true by default)
     */
    public boolean isXrayDetailPageLayoutEnabled() {
        return mIsXrayDetailPageLayoutEnabled.getValue();
    }

    /**
     * @return the frequency in millis that determines how often the currently visible scene
     *         is checked for updates.
     */
    public long getXraySceneUpdatePollMillis() {
        return mXraySceneUpdatePollMillis.getValue();
    }

    /**
     * @return time out for media controls to fade out when the X-Ray is open.
     */
    public int getMediaControlsFadeOutTimeOutWithXray() {
        return mMediaControlsFadeOutTimeOutWithXray.getValue();
    }

    /**
     * @return The duration in millis of the animation used to transition images.
     */
    public long getXrayImageTransitionDurationMillis() {
        return mXrayImageTransitionDurationMillis.getValue();
    }

    /**
     * @return Whether X-Ray documents should be downloaded for offline use
     */
    public boolean isXrayAvailableOffline() {
        return mIsXrayAvailableOffline.getValue();
    }

    /**
     *
     * @return If true, allow xray doc downloads over mobile networks
     */
    public boolean isXrayDownloadOverWanEnabled() {
        return mIsXrayDownloadOverWanEnabled.getValue();
    }

    /**
     *
     * @return True if the xray left nav animation is enabled
     */
    public boolean isXrayLeftNavAnimationEnabled() {
        return mAnimateXrayNavbar.getValue();
    }
}
