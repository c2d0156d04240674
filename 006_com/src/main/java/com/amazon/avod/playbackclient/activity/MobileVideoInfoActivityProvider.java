package com.amazon.avod.playbackclient.activity;

import android.app.Activity;

/**
 * Provides the activities that tell the user about mobile (WAN) video: the mobile settings and the
 * "learn more" page.
 */
public abstract class MobileVideoInfoActivityProvider {
    /**
     * @return The class of the activity holding the mobile video settings.
     */
    public abstract Class<? extends Activity> getMobileSettingsActivity();

    /**
     * @return The class of the activity that explains streaming over the mobile network.
     */
    public abstract Class<? extends Activity> getWANLearnMoreActivity();
}
