package com.amazon.avod.settings.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.settings.DownloadQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The settings action opens the video settings, whose download quality picker changes the setting, which is kept. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class MainSettingsTest {
    @Test
    public void aPickedDownloadQualityIsKept() throws Exception {
        final Application app = StartApp.startApp();
        final Intent settings = new Intent("com.amazon.avod.intent.action.SETTINGS").setPackage(app.getPackageName());
        String screen = StartApp.start(settings.setComponent(settings.resolveActivity(app.getPackageManager())));
        // Opened from the platform's settings: an Up button instead of the app's menu.
        assertTrue(screen, screen.contains("TextView \"‹\"") && screen.contains("#summary \"Good (Standard quality"));

        StartApp.click("SD download quality");
        final Intent picker = StartApp.nextStartedActivity();
        assertEquals(SDDownloadQualitySettings.class.getName(), picker.getComponent().getClassName());
        StartApp.start(picker);
        StartApp.click("Best");
        assertTrue(StartApp.sActivity.isFinishing());
        assertEquals(DownloadQuality.BEST, UserConfig.getInstance().getSDDownloadQuality());

        screen = StartApp.start(settings);
        assertTrue(screen, screen.contains("#summary \"Best (Highest quality"));
    }
}
