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

/** 5.1 surround sound turned off stays off. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SurroundSoundSettingsTest {
    @Test
    public void surroundSoundTurnedOffIsKept() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent().setClass(app, SurroundSoundSettings.class));
        assertTrue(((Checkable) StartApp.sActivity.findViewById(android.R.id.checkbox)).isChecked());

        StartApp.click("Off");
        assertFalse(UserConfig.getInstance().isSurroundSoundEnabled());

        StartApp.start(new Intent().setClass(app, SurroundSoundSettings.class));
        assertFalse(StartApp.screen(), ((Checkable) StartApp.sActivity.findViewById(android.R.id.checkbox)).isChecked());
    }
}
