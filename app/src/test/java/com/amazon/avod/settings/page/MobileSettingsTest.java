package com.amazon.avod.settings.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Checkable;

import com.amazon.avod.StartApp;
import com.amazon.avod.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Mobile video turned off stays off, and the streaming quality it governs is no longer summed up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class MobileSettingsTest {
    @Test
    public void mobileVideoTurnedOffIsKept() throws Exception {
        final Application app = StartApp.startApp();
        String screen = StartApp.start(new Intent().setClass(app, MobileSettings.class));
        assertTrue(screen, screen.contains("#summary \"Good (Good quality. Uses the least data.)\""));

        StartApp.click("Off");
        assertFalse(UserConfig.getInstance().isMobileVideoEnabled());
        assertFalse(StartApp.screen(), StartApp.screen().contains("#summary \"Good"));

        screen = StartApp.start(new Intent().setClass(app, MobileSettings.class));
        assertFalse(screen, ((Checkable) StartApp.sActivity.findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(screen, screen.contains("#summary \"Good"));
    }
}
