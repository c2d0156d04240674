package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.settings.page.MobileSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mobile network page tells how long each data plan lasts and leads to the mobile video settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WANLearnMoreActivityTest {
    @Test
    public void showsTheDataPlansAndLeadsToTheSettings() throws Exception {
        final Application app = StartApp.startApp();
        final String screen = StartApp.start(new Intent().setClass(app, WANLearnMoreActivity.class));
        assertTrue(screen, screen.contains("#WANDataPlan5GB \"About 15 hours\"") && screen.contains("#WANDataPlan250MB \"About 43 minutes\""));

        StartApp.click("Video settings");
        assertEquals(MobileSettings.class.getName(), StartApp.nextStartedActivity().getComponent().getClassName());
        assertTrue(StartApp.sActivity.isFinishing());
    }
}
