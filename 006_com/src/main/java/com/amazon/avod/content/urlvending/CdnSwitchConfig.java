package com.amazon.avod.content.urlvending;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Server configured limits of switching between the content URLs (CDNs) of a session after
 * download failures.
 */
public class CdnSwitchConfig extends MediaConfigBase {
    public static final CdnSwitchConfig INSTANCE = new CdnSwitchConfig();

    private final ConfigurationValue<Integer> mMaxNumberTriesPerResource =
            newIntConfigValue("cdnSwitch_maxTriesPerResource", 3);
    private final ConfigurationValue<Integer> mMaxNumberTriesForCdnError =
            newIntConfigValue("cdnSwitch_maxTriesForCdnError", 3);
    private final ConfigurationValue<Integer> mMaxNumberTriesForNetworkError =
            newIntConfigValue("cdnSwitch_maxTriesForNetworkError", 5);
    private final TimeConfigurationValue mWindowToRememberErrors =
            newTimeConfigurationValue("cdnSwitch_errorWindowSeconds", TimeSpan.fromSeconds(60), TimeUnit.SECONDS);
    private final ConfigurationValue<Integer> mMaxNumberOfCDNSwitchesPerWindow =
            newIntConfigValue("cdnSwitch_maxSwitchesPerWindow", 3);
    private final TimeConfigurationValue mWindowToRememberCDNSwitches =
            newTimeConfigurationValue("cdnSwitch_switchWindowSeconds", TimeSpan.fromSeconds(300), TimeUnit.SECONDS);

    private CdnSwitchConfig() {
    }

    /**
     * @return The failed tries of one resource after which the URL is switched.
     */
    public int getMaxNumberTriesPerResource() {
        return mMaxNumberTriesPerResource.getValue();
    }

    /**
     * @return The CDN errors within the error window after which the URL is switched.
     */
    public int getMaxNumberTriesForCdnError() {
        return mMaxNumberTriesForCdnError.getValue();
    }

    /**
     * @return The network errors within the error window after which the URL is switched.
     */
    public int getMaxNumberTriesForNetworkError() {
        return mMaxNumberTriesForNetworkError.getValue();
    }

    /**
     * @return How long errors are counted for.
     */
    public TimeSpan getWindowToRememberErrors() {
        return mWindowToRememberErrors.getValue();
    }

    /**
     * @return The most URL switches allowed within the switch window.
     */
    public int getMaxNumberOfCDNSwitchesPerWindow() {
        return mMaxNumberOfCDNSwitchesPerWindow.getValue();
    }

    /**
     * @return How long URL switches are counted for.
     */
    public TimeSpan getWindowToRememberCDNSwitches() {
        return mWindowToRememberCDNSwitches.getValue();
    }
}
