package com.amazon.avod.playbackclient.activity;

import android.app.Activity;

import com.amazon.avod.client.activity.WANLearnMoreActivity;
import com.amazon.avod.settings.page.MobileSettings;

/**
 * Provides the mobile Settings Activities. This class does not support Dependency Injection.
 */
public class MobileSettingsActivityProvider extends MobileVideoInfoActivityProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Activity> getMobileSettingsActivity() {
        // Settings activity class for mobile. It is returned as a class, not an instance.
        return MobileSettings.class;
    }

    @Override
    public Class<? extends Activity> getWANLearnMoreActivity() {
        // Activity class opened for the WAN learn-more screen.
        return WANLearnMoreActivity.class;
    }
}
