package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

/**
 * This config will contain variables that will be used for local debugging purposes.
 */
public class DebugConfig extends ConfigBase {
    /**
     * Public so other code can refer to the same namespace that is passed to the base class.
     */
    public static final String NAMESPACE = "com.amazon.avod.config.annotate.PrefsEditorForDebugConfig";
    /*Updated from the server*/
    private final ConfigurationValue<Boolean> mShouldShowNetworkOverlay = newBooleanConfigValue(
            "shouldShowNetworkOverlay", false, ConfigType.SERVER);

    /**
     * Each overlay has a SERVER flag and a separate INTERNAL user flag. An overlay is shown when
     * either one is true.
     */
    private final ConfigurationValue<Boolean> mShouldShowFPSOverlay = newBooleanConfigValue(
            "shouldShowFPSOverlay", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldShowImagePriorityOverlay = newBooleanConfigValue(
            "shouldShowImagePriorityOverlay", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldShowProfilerOverlay = newBooleanConfigValue(
            "shouldShowProfilerOverlay", false, ConfigType.SERVER);


    private final ConfigurationValue<Boolean> mShouldShowTopCommandOverlay = newBooleanConfigValue(
            "shouldShowTopCommandOverlay", false, ConfigType.SERVER);

    /*Modified by the user manually*/
    private final ConfigurationValue<Boolean> mShouldShowNetworkOverlayUser = newBooleanConfigValue(
            "shouldShowNetworkOverlayUser", false, ConfigType.INTERNAL);

    /**
     * User flags default to false and are changed only through the setters below.
     */
    private final ConfigurationValue<Boolean> mShouldShowFPSOverlayUser = newBooleanConfigValue(
            "shouldShowFPSOverlayUser", false, ConfigType.INTERNAL);

    private final ConfigurationValue<Boolean> mShouldShowImagePriorityOverlayUser = newBooleanConfigValue(
            "shouldShowImagePriorityOverlayUser", false, ConfigType.INTERNAL);

    private final ConfigurationValue<Boolean> mShouldShowProfilerOverlayUser = newBooleanConfigValue(
            "shouldShowProfilerOverlayUser", false, ConfigType.INTERNAL);

    private final ConfigurationValue<Boolean> mShouldShowTopCommandOverlayUser = newBooleanConfigValue(
            "shouldShowTopCommandOverlayUser", false, ConfigType.INTERNAL);

    /**
     * Gets the singleton instance of this config.
     *
     * @return the singleton instance of this config.
     */
    public static DebugConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DebugConfig() {
        super(NAMESPACE);
    }

    /**
     * Defines if the Network Overlay is enabled.
     *
     * @return True if this Network Info should be shown overlayed on the view.
     */
    public boolean isNetworkOverlayEnabled() {
        // Either source enables the overlay. Because setNetworkOverlayEnabled only writes the user
        // flag, a server value of true keeps the overlay on even after it is set to false.
        return mShouldShowNetworkOverlay.getValue() || mShouldShowNetworkOverlayUser.getValue();
    }

    /**
     * Defines if the FPS Overlay is enabled.
     *
     * @return True if this should be shown overlayed on the view.
     */
    public boolean isFPSOverlayEnabled() {
        return mShouldShowFPSOverlay.getValue() || mShouldShowFPSOverlayUser.getValue();
    }

    /**
     * Defines if the ImagePriority Overlay is enabled.
     *
     * @return True if this should be enabled.
     */
    public boolean isImagePriorityOverlayEnabled() {
        return mShouldShowImagePriorityOverlay.getValue() || mShouldShowImagePriorityOverlayUser.getValue();
    }

    /**
     * Defines if the Profiler Overlay is enabled.
     *
     * @return True if this should be shown on the view.
     */
    public boolean isProfilerOverlayEnabled() {
        return mShouldShowProfilerOverlay.getValue() || mShouldShowProfilerOverlayUser.getValue();
    }

    /**
     * Defines if the TopCommand Overlay is enabled.
     *
     * @return True if TopCommand overlay is enabled. False otherwise.
     */
    public boolean isTopCommandOverlayEnabled() {
        // As with the other overlays, the server flag cannot be overridden off from here.
        return mShouldShowTopCommandOverlay.getValue() || mShouldShowTopCommandOverlayUser.getValue();
    }

    /**
     * Enable/disable the TopCommand Overlay.
     * @param enable True to enable overlay, false to disable overlay visibility.
     */
    public void setTopCommandOverlayEnabled(final boolean enable) {
        // Changes only the user flag. The server flag still applies.
        mShouldShowTopCommandOverlayUser.updateValue(enable);
    }

    /**
     * Enable/disable network overlay.
     *
     * @param enable True if Network Overlay should be shown.
     */
    public void setNetworkOverlayEnabled(final boolean enable) {
        mShouldShowNetworkOverlayUser.updateValue(enable);
    }

    /**
     * Enable/disable the FPS overlay.
     *
     * @param enable True if the FPS Overlay should be enabled.
     */
    public void setFPSOverlayEnabled(final boolean enable) {
        mShouldShowFPSOverlayUser.updateValue(enable);
    }

    /**
     * Enable or disable the image priority overlay.
     *
     * @param enable True to enable the overlay, false to disable.
     */
    public void setImagePriorityOverlayEnabled(final boolean enable) {
        mShouldShowImagePriorityOverlayUser.updateValue(enable);
    }

    /**
     * @param enable True if the profiler overlay should be enabled. False otherwise.
     */
    public void setProfilerOverlayEnabled(final boolean enable) {
        mShouldShowProfilerOverlayUser.updateValue(enable);
    }

    /**
     * Disables the user-set network, FPS, image priority and profiler overlays.
     */
    public void disableAllOverlays() {
        // Only user flags are cleared, so server-enabled overlays stay on. The top command user
        // flag is not reset here.
        setNetworkOverlayEnabled(false);
        setFPSOverlayEnabled(false);
        setImagePriorityOverlayEnabled(false);
        setProfilerOverlayEnabled(false);
    }

    /**
     * Created on the first getInstance call through the holder idiom.
     */
    private static final class SingletonHolder {
        public static final DebugConfig INSTANCE = new DebugConfig();
    }
}
