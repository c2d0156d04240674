package com.amazon.sau.inspector;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.HomeScreenActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The inspector broadcast from a sender without the dump permission makes nothing write its state. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class InspectorPermissionTest {
    @Test
    public void aSenderWithoutTheDumpPermissionGetsNoDump() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.start(new Intent(app, HomeScreenActivity.class));

        app.sendBroadcast(new Intent(InspectorTool.ACTION_INSPECT).putExtra("directory-name", "home"));
        StartApp.settle();

        assertFalse(new File(InspectorTool.DIRECTORY, "home").exists());
    }
}
